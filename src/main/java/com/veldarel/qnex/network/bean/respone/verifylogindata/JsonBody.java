/*
 * Holds the login-data check reply as two integers, a return code and a result, with no text
 * message.
 */
package com.veldarel.qnex.network.bean.respone.verifylogindata;

/**
 * 返回消息体
 */

public class JsonBody {

    private int rtnCode;
    /**
     * Kept apart from rtnCode; both read 0 until their setters run.
     */
    private int rtnResult;

    public int getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }

    public int getRtnResult() {
        return rtnResult;
    }

    public void setRtnResult(int rtnResult) {
        this.rtnResult = rtnResult;
    }
}
