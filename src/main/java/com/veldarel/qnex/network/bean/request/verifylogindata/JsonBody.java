package com.veldarel.qnex.network.bean.request.verifylogindata;

/**
 * Body of verifyLoginData: the user name to check.
 */
public class JsonBody {

    private String userName;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
