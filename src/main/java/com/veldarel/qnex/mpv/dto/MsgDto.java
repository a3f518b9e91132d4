package com.veldarel.qnex.mpv.dto;

import java.io.Serializable;

/**
 * A reply body: rtnCode (0 is success), msg and the payload msgBody.
 */
public class MsgDto implements Serializable {

    private Integer rtnCode;
    private String msg;
    private Object msgBody;

    public Integer getRtnCode() {
        return rtnCode;
    }

    public String getMsg() {
        return msg;
    }

    public Object getMsgBody() {
        return msgBody;
    }
}
