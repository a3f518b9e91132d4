package com.veldarel.qnex.network.bean.request.identyemail;

/**
 * Body of an e-mail identity request.
 */
public class Jsonbody {
}
