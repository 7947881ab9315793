/*
 * Wraps the app's activity, category, comment and client-update endpoints as blocking HTTP calls,
 * each returning a ResponseImpl. Every method builds a URL and sends it through NetworkHttpRequest
 * with the token from getToken. It then passes the HttpReturn to handleException and only after
 * that parses the body into the expected type. AbstractTask looks these methods up by name and
 * invokes them reflectively using OtherTaskName values, so renaming one breaks that lookup.
 * AbstractTask also sorts their exceptions by cause into result codes.
 */
package com.raldara.tytw.api.service.impl;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.raldara.coretool.net.HttpReturn;
import com.raldara.coretool.net.NetworkHttpRequest;
import com.raldara.tytw.api.service.IService;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.order.Order;
import com.raldara.tytw.domain.other.Category;
import com.raldara.tytw.domain.other.Comment;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.domain.other.UpdateInfo;
import com.raldara.tytw.domain.request.RequestGetEvent;
import com.raldara.tytw.exception.NetException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token, query-building and parsing helpers called below are inherited from IService.
 */
public class OtherServiceImpl extends IService {

    public OtherServiceImpl() {
        super();
    }

    /**
     * Takes no request object, so a task caller passes only the Context. The reply is parsed as a
     * single Category-typed response through getResponseData.
     */
    public ResponseImpl getCategory(Context context)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/category";
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url,
                null, getToken(context));
        handleException(re);
        return getResponseData(context, re, Category.class);
    }

    /**
     * Same endpoint and parsing as getActivity; the only difference is that the request is read as
     * a plain BaseRequest. When requestData is null no query parameters are sent.
     */
    public ResponseImpl getHomeActivity(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity";
        Map<String, String> params = null;
        BaseRequest request = (BaseRequest) requestData;
        if (requestData != null) {
            params = readClassAttr(request);
        }
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url, params, getToken(context));
        handleException(re);
        // The anonymous TypeReference subclass keeps the generic type PagingList<EventInfo> at
        // runtime, so the list parser can build typed elements.
        return getResponseListData(context, re, new TypeReference<PagingList<EventInfo>>() {
        });
    }

    /**
     * requestData must be a RequestGetEvent or null; any other type fails the cast with
     * ClassCastException. Its fields become query parameters through readClassAttr.
     */
    public ResponseImpl getActivity(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity";
        Map<String, String> params = null;
        RequestGetEvent request = (RequestGetEvent) requestData;
        if (requestData != null) {
            params = readClassAttr(request);
        }
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url, params, getToken(context));
        handleException(re);
        return getResponseListData(context, re, new TypeReference<PagingList<EventInfo>>() {
        });
    }

    public ResponseImpl getActivityById(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        // The single "?" is a path placeholder, so requestData "15" gives ".../activity/15".
        // requestData must be non-null, since toString is called on it.
        String url = "http://203.0.113.10/tytw/api/v1/activity/?";
        url = url.replace("?", requestData.toString());
        Map<String, String> params = null;
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url,
                params, getToken(context));
        handleException(re);
        return getResponseData(context, re, EventInfo.class);
    }

    /**
     * The path id comes from getCustomId and the query fields from the same request, so request
     * must be non-null here, unlike in the activity listings. The reply is a paged list of User.
     */
    public ResponseImpl getActivityMembers(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/participants";
        BaseRequest request = (BaseRequest) requestData;
        url = url.replace("?", String.valueOf(request.getCustomId()));
        Map<String, String> params = readClassAttr(request);
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url,params, getToken(context));
        handleException(re);
        return getResponseListData(context, re, new TypeReference<PagingList<User>>() {
        });
    }

    public ResponseImpl getActivityComments(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/logs";
        BaseRequest request = (BaseRequest) requestData;
        url = url.replace("?", String.valueOf(request.getCustomId()));
        Map<String, String> params = readClassAttr(request);
        // type=2 selects the same log kind that addActivityComments writes, so comments posted
        // there show up in this listing.
        params.put("type", "2");
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url,params, getToken(context));
        handleException(re);
        return getResponseListData(context, re, new TypeReference<PagingList<Comment>>() {
        });
    }

    /**
     * Posts a JSON body of the form {"type":2,"comment":customData} to the activity's logs path
     * and parses the reply as a single Comment.
     */
    public ResponseImpl addActivityComments(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/logs";
        BaseRequest request = (BaseRequest) requestData;
        url = url.replace("?", "" + request.getCustomId());
        JSONObject jData = new JSONObject();
        jData.put("type", 2);
        jData.put("comment", request.getCustomData());
        HttpReturn re = NetworkHttpRequest.executeHttpPost(context, url, jData.toString(), getToken(context));
        handleException(re);
        return getResponseData(context, re, Comment.class);
    }

    /**
     * requestData is a user id placed in the path, so "7" gives ".../user/7/followedactivity". No
     * query parameters are sent, so no paging values go with it.
     */
    public ResponseImpl getFollowedActivity(Context context, Object requestData)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/user/?/followedactivity";
        url = url.replace("?", requestData.toString());
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url, null, getToken(context));
        handleException(re);
        return getResponseListData(context, re, new TypeReference<PagingList<EventInfo>>() {
        });
    }

    /**
     * Posts an empty body, and the reply is parsed as an Order rather than an EventInfo.
     */
    public ResponseImpl joinActivity(Context context, Object eventId)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/join";
        url = url.replace("?", eventId.toString());
        HttpReturn re = NetworkHttpRequest.executeHttpPost(context, url, "", getToken(context));
        handleException(re);
        return getResponseData(context, re, Order.class);
    }

    /**
     * eventId's toString forms the path, and the reply is parsed as an EventInfo.
     */
    public ResponseImpl likeActivity(Context context, Object eventId)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/likes";
        url = url.replace("?", eventId.toString());
        HttpReturn re = NetworkHttpRequest.executeHttpPost(context, url, "", getToken(context));
        handleException(re);
        return getResponseData(context, re, EventInfo.class);
    }

    /**
     * POST on the follow path adds the follow; cancelFollowActivity uses DELETE on the same path
     * to remove it.
     */
    public ResponseImpl followActivity(Context context, Object eventId)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/follow";
        url = url.replace("?", eventId.toString());
        HttpReturn re = NetworkHttpRequest.executeHttpPost(context, url, "", getToken(context));
        handleException(re);
        return getResponseData(context, re, EventInfo.class);
    }

    public ResponseImpl cancelFollowActivity(Context context, Object eventId)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/activity/?/follow";
        url = url.replace("?", eventId.toString());
        // DELETE carries no body, only the URL and the token.
        HttpReturn re = NetworkHttpRequest.executeHttpDelete(context, url, getToken(context));
        handleException(re);
        return getResponseData(context, re, EventInfo.class);
    }

    public ResponseImpl checkUpdate(Context context)
            throws NetException, IOException, JSONException {
        String url = "http://203.0.113.10/tytw/api/v1/lastclient";
        // Only the client type is sent, and the reply is parsed into UpdateInfo.
        Map<String,String> param = new HashMap<>();
        param.put("clientType","android");
        HttpReturn re = NetworkHttpRequest.executeHttpGet(context, url, param, getToken(context));
        handleException(re);
        return getResponseData(context, re, UpdateInfo.class);
    }
}
