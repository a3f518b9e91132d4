/*
 * Holds the verification-code reply body: a text message, a nested MsgBody and an integer return
 * code.
 */
package com.veldarel.qnex.network.bean.respone.verifycode;

/**
 * 返回消息体
 */

public class JsonBody {

    private String msg;
    private MsgBody msgBody;
    /**
     * Being an int, the return code reads 0 until setRtnCode is called.
     */
    private int rtnCode;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsgBody(MsgBody msgBody) {
        this.msgBody = msgBody;
    }

    public MsgBody getMsgBody() {
        return msgBody;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }

    public int getRtnCode() {
        return rtnCode;
    }
}
