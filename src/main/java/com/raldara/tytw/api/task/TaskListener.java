/*
 * Callbacks and controls for a task: onFinish receives the result Bundle, and isBackForUI picks
 * its thread.
 */
package com.raldara.tytw.api.task;

import android.os.Bundle;

import org.apache.http.client.methods.HttpRequestBase;

public interface TaskListener {

    public void onFinish(Bundle data);

    public void onProgress(int total, int current, Bundle data);

    public boolean isBackForUI();

    public boolean isCanceled();

    public void cancel();

    public void setHttpRequest(HttpRequestBase httpRequest);
}
