/*
 * Shows a local HTML agreement page in a WebView under a titled toolbar.
 */
package com.raldara.tytw.controller.activity.mine;

import android.webkit.WebView;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;

/**
 * 用户协议: shows the agreement page from the app's assets.
 */
public class AgreementWebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_agreement);
    }

    @Override
    protected void initView() {
        setToolBar("用户协议");
        mWebView = findViewById(R.id.webView);
    }

    @Override
    protected void initData() {
        // Uses the mWebView set in initView, so initView must run first. The page is read from the
        // app's asset folder, not the network.
        mWebView.loadUrl("file:///android_asset/agreement.html");
    }
}
