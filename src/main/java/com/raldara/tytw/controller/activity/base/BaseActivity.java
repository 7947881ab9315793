/*
 * Base screen for the app's activities. It installs a shared frame layout holding an app bar, a
 * header strip, a content area and loading and error views, then hands control to the subclass
 * through createActivityImpl, initView and initData, in that order. Layouts that subclasses pass
 * to setContentView go inside the content area and do not replace the frame. The loading, error
 * and content helpers only toggle the two overlay views. Every showMsg call is queued to a Handler
 * that drives the single shared SnackBar. Each instance also listens for a local exit broadcast
 * that finishes it and for system download-complete broadcasts, and onDestroy removes both
 * receivers.
 */
package com.raldara.tytw.controller.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rey.material.widget.SnackBar;
import com.raldara.tytw.R;
import com.raldara.tytw.controller.view.ErrorView;
import com.raldara.tytw.controller.view.LoadingView;
import com.raldara.tytw.update.DownloadCompleteReceiver;
import com.raldara.tytw.util.LogUtil;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "BaseActivity";
    // 最外层父布局,包括容器,Loading,Error布局
    private View baseView;
    // actionbar
    private View appBar;
    private FrameLayout contentLayout;
    protected Activity mContext;
    private LoadingView loadingView;
    private ErrorView errorView;
    private Toolbar mToolBar;
    private LinearLayout stateBarHeadLayout;
    // 退出广播
    private ExitBroadCastReceiver exitBroadCastReceiver = new ExitBroadCastReceiver();
    /**
     * Set in onCreate, so it is null until then.
     */
    public LocalBroadcastManager broadcastManager;

    private SnackBar mSnackBar;

    public int indexSize = 0;
    // 监听系统下载完成的广播
    private DownloadCompleteReceiver downloadCompleteReceiver;

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Calls the superclass version directly because this class overrides setContentView to
        // inflate into contentLayout, and contentLayout only exists once this frame layout is set.
        super.setContentView(R.layout.activity_base);

        // Must be set before createActivityImpl, because the overridden setContentView inflates
        // with mContext.
        mContext = this;
        baseView = findViewById(R.id.base_layout);
        stateBarHeadLayout = findViewById(R.id.state_bar_and_head);
        appBar = findViewById(R.id.appbar);
        mToolBar = findViewById(R.id.toolbar);
        contentLayout = findViewById(R.id.content_layout);
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);

        mSnackBar = findViewById(R.id.main_sn);

        // 创建并绑定布局,初始化视图,初始化数据的方法必须最先执行
        createActivityImpl();
        initView();
        initData();

        // 注册一个广播意图过滤器,接收另一个目的为退出该APK的广播
        // 来达到关闭多界面activity而不是关闭单独某一个activity的需求
        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter("com.raldara.ysxy.action.exit");
        // The receiver is registered with the app-local manager, so only a local broadcast with
        // exactly this action reaches it. Every live activity built on this base then finishes
        // together.
        broadcastManager.registerReceiver(exitBroadCastReceiver, intentFilter);

        downloadCompleteReceiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Unlike the exit receiver, this one is registered on the Context, so it receives the
        // system DownloadManager broadcast. onDestroy unregisters it.
        registerReceiver(downloadCompleteReceiver, filter);
    }

    /**
     * 设置Toolbar标题
     *
     * @param title
     */
    public void setToolBar(int title) {
        setToolBar(getString(title));
    }

    /**
     * 设置标题
     *
     * @param title title
     */
    public void setToolBar(String title) {
        // Looks the toolbar up again and then shows the app bar. It depends on onCreate having
        // found appBar, so it works from createActivityImpl onward.
        mToolBar = findViewById(R.id.toolbar);
        mToolBar.setTitle(title);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar just installed, so up navigation is enabled on
        // it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appBar.setVisibility(View.VISIBLE);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so the event counts as handled even for ids not listed.
        // Only the home/up arrow closes the activity.
        return true;
    }

    /**
     * 创建该Activity. 步骤: <br>
     * 1. 设置布局, {@link #setContentView(int)}<br>
     */
    protected abstract void createActivityImpl();

    // 初始化视图
    protected abstract void initView();

    // 初始化数据
    protected abstract void initData();

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setContentView(int layoutResID) {
        // Uses contentLayout as the parent for layout params but does not attach. Adding at index
        // 0 makes the view the first child of the FrameLayout, so it draws beneath later children.
        // Each call adds another view and none are removed.
        View view = LayoutInflater.from(mContext).inflate(layoutResID, contentLayout, false);
        contentLayout.addView(view, 0);

    }

    protected void setHeadView(View v) {
        stateBarHeadLayout.addView(v);
        // Copies the added view's background onto the whole strip. setBackground only exists from
        // API 16, so older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            stateBarHeadLayout.setBackgroundDrawable(v.getBackground());
        } else {
            stateBarHeadLayout.setBackground(v.getBackground());// jelly
        }
    }

    protected void setHeadView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with the strip as parent so the header layout gets matching layout params, then
        // follows the same steps as setHeadView(View).
        View view = inflater.inflate(layoutResID, stateBarHeadLayout, false);
        stateBarHeadLayout.addView(view);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            stateBarHeadLayout.setBackgroundDrawable(view.getBackground());
        } else {
            stateBarHeadLayout.setBackground(view.getBackground());// jelly
        }
    }

    protected void setActivityBackground(int resID) {
        baseView.setBackgroundResource(resID);
    }

    /**
     * These helpers only flip loadingView and errorView, and the content area underneath stays as
     * it is. setLoadingViewGone and setContentViewVisible have the same effect.
     */
    public void setLoadingViewVisible() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    public void setLoadingViewGone() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void setErrorViewVisible(View.OnClickListener onClickListener) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        // Each call replaces any earlier click listener on the error view.
        errorView.setOnClickListener(onClickListener);
    }

    protected void setContentViewVisible() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    class ExitBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the enclosing activity without reading anything from the intent.
            BaseActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are removed before the superclass teardown.
        broadcastManager.unregisterReceiver(exitBroadCastReceiver);
        unregisterReceiver(downloadCompleteReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // do on child override
    }

    /**
     * 显示消息
     *
     * @param bundle bundle
     */
    public void showErrorMsg(Bundle bundle) {
        // Errors always use type 1, the multi-line bar with a close action, and are also logged.
        // A failure without a message (no network: the network-error screen opens) shows no bar.
        String message = bundle.getString("message");
        // The method also returns before logging, so a bundle without a message leaves no log
        // entry.
        if (message == null) return;
        showMsg(1, message);
        LogUtil.e(TAG, message);
    }

    /**
     * 绝大部分提示为单行版本
     *
     * @param msg msg
     */
    public void showMsg(int msg) {
        // Like showMsg(String), this overload resolves to type 1.
        showMsg(1, getString(msg));
    }

    public void showMsg(String msg) {
        showMsg(1, msg);
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity. showMsg can be called from any thread, while the SnackBar is touched only in
     * this handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String snmsg = msg.obj.toString();
            // 状态为1时只更新文字
            if (mSnackBar.getState() == SnackBar.STATE_SHOWN) {
                // While a bar is on screen, only its text is replaced. The style, action and
                // duration from the earlier message stay, and msg.what is ignored.
                mSnackBar.text(snmsg);
            } else {
                switch (msg.what) {
                    case 0:
                        // Type 0 sets no duration, so the bar keeps whatever duration the shared
                        // SnackBar last had.
                        mSnackBar.applyStyle(R.style.SnackBarSingleLine);
                        mSnackBar.text(snmsg)
                                .actionText("关闭")
                                .show();
                        break;
                    case 1:
                        mSnackBar.applyStyle(R.style.SnackBarMultiLine);
                        mSnackBar.text(snmsg)
                                .actionText("关闭")
                                .duration(0)
                                .show();
                        break;
                    case 2:
                        mSnackBar.applyStyle(R.style.Material_Widget_SnackBar_Tablet);
                        mSnackBar.text(snmsg)
                                .actionText("关闭")
                                .duration(0)
                                .show();
                        break;
                    case 3:
                        mSnackBar.applyStyle(R.style.Material_Widget_SnackBar_Tablet_MultiLine);
                        // Type 3 clears the action text and sets a 3000 ms duration.
                        mSnackBar.text(snmsg)
                                .actionText(null)
                                .duration(3000)
                                .show();
                        break;
                    // Any other type shows nothing while the bar is hidden.
                    default:
                        break;
                }
            }
        }
    };

    /**
     * @param type 0:SINGLE  1:MULTI 2:TabletSingle 3:TabletMulti
     * @param msg
     */
    public void showMsg(int type, int msg) {
        showMsg(type, getString(msg));
    }

    public void showMsg(int type, String msg) {
        // Message.obtain takes a pooled Message with what = type and obj = msg, and sendToTarget
        // queues it. The bar therefore changes on a later pass of the handler's loop, not inside
        // this call.
        Message.obtain(handler, type, msg).sendToTarget();
    }
}
