/*
 * Maps any failure from a cloud call to an ApiException that carries one of the codes below,
 * checked from the most specific case to the least. An ApiException passes through unchanged, so
 * mapping the same failure twice is harmless.
 */
package com.veldarel.qnex.network;

import com.google.gson.JsonParseException;
import com.veldarel.qnex.network.exception.ApiException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

/**
 * Turns a request's failure into an ApiException with the code the screens read.
 */
public class ExceptionEngine {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int TIMEOUT_ERROR = 1004;

    /**
     * The order of the checks matters. SocketTimeoutException and InterruptedIOException are both
     * IOExceptions, so they must be tested before the plain network case, or timeouts would be
     * reported as NETWORK_ERROR.
     */
    public static ApiException handleException(Throwable e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        ApiException ex;
        if (e instanceof HttpException) {
            ex = new ApiException(e, HTTP_ERROR);
            // The HTTP status, such as 500, is kept apart from HTTP_ERROR so that a message can
            // include it.
            ex.setRealCode(((HttpException) e).code());
        } else if (e instanceof JsonParseException || e instanceof IllegalStateException) {
            ex = new ApiException(e, PARSE_ERROR);
        } else if (e instanceof SocketTimeoutException || e instanceof InterruptedIOException) {
            ex = new ApiException(e, TIMEOUT_ERROR);
        } else if (e instanceof IOException) {
            ex = new ApiException(e, NETWORK_ERROR);
        } else {
            ex = new ApiException(e, UNKNOWN);
        }
        return ex;
    }
}
