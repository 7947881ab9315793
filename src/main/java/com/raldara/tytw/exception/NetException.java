/*
 * Checked exception for errors returned by network requests, carrying a message and an optional
 * int code.
 */
package com.raldara.tytw.exception;

/**
 * 网络请求返回的错误
 */
public class NetException extends Exception {

    private static final long serialVersionUID = -3580465427913562085L;

    /**
     * Stays 0 when the message-only constructor is used.
     */
    private int exceptionCode;

    public NetException(String message) {
        super(message);
    }

    public NetException(int code, String message) {
        super(message);
        this.exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
