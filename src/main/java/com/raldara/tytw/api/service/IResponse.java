/*
 * Declares a serializable service result that exposes its payload, a result string, and checks for
 * success, failure, session timeout or missing permission.
 */
package com.raldara.tytw.api.service;

import java.io.Serializable;

public interface IResponse extends Serializable {
    public Object getData();

    public boolean isOK();

    /**
     * 请求失败
     *
     * */
    public boolean isFailed();

    /**
     * * 登录超时
     *
     * */
    public boolean isSessionTimeout();

    /**
     * * 没有权限
     *
     * */
    public boolean isNoPower();

    public String getResult();

}
