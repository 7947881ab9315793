/*
 * Client for the user-account endpoints: login and registration, password changes, captcha
 * requests, profile, account records, bank cards, withdrawals, follows, tag categories and image
 * upload. Each method builds a fixed URL plus a JSON body or a query map and sends it through
 * NetworkHttpRequest with the token from getToken. It then calls handleException so any non-200
 * status throws NetException, and decodes the body through getResponseData or getResponseListData.
 * Methods keep no instance state; login and register decode the reply as UserCertificate, which
 * the base class stores, so their success supplies the token every later call reads.
 */
package com.raldara.tytw.api.service.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldara.coretool.net.HttpReturn;
import com.raldara.coretool.net.NetworkHttpRequest;
import com.raldara.tytw.api.service.IService;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.domain.BaseRequest;
import com.raldara.tytw.domain.PagingList;
import com.raldara.tytw.domain.mine.BankCard;
import com.raldara.tytw.domain.mine.BankCardContent;
import com.raldara.tytw.domain.mine.EditeUser;
import com.raldara.tytw.domain.mine.MoneyManager;
import com.raldara.tytw.domain.mine.TagCategorySimple;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.mine.UserCertificate;
import com.raldara.tytw.domain.other.Img;
import com.raldara.tytw.exception.NetException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineServiceImpl extends IService {

    /**
     * 通过用户名或者手机号和密码登录
     *
     * @param context  上下文
     * @param userName 用户名或者手机号
     * @param password 密码
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl login(Context context, String userName, String password) throws
            NetException, IOException, JSONException {

        // Sends the token even before login, and getToken gives an empty string once the stored
        // expiry has passed; the reply decoded as UserCertificate is persisted by the base class,
        // refreshing the token and expiry for later calls.
        String url = "http://203.0.113.10/tytw/api/v1/login";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginName", userName);
        jsonObject.put("password", password);

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPost(context, url, jsonObject.toString(), getToken(context));
        // Checking the status before decoding keeps error bodies away from the UserCertificate
        // parser.
        handleException(httpReturn);

        return getResponseData(context, httpReturn, UserCertificate.class);
    }

    /**
     * 注册（新增用户）
     *
     * @param context 上下文
     * @param user    用户信息
     * @param sc      验证码
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl register(Context context, User user, String sc) throws
            NetException, IOException, JSONException {

        // The phone number doubles as loginName, and sc is the captcha from getRegisterCode; a
        // successful reply is also a UserCertificate, so registering stores credentials the same
        // way login does.
        String url = "http://203.0.113.10/tytw/api/v1/register";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginName", user.getPhone());
        jsonObject.put("password", user.getPassword());
        jsonObject.put("name", user.getName());
        jsonObject.put("captcha", sc);

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPost(context, url, jsonObject.toString(), getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, UserCertificate.class);
    }

    /**
     * 注销当前令牌
     *
     * @param context 上下文
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl logout(Context context)
            throws NetException, IOException, JSONException {

        // No target class is given, and nothing in this method or the base class clears the stored
        // certificate, so getToken keeps returning it until its expiry passes.
        String url = "http://203.0.113.10/tytw/api/v1/logout";

        String token = getToken(context);
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, null, token);
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 修改当前用户密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @param context     上下文
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl editPassword(Context context, String oldPassword, String newPassword)
            throws NetException, IOException, JSONException {

        // Needs a live token: an expired one is sent as an empty string, and a 401 reply turns
        // into a NetException carrying that code.
        String url = "http://203.0.113.10/tytw/api/v1/editpassword";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("newPassword", newPassword);
        jsonObject.put("oldPassword", oldPassword);

        String token = getToken(context);

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPost(context, url, jsonObject.toString(), token);
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 通过手机号和验证码重置当前用户密码
     *
     * @param context 上下文
     * @param user    用户信息
     * @param sc      验证码
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl forgetPassword(Context context, User user, String sc)
            throws NetException, IOException, JSONException {

        // Works without login: the phone goes as loginName, the user's password field carries the
        // new password, and sc is the captcha from getForgetCode.
        String url = "http://203.0.113.10/tytw/api/v1/forgetpassword";

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginName", user.getPhone());
        jsonObject.put("newPassword", user.getPassword());
        jsonObject.put("captcha", sc);
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPost(context, url, jsonObject.toString(), getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 忘记密码，验证码获取
     *
     * @param context 上下文
     * @param phone   手机号
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl getForgetCode(Context context, String phone)
            throws NetException, IOException, JSONException {

        // The phone travels as query parameter pn; the three captcha methods differ only in the
        // path, so the purpose is chosen by the endpoint.
        String url = "http://203.0.113.10/tytw/api/v1/captcha/forget";

        Map<String, String> params = new HashMap<>();
        params.put("pn", phone);

        String token = getToken(context);
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, params, token);
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }


    /**
     * 注册验证码获取
     *
     * @param context 上下文
     * @param phone   手机号
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl getRegisterCode(Context context, String phone)
            throws NetException, IOException, JSONException {

        // Same request as getForgetCode on the register path; the reply is decoded without a
        // target class.
        String url = "http://203.0.113.10/tytw/api/v1/captcha/register";

        Map<String, String> params = new HashMap<>();
        params.put("pn", phone);

        String token = getToken(context);
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, params, token);
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 手机绑定银行卡获取验证码
     *
     * @param context 上下文
     * @param phone   手机号
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl bindbankcard(Context context, String phone)
            throws NetException, IOException, JSONException {

        // Only requests a captcha for the phone; the card itself is bound by addBankCard, whose
        // body carries that code under capcha.
        String url = "http://203.0.113.10/tytw/api/v1/captcha/bindbankcard";

        Map<String, String> params = new HashMap<>();
        params.put("pn", phone);

        String token = getToken(context);
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, params, token);
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 获取当前用户的详细信息
     *
     * @param context 上下文
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl getUserInfo(Context context)
            throws NetException, IOException, JSONException {

        // Same path as editUserInfo, which PUTs to it; this GET decodes the reply as a single
        // User, or a User list if the body starts with "[".
        String url = "http://203.0.113.10/tytw/api/v1/user/mine";

        String token = getToken(context);
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, null, token);
        handleException(httpReturn);

        return getResponseData(context, httpReturn, User.class);
    }

    /**
     * 获取账户金额
     *
     * @param context       上下文
     * @param pageSize      每页请求个数
     * @param type          账户记录类型
     * @param startIndex    开始的位置
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl getAccountInfo(Context context, int type,
                                       int startIndex, int pageSize)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/account/mine";

        // startIndex is sent as page and pageSize as pageCount; for example type 1, startIndex 0,
        // pageSize 20 gives the map {type=1, page=0, pageCount=20}. Arguments come in the order
        // type, startIndex, pageSize.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(startIndex));
        params.put("pageCount", String.valueOf(pageSize));

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, params, getToken(context));
        handleException(httpReturn);

        // MoneyManager has no type argument here, so the whole body is read as one MoneyManager
        // object.
        return getResponseListData(context, httpReturn,new TypeReference<MoneyManager>(){});
    }

    /**
     * 绑定银行卡
     *
     * @param context   上下文
     * @param mBankCard 银行卡信息
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl addBankCard(Context context, BankCard mBankCard)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/bankcard";

        // Fields are copied one by one, so a new BankCard property reaches the server only if
        // added here; the key is spelled capcha and the request is a PUT.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankName", mBankCard.getBankName());
        jsonObject.put("accountName", mBankCard.getAccountName());
        jsonObject.put("capcha", mBankCard.getCapcha());
        jsonObject.put("identityNumber", mBankCard.getIdentityNumber());
        jsonObject.put("cardNumber", mBankCard.getCardNumber());
        jsonObject.put("phone", mBankCard.getPhone());
        jsonObject.put("type", mBankCard.getType());

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPut(context, url, jsonObject.toString(), getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 获取银行卡列表
     *
     * @param context       上下文
     * @param startIndex    开始的位置
     * @param pageSize      每页请求个数
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl getBankCardListWithMine(Context context, long startIndex, long pageSize)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/bankcard/mine";

        // This endpoint takes pageSize where getAccountInfo uses pageCount; startIndex 2 with
        // pageSize 10 gives {page=2, pageSize=10}, both as strings from String.valueOf on the
        // longs.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(startIndex));
        params.put("pageSize", String.valueOf(pageSize));

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, params, getToken(context));
        handleException(httpReturn);

        return getResponseListData(context, httpReturn,new TypeReference<BankCardContent>(){});
    }

    /**
     * 申请提现
     *
     * @param context 上下文
     * @param bankcardId 银行卡Id
     * @param sum 提现金额
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl applayWithdraw(Context context, int bankcardId, double sum)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/account/mine/applaywithdraw";

        // Both values go as JSON numbers, so card 7 with sum 100.5 sends bankcardId 7 and sum
        // 100.5 in a PUT body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bankcardId", bankcardId);
        jsonObject.put("sum", sum);

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPut(context, url, jsonObject.toString(), getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 更新当前用户的消息
     *
     * @param context 上下文
     * @param user    用户信息
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl editUserInfo(Context context, EditeUser user)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/user/mine";

        // The body is fastjson's serialization of the whole EditeUser, so its getters decide the
        // field names and, by fastjson's default, null properties are left out.
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPut(context, url, JSON.toJSONString(user), getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 关注当前用户
     *
     * @param context 上下文
     * @param id      用户id
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl followUser(Context context, long id)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/user/?/follow";
        // String.replace swaps every "?" for the id; the literal holds exactly one, so id 42
        // yields a path ending in user/42/follow, and adding a query string to the template would
        // also be replaced.
        url = url.replace("?", String.valueOf(id));

        // An empty object is posted, so the request body is {} and the id in the path carries all
        // the information.
        JSONObject jsonObject = new JSONObject();

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPost(context, url, jsonObject.toString(), getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 取消关注当前用户
     *
     * @param context 上下文
     * @param id      用户id
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl cancelFollowUser(Context context, long id)
            throws NetException, IOException, JSONException {

        // Same path as followUser; the DELETE method is what turns it into an unfollow, and no
        // body is sent.
        String url = "http://203.0.113.10/tytw/api/v1/user/?/follow";
        url = url.replace("?", String.valueOf(id));

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpDelete(context, url, getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 解绑银行卡
     *
     * @param context 上下文
     * @param id      银行卡id
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl delete_bankcard(Context context, long id)
            throws NetException, IOException, JSONException {

        // The card id fills the only "?", e.g. id 5 gives a path ending in bankcard/5, removed
        // with DELETE.
        String url = "http://203.0.113.10/tytw/api/v1/bankcard/?";
        url = url.replace("?", String.valueOf(id));

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpDelete(context, url, getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, null);
    }

    /**
     * 获取当前用户关注别人列表信息
     *
     * @param context 上下文
     * @param params  请求条件
     * @return
     * @throws NetException
     * @throws IOException
     */
    public ResponseImpl getFollowUser(Context context, Object params)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/user/?/follow";
        // params must be a BaseRequest or the cast throws ClassCastException; its customId picks
        // whose follows are listed.
        BaseRequest baseRequest = (BaseRequest) params;
        url = url.replace("?", String.valueOf(baseRequest.getCustomId()));

        // The same object also becomes the query map via readClassAttr, so every non-empty field
        // of its class and direct superclass is sent, customId included.
        Map<String, String> map = readClassAttr(params);

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, map, getToken(context));
        handleException(httpReturn);

        // The reply is read as a PagingList of User, so the page wrapper and its users are typed
        // together.
        return getResponseListData(context, httpReturn,new TypeReference<PagingList<User>>(){});
    }

    /**
     * 获取当前用户关注的粉丝列表信息
     *
     * @param context 上下文
     * @param params  请求条件
     * @return
     * @throws NetException
     * @throws IOException
     */
    public ResponseImpl getPromotUser(Context context, Object params)
            throws NetException, IOException, JSONException {

        // Mirror of getFollowUser on the promot path: same cast requirement, same field-to-query
        // mapping and the same PagingList<User> result.
        String url = "http://203.0.113.10/tytw/api/v1/user/?/promot";
        BaseRequest baseRequest = (BaseRequest) params;
        url = url.replace("?", String.valueOf(baseRequest.getCustomId()));

        Map<String, String> map = readClassAttr(params);

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, map, getToken(context));
        handleException(httpReturn);

        return getResponseListData(context, httpReturn,new TypeReference<PagingList<User>>(){});
    }

    /**
     * 获取指定id的用户的信息
     *
     * @param context 上下文
     * @param id      用户id
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl getUserById(Context context, long id)
            throws NetException, IOException, JSONException {

        // id fills the single placeholder, e.g. id 42 gives a path ending in user/42, and the
        // reply decodes as User.
        String url = "http://203.0.113.10/tytw/api/v1/user/?";
        url = url.replace("?", String.valueOf(id));

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, null, getToken(context));
        handleException(httpReturn);

        return getResponseData(context, httpReturn, User.class);
    }

    /**
     * 获取所有的标签
     *
     * @param context 上下文
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl tagscategory(Context context)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/tagscategory";

        HttpReturn httpReturn = NetworkHttpRequest.executeHttpGet(context, url, null, getToken(context));
        handleException(httpReturn);

        // Decoded with TagCategorySimple: a JSON array becomes a list of them, a single object
        // becomes one instance.
        return getResponseData(context, httpReturn, TagCategorySimple.class);
    }

    /**
     * 上传图片
     *
     * @param context  上下文
     * @param name     要上传的文件
     * @param filename 文件名
     * @return
     * @throws NetException
     * @throws IOException
     * @throws JSONException
     */
    public ResponseImpl uploadimg(Context context, File file, String filename)
            throws NetException, IOException, JSONException {

        String url = "http://203.0.113.10/tytw/api/v1/file";

        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null filename into the text "null" rather than dropping the
        // parameter.
        params.put("filename", String.valueOf(filename));

        // The progress listener is empty, so transfer progress is discarded; the token is passed
        // last, after the listener.
        HttpReturn httpReturn = NetworkHttpRequest.executeHttpPostUploadingFile(context, url, params, file, new NetworkHttpRequest.ProgressListener() {
            @Override
            public void transferred(long transferedBytes, long totalSize) {

            }
        }, getToken(context));
        handleException(httpReturn);

        // A successful upload is decoded as Img, or a list of Img when the body is a JSON array.
        return getResponseData(context, httpReturn, Img.class);
    }
}
