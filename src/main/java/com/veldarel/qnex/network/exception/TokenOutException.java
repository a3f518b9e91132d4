/*
 * Unchecked exception carrying a code and reason in public fields; the reason is not passed to the
 * superclass constructor.
 */
package com.veldarel.qnex.network.exception;

/**
 * token 失效异常通知
 */

public class TokenOutException extends RuntimeException {

    //code码
    public int code;
    //原因
    public String message;

    public TokenOutException(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
