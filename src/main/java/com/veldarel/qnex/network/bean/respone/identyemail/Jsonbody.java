package com.veldarel.qnex.network.bean.respone.identyemail;

/**
 * Body of an e-mail identity reply.
 */
public class Jsonbody {
}
