package com.veldarel.qnex.network.bean.respone.verifycodeurl;

/**
 * Reply of requestVerifyCodeURL: msg holds the code image address.
 */
public class JsonBody {

    private int rtnCode;
    private String msg;

    public int getRtnCode() {
        return rtnCode;
    }

    public String getMsg() {
        return msg;
    }
}
