/*
 * Base listener that keeps a cancel flag and an optional HTTP request to abort. Results are
 * delivered on the UI thread unless it is built with false, and onFinish is left to subclasses.
 */
package com.raldara.tytw.api.task;

import android.os.Bundle;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class AbstractTaskListener implements TaskListener {

    private boolean isCanceled = false;

    private HttpRequestBase httpRequest = null;

    private boolean backForUI = true;

    public AbstractTaskListener() {
        //ignore
    }

    public AbstractTaskListener(boolean isOnUi) {
        backForUI = isOnUi;
    }

    @Override
    public boolean isBackForUI() {
        return backForUI;
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    @Override
    public void cancel() {
        // The flag is set first; then the stored request, if any, is aborted.
        isCanceled = true;

        if (null != httpRequest) {
            httpRequest.abort();
        }
    }

    @Override
    public void setHttpRequest(HttpRequestBase request) {
        httpRequest = request;
    }

    @Override
    public void onProgress(int total, int current, Bundle bundle) {
        // do nothing.
    }
}
