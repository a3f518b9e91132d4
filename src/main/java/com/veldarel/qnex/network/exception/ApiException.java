/*
 * Checked exception that wraps another throwable and carries a numeric code, a message for display
 * and a second, separately settable code.
 */
package com.veldarel.qnex.network.exception;

/**
 * api异常处理类
 */

public class ApiException extends Exception {

    //异常code 码
    private int code;
    //具体信息
    private String displayMessage;
    //追加真实code 主要用于自定义一些code值
    private int realCode;

    public ApiException(Throwable throwable) {
        super(throwable);
        // The display text is copied from the cause, so it is null when the cause has no message;
        // code stays 0 here.
        this.displayMessage = throwable.getMessage();
    }

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.displayMessage = throwable.getMessage();
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public int getCode() {
        return code;
    }

    public int getRealCode() {
        return realCode;
    }

    /**
     * Neither constructor sets realCode, so it reads 0 unless this setter is called.
     */
    public void setRealCode(int realCode) {
        this.realCode = realCode;
    }
}
