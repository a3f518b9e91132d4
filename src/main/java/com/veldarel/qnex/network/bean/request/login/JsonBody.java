/*
 * Mutable login request payload carrying userName, userPwd, userOtherPwd, verCode, verKeyCode and
 * an integer type, each exposed through a plain getter and setter with no validation.
 */
package com.veldarel.qnex.network.bean.request.login;

public class JsonBody {
    private String userName;

    private String userPwd;

    private String userOtherPwd;

    private String verCode;

    private String verKeyCode;

    /**
     * Primitive, so it reads 0 when never set, while the String fields above stay null until set.
     */
    private int type;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getUserOtherPwd() {
        return userOtherPwd;
    }

    public void setUserOtherPwd(String userOtherPwd) {
        this.userOtherPwd = userOtherPwd;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getVerKeyCode() {
        return verKeyCode;
    }

    public void setVerKeyCode(String verKeyCode) {
        this.verKeyCode = verKeyCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
