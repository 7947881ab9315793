/*
 * Runs process-wide setup when the application starts. It sets up the theme and crash handler,
 * caches the screen size, initialises the RongIM client, starts a fetch of the category dictionary
 * into Constants.CONSTANTS_DATA.CATEGORY, and loads the current user. The screen size lives in a
 * static Point that every caller of getPoint shares.
 */
package com.raldara.tytw.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import com.rey.material.app.ThemeManager;
import com.raldara.tytw.Constants;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.domain.other.Category;
import com.raldara.tytw.util.DebugUtil;
import com.raldara.tytw.util.LogUtil;
import com.raldara.tytw.util.UserUtil;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class DefaultApplication extends Application {

    private static final String TAG = "DefaultApplication";

    /**
     * Cached screen size in pixels; it stays null until getPoint first runs and is refilled
     * whenever either side reads 0.
     */
    private static Point point;

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeManager.init(this, 2, 0, null);
        DebugUtil.setUncaughtExceptionHandler();
        // 获取屏幕宽高
        getPoint();
        // 初始化 RongIMLib
        RongIMClient.init(this);
        // 获取字典表
        getDictionary();
        // 获取当前用户信息
        UserUtil.init(this);
        // Called only after UserUtil.init has been given the application context on the line
        // above.
        UserUtil.getCurrentUser();
    }

    public Point getPoint() {
        // Re-measures only when nothing is cached or a side is 0; for example, a 1080x1920 display
        // yields (1080, 1920), and later calls return that same object without asking
        // WindowManager again.
        if (point == null || point.x == 0 || point.y == 0) {
            point = new Point();
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(point);
        }
        LogUtil.e(TAG, "point x:" + point.x + "  &&&  point y:" + point.y);
        return point;
    }

    /**
     * 获取字典表
     */
    private void getDictionary() {
        OtherTaskImpl.getInstance().execute(this, TaskName.OtherTaskName.GET_CATEGORY, new AbstractTaskListener(false) {

            @SuppressWarnings("unchecked")
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                // CATEGORY changes only for result 0 with a List payload; any other result or
                // payload type leaves its previous value in place, and list elements are not
                // checked to be Category.
                if (result == 0) {
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");
                    final Object object = baseResp.getData();
                    if (object instanceof List) {
                        Constants.CONSTANTS_DATA.CATEGORY = (List<Category>) object;
                    }
                }
            }
        }, this);
    }
}
