/*
 * Checks for a newer app version and, if the user agrees, downloads the update package through the
 * system DownloadManager. checkUpdate needs an available network and more than 24 hours since the
 * stored last-check time, then runs the CHECK_UPDATE task. Its listener compares the returned
 * versionCode with the installed one and shows a dialog only when the server's is higher.
 * Confirming calls downloadApp, which records the enqueued id in DataCenter; cancelling stores the
 * current time, so the next prompt waits a day. The Context must be a BaseActivity, since the
 * dialog is shown on its fragment manager.
 */
package com.raldara.tytw.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.OtherTaskImpl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.domain.other.UpdateInfo;
import com.raldara.tytw.util.DebugUtil;
import com.raldara.tytw.util.LogUtil;
import com.raldara.tytw.util.SharedPreferencesUtil;

/**
 * 检测APP的更新
 */
public class UpdateUtil {

    private Context mContext;

    public UpdateUtil(Context context) {
        this.mContext = context;
    }

    /**
     * 检测软件更新
     */
    public void checkUpdate() {
        if (!checkNetWork()) {
            LogUtil.e("UpdateUtil", "netword isAvailable:" + false);
            return;
        }
        long lastUpdateTime = SharedPreferencesUtil.getInstance(mContext).getPreUpdateTime();
        // 1000*60*60*24 is 86,400,000 ms, one day; with no stored time the default 0 makes the gap
        // huge, so the first check always runs.
        if (System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60 * 24) {
            OtherTaskImpl.getInstance().execute(mContext,
                    TaskName.OtherTaskName.CHECK_UPDATE, new AbstractTaskListener() {
                        @Override
                        public void onFinish(Bundle result) {
                            // Only a result flag of 0 is acted on; any other flag ends the
                            // callback without feedback.
                            int flag = result.getInt("result");
                            if (flag == 0) {
                                ResponseImpl response = (ResponseImpl) result.getSerializable("data");
                                Object object = response.getData();
                                // The payload is used only when it is an UpdateInfo; any other
                                // type is dropped.
                                if (object instanceof UpdateInfo) {
                                    UpdateInfo appInfo = (UpdateInfo) object;
                                    int currentVersionCode = getVersion();
                                    // getVersion returns 0 when the package lookup fails, so this
                                    // guard skips the comparison instead of treating every server
                                    // version as newer.
                                    if (currentVersionCode > 0) {
                                        // Example: installed 5 and server 6 shows the dialog;
                                        // server 5 or lower shows nothing.
                                        if (appInfo.getVersionCode() > currentVersionCode) {
                                            showUpdateDialog(appInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }, mContext);
        }
    }

    /**
     * Returns false when the connectivity service is missing or no active network exists, so
     * checkUpdate quietly gives up.
     */
    public boolean checkNetWork() {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == conn) {
            return false;
        }
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }


    private void showUpdateDialog(final UpdateInfo updateInfo) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Calls super first so the builder's own handling of the click still runs before
                // the download starts.
                super.onPositiveActionClicked(fragment);
                Toast.makeText(mContext, "正在下载更新包,请稍后...", Toast.LENGTH_SHORT).show();
                downloadApp(updateInfo);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                //记录更新的时间,24小时候再次更新
                SharedPreferencesUtil.getInstance(mContext).setPreUpdateTime(System.currentTimeMillis());
            }
        };

        builder.message(updateInfo.getDescription())
                .title(updateInfo.getClientVersion())
                .positiveAction("更新")
                .negativeAction("取消");

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Casts the stored Context to BaseActivity; any other Context type here throws a
        // ClassCastException.
        fragment.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
    }

    private void downloadApp(UpdateInfo updateInfo) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager
                .Request(Uri.parse(updateInfo.getDownloadLink()));

        // Keeps the download's system notification visible while it runs.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // Allows the download over both mobile data and Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // Saves the file as tytw.apk in this app's external files directory; the null type means
        // the root of that directory.
        request.setDestinationInExternalFilesDir(mContext, null, "tytw.apk");

        long id = downloadManager.enqueue(request);
        // Keeps the id in the DataCenter singleton, where it can still be read after this
        // UpdateUtil is gone.
        DataCenter.getInstance().setDownloadTaskId(id);
    }

    public int getVersion() {
        // Stays 0 if the lookup throws, and checkUpdate treats 0 as an unknown version.
        int versionCode = 0;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.traceThrowableLog(e.getCause());
        }
        return versionCode;
    }
}
