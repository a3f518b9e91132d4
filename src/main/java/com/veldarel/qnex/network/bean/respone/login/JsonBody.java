/*
 * Login response payload of a return code, a message string and a Msgbody, with plain getters and
 * setters.
 */
package com.veldarel.qnex.network.bean.respone.login;

public class JsonBody {
    /**
     * Primitive, so it reads 0 until set; msg and msgBody stay null until set.
     */
    private int rtnCode;

    private String msg;

    private Msgbody msgBody;

    public Msgbody getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(Msgbody msgBody) {
        this.msgBody = msgBody;
    }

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
