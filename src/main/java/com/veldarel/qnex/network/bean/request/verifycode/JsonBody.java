package com.veldarel.qnex.network.bean.request.verifycode;

/**
 * Body of a verify-code request.
 */
public class JsonBody {
}
