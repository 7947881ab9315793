/*
 * Password-change screen driven by the toolbar save item, which calls checkMsg. checkMsg reads the
 * three fields and applies its rules in order: none may be empty, the new password needs at least
 * 6 characters, and the confirmation must equal it. The first rule that fails shows a message and
 * stops. Otherwise it sends the old and new passwords through the EDIT_PASSWORD task; on result 0
 * it shows success and finishes, else it shows the error from the response, and the loading view
 * is hidden either way.
 */
package com.raldara.tytw.controller.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.rey.material.widget.EditText;
import com.raldara.tytw.R;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.activity.base.BaseActivity;

/**
 * mine 修改密码界面
 * 
 */
public class MineChangePassword extends BaseActivity {
	private EditText mOld_password;
	private EditText mNew_password;
	private EditText mOnce_password;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.mine_change_password_activity);
	}

	@Override
	protected void initView() {
		setToolBar(R.string.change_password);
		mOld_password = findViewById(R.id.old_password);
		mNew_password = findViewById(R.id.new_password);
		mOnce_password = findViewById(R.id.once_password);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		switch (id) {
		case R.id.save:
			checkMsg();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void checkMsg() {
		String mOldPassword = mOld_password.getText().toString();
		String mNewPassword = mNew_password.getText().toString();
		String mOncePassword = mOnce_password.getText().toString();
		// Example: old "abc", new "12345", confirmation "12345" passes this check but stops at the
		// length rule, because 5 < 6.
		if (TextUtils.isEmpty(mOldPassword) || TextUtils.isEmpty(mNewPassword) || TextUtils.isEmpty(mOncePassword)) {
			showMsg("输入不能为空s");
		} else {
			if (org.apache.http.util.TextUtils.isEmpty(mOldPassword.toString())) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (mNewPassword.length() < 6) {
				Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
			} else if (!mOncePassword.equals(mNewPassword)) {
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				// The loading view appears only after every rule has passed, so a rejected input
				// never shows it.
				setLoadingViewVisible();
				MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.EDIT_PASSWORD, new AbstractTaskListener() {
					@Override
					public void onFinish(Bundle data) {
						int result = data.getInt("result");
						if (result == 0) {
							showMsg("密码修改成功");
							setLoadingViewGone();
							finish();
						} else {
							showErrorMsg(data);
						}
						// Runs after both branches, so the loading view is hidden on failure too;
						// on success it was already hidden before finish.
						setLoadingViewGone();
					}
				}, mContext, mOldPassword, mNewPassword);
			}
		}
	}
}
