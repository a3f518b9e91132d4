/*
 * Plain mutable holder with a getter and a setter for each field and no checks or defaults, so
 * every field is null until set. Getters return exactly what was last stored. The password is kept
 * here as given.
 */
package com.veldarel.qnex.data;

/**
 * A saved login.
 */
public class UserInfo {

    private String name;
    private String password;
    private String accessToken;
    private String verifyCode;
    private String verifyKeyCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVerifyKeyCode() {
        return verifyKeyCode;
    }

    public void setVerifyKeyCode(String verifyKeyCode) {
        this.verifyKeyCode = verifyKeyCode;
    }
}
