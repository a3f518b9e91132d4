package com.veldarel.qnex.network.bean.request.logout;

/**
 * Head of the logout request.
 */
public class JsonHead {
}
