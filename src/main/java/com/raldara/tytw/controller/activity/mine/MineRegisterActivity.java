/*
 * Registers a new account by phone number, verification code and password, then signs the new user
 * in. The code label checks the phone number, starts a ten-second countdown that keeps the label
 * disabled and asks the server for a code. The register label checks the password and sends the
 * REGISTER request with a User built from the form and the typed code. On success getUserInfo
 * loads the profile, stores it and opens the main screen. A link label opens the agreement page.
 */
package com.raldara.tytw.controller.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.util.UserUtil;

import org.apache.http.util.TextUtils;

/**
 * 注册
 */
public class MineRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone_num;
    private EditText test_num;
    private EditText password_num;
    private TextView test_num_icon;
    private TextView register;
    private TextView mWebView;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void initView() {
        setToolBar(R.string.register_account_title);

        mWebView = findViewById(R.id.WebView);
        mWebView.setOnClickListener(this);

        phone_num = findViewById(R.id.phone_num);
        test_num = findViewById(R.id.test_num);

        test_num_icon = findViewById(R.id.test_num_icon);

        register = findViewById(R.id.regist);

        test_num_icon.setOnClickListener(this);
        register.setOnClickListener(this);
        password_num = findViewById(R.id.password_num);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.test_num_icon:

                // A code request needs a non-empty phone of exactly 11 characters; what the
                // characters are is not checked.
                String phone = phone_num.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (phone.length() != 11) {
                        Toast.makeText(this, "手机号不正确位数", Toast.LENGTH_SHORT).show();
                    } else {
                        // The Handler is created on the UI thread inside onClick, so the countdown
                        // runnable runs there and may update the label.
                        final Handler handler = new Handler();
                        // Disabling the label blocks further clicks, so only one countdown chain
                        // changes the shared countdown field at a time.
                        test_num_icon.setEnabled(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each tick lowers countdown by one. Starting from 10, the label
                                // reads 9 down to 1 over nine seconds; on the tenth tick it
                                // reaches 0, so the label is enabled, its text reset and countdown
                                // set back to 10.
                                countdown--;
                                test_num_icon.setText(countdown + "秒后可再次获取");
                                if (countdown == 0) {
                                    test_num_icon.setEnabled(true);
                                    test_num_icon.setText("获得验证码");
                                    countdown = 10;
                                } else {
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        }, 1000);
                        // The code request goes out right after the countdown starts, and the
                        // countdown runs whatever the request returns; only a non-zero result
                        // shows an error.
                        MineTaskImpl.getInstance().execute(this,
                                TaskName.MineTaskName.GET_REGISTER_CODE, new AbstractTaskListener() {
                                    @Override
                                    public void onFinish(Bundle data) {
                                        int result = data.getInt("result");
                                        setLoadingViewGone();
                                        if (result != 0) {
                                            showErrorMsg(data);
                                        }
                                    }
                                }, mContext, phone);
                    }
                }
                break;
            case R.id.regist:
                isOK = false;
                String password = password_num.getText().toString();
                // The pattern accepts one or more ASCII letters or digits and nothing else, so
                // passwords of six or more characters that are all letters or all digits also
                // pass.
                String pattern = "^[A-Za-z0-9]+$";
                // Checks run in order: empty, shorter than six, then the pattern; the first
                // failure shows its message and nothing is sent.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (password.length() < 6) {
                        Toast.makeText(this, "密码过于简单，请输入不少于6位的密码", Toast.LENGTH_LONG).show();
                    } else {
                        if (!password.matches(pattern)) {
                            Toast.makeText(this, "密码应由字母+数字组成", Toast.LENGTH_LONG).show();
                        } else {

                            // The phone field fills both phone and name; this branch does not
                            // check its length as the code request does.
                            User user = new User();
                            user.setPhone(phone_num.getText().toString());
                            user.setName(phone_num.getText().toString());
                            user.setPassword(password_num.getText().toString());
                            setLoadingViewVisible();
                            register.setText(R.string.regist_in_text);
                            // The typed verification code is sent along with the user. On success
                            // the loading view stays up until getUserInfo's callback hides it.
                            MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.REGISTER, new AbstractTaskListener() {
                                @Override
                                public void onFinish(Bundle data) {

                                    int result = data.getInt("result");

                                    if (result == 0) {
                                        showMsg("注册成功");
                                        register.setText(R.string.regist_text);
                                        // This second setText overwrites the first, so the button
                                        // ends with the login_text label.
                                        register.setText(R.string.login_text);
                                        getUserInfo();
                                    } else {
                                        setLoadingViewGone();
                                        showErrorMsg(data);
                                        register.setText(R.string.regist_text);
                                    }
                                }
                            }, mContext, user, test_num.getText().toString());
                        }
                    }
                }
                break;
            case R.id.WebView:
                UIControl.Common.startAgreementWebViewActivity(mContext);
                break;
        }
    }

    /**
     * Seconds left before another code can be requested; it is reset to 10 each time a countdown
     * ends.
     */
    private int countdown = 10;

    /**
     * Hides the loading view first in either case. On success it stores the user through
     * UserUtil.setInstance, opens the main screen with that user and finishes; on failure it shows
     * the error and restores the register label, so the form can be sent again.
     */
    private void getUserInfo() {

        MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.GET_USER_INFO, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle data) {

                int result = data.getInt("result");
                setLoadingViewGone();
                if (result == 0) {

                    ResponseImpl baseResp = (ResponseImpl) data.getSerializable("data");

                    Object o = baseResp.getData();

                    if (o instanceof User) {

                        User user = (User) o;

                        UserUtil.setInstance(user);

                        UIControl.Common.startMainActivity(mContext, user);

                        finish();
                    }
                } else {
                    showErrorMsg(data);
                    register.setText(R.string.regist_text);

                }

            }
        }, mContext);
    }

    boolean isOK = false;


}
