/*
 * Process-wide singleton, created eagerly when the class loads, that holds the DownloadManager
 * task id which UpdateUtil stores after it enqueues the update download.
 */
package com.raldara.tytw.update;

public class DataCenter {
    long downloadTaskId;

    private static DataCenter ourInstance = new DataCenter();

    public static DataCenter getInstance() {
        return ourInstance;
    }

    private DataCenter() {
    }

    public long getDownloadTaskId() {
        return downloadTaskId;
    }

    public void setDownloadTaskId(long downloadTaskId) {
        this.downloadTaskId = downloadTaskId;
    }
}
