/*
 * Holds one HTTP response's status code and body bytes. NetworkHttpRequest fills it for error
 * statuses too.
 */
package com.raldara.coretool.net;

/**
 * 网络请求的返回: 状态码和内容
 */
public class HttpReturn {

    public int code;

    private byte[] bytes;

    public HttpReturn(int code, byte[] bytes) {
        this.code = code;
        this.bytes = bytes;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
