/*
 * Password-reset screen. The user enters a phone number, requests an SMS code, then types the code
 * and a new password and taps submit. Submit validates only the password (not empty, at least 6
 * characters, letters and digits only). It then puts the phone and password into a User and sends
 * that with the code through FORGET_PASSWORD, and a zero result finishes the screen. The code
 * button needs an 11-character phone, starts a 10-second countdown on mCountdown and sends
 * GET_FORGET_CODE, whose response is ignored.
 */
package com.raldara.tytw.controller.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldara.tytw.R;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.domain.mine.User;

import org.apache.http.util.TextUtils;

public class MineForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText phone_num;
	private EditText password_num;
	private EditText test_num;
	private TextView test_num_icon;
	/**
	 * A 10-second resend window; the runnable decrements this and puts it back to 10 when it
	 * reaches 0.
	 */
	private int mCountdown = 10;
	private TextView submit;
	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_forget_password);
	}

	@Override
	protected void initView() {
		setToolBar(R.string.register_forget_title);
		phone_num=findViewById(R.id.phone_num);
		test_num=findViewById(R.id.test_num);
		test_num_icon=findViewById(R.id.test_num_icon);
		submit=findViewById(R.id.submit);
		test_num_icon.setOnClickListener(this);
		submit.setOnClickListener(this);
		password_num=findViewById(R.id.password_num);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit:
				String password=password_num.getText().toString();
				// Accepts one or more ASCII letters or digits and nothing else: "abc123" and
				// "123456" pass, while "abc12!" fails on the "!".
				String regex="^[A-Za-z0-9]+$";
				if(TextUtils.isEmpty(password)){
					Toast.makeText(MineForgetPasswordActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
				}else if(password.length() < 6){
					Toast.makeText(MineForgetPasswordActivity.this, "密码过于简单，请输入至少6位的密码", Toast.LENGTH_LONG).show();
				}else if(!password.matches(regex)){
					Toast.makeText(MineForgetPasswordActivity.this, "密码应由字母+数字组成", Toast.LENGTH_LONG).show();
				}else{
					// The User carries the phone and the new password; the SMS code travels as a
					// separate task argument.
					final User user=new User();
					user.setPhone(phone_num.getText().toString());
					user.setPassword(password_num.getText().toString());
					setLoadingViewVisible();
					// The button shows a submitting label while the request runs; only the failure
					// branch restores it, since success finishes the screen.
					submit.setText(R.string.submit_in);
					MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.FORGET_PASSWORD, new AbstractTaskListener() {
						@Override
						public void onFinish(Bundle data) {
							int result = data.getInt("result");
							if(result == 0){
								showMsg("修改成功");
								finish();
							}else{
								showErrorMsg(data);
								submit.setText(R.string.submit);
							}
							// Runs in both outcomes, so the loading view never stays up after a
							// response.
							setLoadingViewGone();
						}
					}, mContext, user,test_num.getText().toString());
				}
				break;
			case  R.id.test_num_icon:
				// 1，发送短信
				String phone = phone_num.getText().toString();
				if (TextUtils.isEmpty(phone)){
					Toast.makeText(MineForgetPasswordActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if(phone.length() != 11){
					Toast.makeText(MineForgetPasswordActivity.this, "手机号不正确位数", Toast.LENGTH_SHORT).show();
				}else{
					// Trace: one second after the tap the counter drops from 10 to 9 and is shown;
					// the runnable reposts itself each second, and on the tenth tick it reaches 0,
					// so the button is re-enabled, relabelled and the counter goes back to 10.
					final Handler handler = new Handler();
					test_num_icon.setEnabled(false);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mCountdown --;
							test_num_icon.setText(mCountdown + "秒后可再次获取");
							if(mCountdown == 0){
								test_num_icon.setEnabled(true);
								test_num_icon.setText("获得验证码");
								mCountdown = 10;
							}else{
								handler.postDelayed(this, 1000);
							}
						}
					}, 1000 );
					// The listener is empty; the code reaches the user by SMS and is typed into
					// test_num before submitting.
					MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.GET_FORGET_CODE, new AbstractTaskListener() {
						@Override
						public void onFinish(Bundle data) {
						}
					}, mContext, phone);
				}
				break;
		}
	}


	
}
