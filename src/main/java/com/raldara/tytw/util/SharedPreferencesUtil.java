/*
 * Lazily created singleton over the private "configs" preferences file that stores the first-use
 * flag, the last update-check time, per-event like flags and the user's login certificate. The
 * first getInstance call's Context opens the file and one shared Editor, and later calls ignore
 * their Context. Every setter writes through that editor and calls commit, which writes
 * synchronously before returning.
 */
package com.raldara.tytw.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldara.tytw.domain.mine.UserCertificate;

/**
 * 偏爱设置管理
 */
public class SharedPreferencesUtil {

    private final String TAG = "SharedPreferencesUtil";

    /**
     * Static, assigned only in the constructor and shared by every method of the single instance.
     */
    private static SharedPreferences sharedPreferences = null;
    private static SharedPreferences.Editor editor;
    private static SharedPreferencesUtil sharedPreferencesUtil;

    private static final String CONFIGS = "configs";
    private static final String IS_FIRST_USE = "isFirstUse";
    private static final String PRE_UPDATE_TIME = "pre_update_time";

    private static final String LOGIN_NAME = "loginName";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String EXPIRES_IN = "expiresIn";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String SCOPE = "scope";

    private SharedPreferencesUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(
                CONFIGS, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (sharedPreferencesUtil == null) {
            sharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
        return sharedPreferencesUtil;
    }

    //用户是否第一次用使用本应用程序
    public void setFirstUse(boolean isFirstUse) {
        editor.putBoolean(IS_FIRST_USE, isFirstUse);
        editor.commit();
    }

    public boolean isFirstUse() {
        // Defaults to true until setFirstUse has stored a value.
        return sharedPreferences.getBoolean(IS_FIRST_USE, true);
    }

    //记录应用程序查询更新的时间
    public void setPreUpdateTime(long preUpdateTime) {
        editor.putLong(PRE_UPDATE_TIME, preUpdateTime);
        editor.commit();
    }

    public long getPreUpdateTime() {
        // Returns 0 when never set, which makes UpdateUtil's next check run at once.
        return sharedPreferences.getLong(PRE_UPDATE_TIME, 0);
    }

    //记录用户有哪些赞的活动ID
    public void setLikesEventID(Long eventID, boolean isLike) {
        // Like flags are keyed by the event id's decimal string in the same file as the other
        // settings, e.g. id 42 uses key "42", and a null id uses key "null".
        editor.putBoolean(String.valueOf(eventID), isLike);
        editor.commit();
    }

    //判定是否赞过此活动
    public boolean isLikeEvent(Long eventID) {
        return sharedPreferences.getBoolean(String.valueOf(eventID), false);
    }


    //保存用户的证书信息
    public void saveUserCertificate(UserCertificate userCertificate) {
        editor.putString(LOGIN_NAME, userCertificate.getLoginName());
        editor.putString(ACCESS_TOKEN, userCertificate.getAccessToken());
        // Stores an absolute expiry time: expiresIn seconds times 1000 plus now, so 3600 saved at
        // time T becomes T + 3,600,000 ms; 1000L makes the product a long.
        editor.putLong(EXPIRES_IN, userCertificate.getExpiresIn() * 1000L + System.currentTimeMillis());
        editor.putString(REFRESH_TOKEN, userCertificate.getRefreshToken());
        editor.putString(SCOPE, userCertificate.getScope());
        editor.commit();
    }

    //clear the user certificate
    public void clearUserCertificate() {
    	LogUtil.e(TAG, "clearUserCertificate!");
        // Removes only the five certificate keys; the first-use flag, update time and like flags
        // stay.
        editor.remove(LOGIN_NAME).remove(ACCESS_TOKEN).remove(EXPIRES_IN).remove(REFRESH_TOKEN).remove(SCOPE);
        editor.commit();

    }

    public String getAccessToken() {
        // Returns an empty string, not null, when no token is stored.
        return sharedPreferences.getString(ACCESS_TOKEN, "");
    }

    public String getLoginName() {
        return sharedPreferences.getString(LOGIN_NAME, "");
    }

    public long getExpires() {
        // Returns -1 when no certificate is saved or it has been cleared; otherwise the absolute
        // expiry in milliseconds.
        return sharedPreferences.getLong(EXPIRES_IN, -1);
    }

}
