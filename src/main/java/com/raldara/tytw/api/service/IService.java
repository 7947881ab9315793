/*
 * Base for the HTTP service classes. A subclass sends a request and passes the HttpReturn to
 * handleException, which turns any non-200 status into a NetException. It then hands the
 * HttpReturn to getResponseData or getResponseListData, which decode the UTF-8 JSON body with
 * fastjson and wrap it in a ResponseImpl via parseData. parseData also persists any decoded
 * UserCertificate, and getToken later reads that stored token for each request. readClassAttr
 * turns a request object's fields into a string map.
 */
package com.raldara.tytw.api.service;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldara.coretool.net.HttpReturn;
import com.raldara.tytw.domain.mine.UserCertificate;
import com.raldara.tytw.exception.NetException;
import com.raldara.tytw.util.LogUtil;
import com.raldara.tytw.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IService {

    public static final String TAG = "IService";

    /**
     * 获取对象属性
     **/
    protected Map<String, String> readClassAttr(Object obj) {
        // Collects fields declared on the object's own class and its direct superclass only,
        // skipping null values and values whose toString is empty; each value is stored as its
        // toString, e.g. an Integer 3 becomes "3". Superclass fields are put second, so a
        // same-named superclass field replaces the subclass entry.
        Map<String, String> map = new HashMap<String, String>();
        try {
            Field[] fields = obj.getClass().getDeclaredFields();
            Field[] superFields = obj.getClass().getSuperclass().getDeclaredFields();

            for (Field field : fields) {
                field.setAccessible(true);
                if (field.get(obj) != null && !TextUtils.isEmpty(field.get(obj).toString())) {
                    map.put(field.getName(), field.get(obj).toString());
                }
            }

            for (Field field : superFields) {
                field.setAccessible(true);
                if (field.get(obj) != null && !TextUtils.isEmpty(field.get(obj).toString())) {
                    map.put(field.getName(), field.get(obj).toString());
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "readClassAttr Error:" + obj.getClass());
        }
        return map;
    }

    /**
     * 获取请求的token
     **/
    protected String getToken(Context context) {
        // Returns the stored access token only while the stored expiry, in epoch milliseconds, is
        // later than now; an expiry equal to or before now yields the empty string, which callers
        // still send.
        String token = "";
        long expiresTime = SharedPreferencesUtil.getInstance(context).getExpires();
        if (expiresTime > System.currentTimeMillis()) {
            token = SharedPreferencesUtil.getInstance(context).getAccessToken();
        } else {
            LogUtil.e(TAG, "expires error!");
        }

        return token;
    }

    protected <T> ResponseImpl getResponseData(Context context, HttpReturn httpReturn, Class<T> clazz) throws UnsupportedEncodingException {
        String strContent = new String(httpReturn.getBytes(), "UTF-8");

        Object data = null;
        // Only the first character picks the shape: "{" parses one clazz object, "[" a list of
        // clazz, and anything else, including leading whitespace or an empty body, leaves data
        // null.
        if (strContent.startsWith("{")) {
            data = JSON.parseObject(strContent, clazz);
        } else if (strContent.startsWith("[")) {
            data = JSON.parseArray(strContent, clazz);
        }

        return parseData(context, data, httpReturn);
    }

    protected <T> ResponseImpl getResponseListData(Context context, HttpReturn httpReturn, TypeReference<T> typeReference) throws UnsupportedEncodingException {
        String strContent = new String(httpReturn.getBytes(), "UTF-8");

        // Parses the whole body into the generic type described by the TypeReference, such as
        // PagingList<User>, without inspecting its first character.
        Object data = JSON.parseObject(strContent, typeReference);

        return parseData(context, data, httpReturn);
    }

    private ResponseImpl parseData(Context context, Object data, HttpReturn httpReturn) {
        // The certificate is saved before the status check, so it is stored whenever the body
        // decodes to one.
        if (data instanceof UserCertificate) {
            UserCertificate userCertificate = (UserCertificate) data;
            SharedPreferencesUtil.getInstance(context).saveUserCertificate(userCertificate);
        }

        ResponseImpl response = new ResponseImpl();
        // Every shown caller runs handleException first, which throws on any non-200 code, so on
        // those paths only the success branch is reached.
        if (httpReturn.code != 200) {
            response.setOk(false);
        } else {
            response.setData(data);
            response.setOk(true);
        }
        return response;
    }

    /**
     * 通过code判断请求是否异常
     **/
    protected void handleException(HttpReturn httpReturn) throws NetException {
        // 404 and 401 get fixed messages, the 401 one also carrying the code; any other failure
        // uses the server's "error" text from a JSON body when present.
        if (httpReturn.getCode() != 200) {
            switch (httpReturn.getCode()) {
                case 404:
                    throw new NetException("请求地址有误");
                case 401:
                    throw new NetException(httpReturn.getCode(), "会话已失效,请重新登录");
                default:
                    try {
                        String strContent = new String(httpReturn.getBytes(), "UTF-8");
                        JSONObject jsonObject = new JSONObject(strContent);
                        if (jsonObject.has("error")) {
                            throw new NetException(jsonObject.getString("error"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        throw new NetException("抱歉，亲，您的请求服务器暂时无法响应");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Reached when the body has no "error" key or could not be decoded as UTF-8,
                    // so every non-200 code ends in a NetException.
                    throw new NetException("抱歉，亲，您的请求服务器暂时无法响应");
            }
        }
    }
}
