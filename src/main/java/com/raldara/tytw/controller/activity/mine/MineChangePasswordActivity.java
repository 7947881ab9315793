/*
 * Password-change screen that builds its own header, with a back button, a title and a right-hand
 * confirm button inflated from share_right_btn. Tapping that button calls changePassword, which
 * checks that the old password is set, that the new one has at least 6 characters and that the
 * confirmation matches. It then sends the old and new values through the EDIT_PASSWORD task. On
 * result 0 it sends the exit action through broadcastManager and opens the login screen; otherwise
 * it shows the response error.
 */
package com.raldara.tytw.controller.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldara.tytw.R;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.view.HeaderView;

import org.apache.http.util.TextUtils;

/**
 * 修改密码
 * 
 */
public class MineChangePasswordActivity extends BaseActivity {
	private EditText mLast_password;
	private EditText mNew_password;
	private EditText mSecond_password;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_mine_change_password);
	}

	@Override
	protected void initView() {
		HeaderView header = new HeaderView(mContext);
		header.getBackBtn().setVisibility(View.VISIBLE);
		header.setHeaderTitle("修改密码");
		header.getLogoImage().setVisibility(View.GONE);
		header.getTitle().setVisibility(View.VISIBLE);

		// Inflated with a null parent, so the layout params of the button layout's root are not
		// applied until addHeaderRightView attaches it.
		View rightView = LayoutInflater.from(mContext).inflate(R.layout.share_right_btn, null);
		TextView mRight = rightView.findViewById(R.id.share_btn);
		mRight.setOnClickListener(this);
		mRight.setText("确认修改");
		header.addHeaderRightView(rightView);
		// The header is fully built, including its right-hand view, before setHeadView installs
		// it.
		setHeadView(header);

		mLast_password = findViewById(R.id.last_password);
		mNew_password = findViewById(R.id.new_password);
		mSecond_password = findViewById(R.id.second_password);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The confirm button is the only view given this activity as its click listener, so this
		// is the only case that acts.
		case R.id.share_btn:
			changePassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void changePassword() {
		// Only the old password is checked for emptiness; an empty new password is caught by the
		// length rule, because 0 < 6.
		if (TextUtils.isEmpty(mLast_password.getText().toString())) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (mNew_password.getText().toString().length() < 6) {
			Toast.makeText(this, "密码过于简单", Toast.LENGTH_SHORT).show();
		} else if (!mNew_password.getText().toString().equals(mSecond_password.getText().toString())) {
			Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			setLoadingViewVisible();
			MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.EDIT_PASSWORD, new AbstractTaskListener() {
				@Override
				public void onFinish(Bundle data) {
					int result = data.getInt("result");
					if (result == 0) {
						showMsg("密码修改成功");
						setLoadingViewGone();
						// The exit action goes out first and then the login screen is opened; this
						// activity does not call finish itself.
						Intent intent = new Intent("com.raldara.ysxy.action.exit");
						broadcastManager.sendBroadcast(intent);
						UIControl.Common.startLoginActivity(mContext);
					} else {
						showErrorMsg(data);
					}
					setLoadingViewGone();
				}
			}, mContext, mLast_password.getText().toString(), mNew_password.getText().toString());
		}
	}
}
