package com.veldarel.qnex.network.bean.respone.login;

/**
 * Login payload: the access token, the user's style (0 user, 1 maintainer; higher styles may not log in here) and whether they manage repairs.
 */
public class Msgbody {

    private String accessToken;
    private Integer userStyle;
    private Integer isManage;

    public String getAccessToken() {
        return accessToken;
    }

    public Integer getUserStyle() {
        return userStyle;
    }

    public Integer getIsManage() {
        return isManage;
    }
}
