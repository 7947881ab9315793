/*
 * Holds a request's outcome as a success flag plus a payload. isFailed is the negation of ok, and
 * the session-timeout and permission checks return false for every instance.
 */
package com.raldara.tytw.api.service;

/**
 * 请求的结果
 */
public class ResponseImpl implements IResponse {

    private static final long serialVersionUID = 4160283627398162419L;

    private boolean ok;

    private Object data;

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public boolean isOK() {
        return ok;
    }

    @Override
    public boolean isFailed() {
        return !ok;
    }

    @Override
    public boolean isSessionTimeout() {
        return false;
    }

    @Override
    public boolean isNoPower() {
        return false;
    }

    @Override
    public String getResult() {
        // Gives the text "null" when no data is set, and otherwise the data's toString.
        return String.valueOf(data);
    }
}
