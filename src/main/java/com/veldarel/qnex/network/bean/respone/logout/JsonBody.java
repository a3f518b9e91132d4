/*
 * Plain holder for the logout reply body: a text message and an integer return code, reached only
 * through getters and setters.
 */
package com.veldarel.qnex.network.bean.respone.logout;

/**
 * Description : 退出请求消息体参数
 */
public class JsonBody {

    private String msg;
    private int rtnCode;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRtnCode() {
        return rtnCode;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }
}
