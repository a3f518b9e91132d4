package com.veldarel.qnex.network.bean.request.identyverifycode;

/**
 * Body of an identity verify-code request.
 */
public class JsonBody {
}
