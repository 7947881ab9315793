/*
 * Broadcast receiver for finished downloads. It acts only on the update download whose id
 * DataCenter records, and when that file is available it opens it with the package installer.
 */
package com.raldara.tytw.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 更新包下载完成后打开安装
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id == -1 || id != DataCenter.getInstance().getDownloadTaskId()) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = downloadManager.getUriForDownloadedFile(id);
        // A null uri means the download did not succeed, and no installer is started.
        if (uri == null) {
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from outside one, and the grant lets the
        // installer read the content uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
