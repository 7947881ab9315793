/*
 * Settings page: each of five rows in the layout is routed by onClick to a handler. Quitting shows
 * a loading view and calls the logout task, and on success clears the in-memory user and stored
 * credentials and broadcasts the exit action for other screens to react to.
 */
package com.raldara.tytw.controller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.raldara.tytw.R;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

/**
 * 文件描述：系统设置的Activity
 */
public class SystemSettingActivity extends BaseActivity {

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_setting);

		findViewById(R.id.clearCache).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.quit).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		setToolBar("系统设置");
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clearCache:
				//清除缓存
				clearCache();
				break;
			case R.id.feedback:
				//意见反馈
				feedback();
				break;
			case R.id.contact:
				//联系我们
				contact();
				break;
			case R.id.about:
				//关于我们
				about();
				break;
			case R.id.quit:
				//退出登陆
				quit();
				break;
			default:
				break;
		}
	}

	/**
	 * 清除缓存
	 */
	private void clearCache() {
		Toast.makeText(mContext, "正在清除缓存", Toast.LENGTH_SHORT).show();
		// The second toast is posted 3000 ms after the first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "已清除缓存", Toast.LENGTH_SHORT).show();
			}
		}, 3000);
	}

	/**
	 * 意见反馈
	 */
	private void feedback() {
		showMsg("敬请期待...");
	}

	/**
	 * 联系我们
	 */
	private void contact() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:01012345678"));
		startActivity(intent);
	}

	/**
	 * 关于我们
	 */
	private void about() {
		UIControl.Common.startAboutActivity(mContext);
	}

	/**
	 * 退出登陆
	 */
	private void quit() {
		// The loading view stays visible until the logout task answers and is hidden before the
		// result is checked.
		setLoadingViewVisible();
		MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.LOG_OUT, new AbstractTaskListener() {
			@Override
			public void onFinish(Bundle bundle) {
				int result = bundle.getInt("result");
				setLoadingViewGone();
				// A result of 0 means logout succeeded; the user is cleared in memory and in
				// shared preferences before the exit broadcast is sent, so receivers already see
				// no signed-in user.
				if (result == 0) {
					UserUtil.setInstance(null);
					SharedPreferencesUtil.getInstance(mContext).clearUserCertificate();
					Intent intent = new Intent("com.raldara.ysxy.action.exit");
					broadcastManager.sendBroadcast(intent);
				} else {
					// On failure the user and credentials are kept and only the error is shown.
					showErrorMsg(bundle);
				}
			}
		}, mContext);
	}
}
