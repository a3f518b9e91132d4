package com.veldarel.qnex.network.bean.respone.updateservertime;

/**
 * Body of the server-time update reply.
 */
public class JsonBody {
}
