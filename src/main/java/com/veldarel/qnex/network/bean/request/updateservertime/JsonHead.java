package com.veldarel.qnex.network.bean.request.updateservertime;

/**
 * Head of the server-time update request.
 */
public class JsonHead {
}
