package com.veldarel.qnex.network.bean.respone.verifycode;

/**
 * Payload of a verify-code reply.
 */
public class MsgBody {
}
