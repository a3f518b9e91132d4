/*
 * Verify code response payload of a return code, a message string and a MsgBody, with plain
 * getters and setters.
 */
package com.veldarel.qnex.network.bean.respone.identyverifycode;

public class JsonBody {
    /**
     * Primitive, so it reads 0 until set; msg and msgBody stay null until set.
     */
    private int rtnCode;

    private String msg;

    private MsgBody msgBody;

    public void setMsgBody(MsgBody msgBody) {
        this.msgBody = msgBody;
    }

    public MsgBody getMsgBody() {
        return msgBody;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setRtnCode(int rtnCode) {
        this.rtnCode = rtnCode;
    }

    public int getRtnCode() {
        return rtnCode;
    }
}
