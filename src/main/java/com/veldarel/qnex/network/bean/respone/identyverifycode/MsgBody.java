package com.veldarel.qnex.network.bean.respone.identyverifycode;

/**
 * Payload of an identity verify-code reply.
 */
public class MsgBody {
}
