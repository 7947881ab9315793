/*
 * Signs a user in with account name and password, then loads their profile. A login click checks
 * both fields, shows the loading state and sends the LOGIN request. On success the returned
 * certificate is stored, the messaging client connects when a push token is present, and
 * getUserInfo fetches the user. Once that request returns a user, the screen keeps it, sends the
 * login broadcast, opens the main screen and finishes; a failure at either step goes through
 * revertLoginState. The register and forgotten-password links only open their screens.
 */
package com.raldara.tytw.controller.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.domain.mine.User;
import com.raldara.tytw.domain.mine.UserCertificate;
import com.raldara.tytw.util.LogUtil;
import com.raldara.tytw.util.SharedPreferencesUtil;
import com.raldara.tytw.util.UserUtil;

import io.rong.imlib.RongIMClient;

/**
 * 登录
 */
public class MineLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mForget_password;
    private EditText mAccountName;
    private EditText mAccountPassword;
    private TextView mRegister;
    private Button mLoginBtn;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        setToolBar(R.string.login_title);

        mAccountName = findViewById(R.id.index_phone_input);
        mAccountPassword = findViewById(R.id.index_password_input);
        mRegister = findViewById(R.id.regist);
        mForget_password = findViewById(R.id.forget_password);

        mLoginBtn = findViewById(R.id.index_login_btn);

        mLoginBtn.setOnClickListener(this);
        mForget_password.setOnClickListener(this);
        mRegister.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        // Prefills the account field with the login name kept by SharedPreferencesUtil.
        String name = SharedPreferencesUtil.getInstance(mContext).getLoginName();

        mAccountName.setText(name);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.index_login_btn:

                Editable accountNameEditable = mAccountName.getText();

                Editable accountPasswordEditable = mAccountPassword.getText();

                // TextUtils.isEmpty treats null and zero length as empty, so a name or password
                // made only of spaces passes and is sent.
                if (TextUtils.isEmpty(accountNameEditable)) {

                    showMsg(R.string.hint_username_txt);
                } else if (TextUtils.isEmpty(accountPasswordEditable)) {

                    showMsg(R.string.hint_password_txt);
                } else {

                    // The keyboard is closed through the password field's window token before the
                    // loading view covers the form.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mAccountPassword.getWindowToken(), 0);

                    setLoadingViewVisible();
                    // The in-progress label stays until revertLoginState restores it or the screen
                    // finishes.
                    mLoginBtn.setText(R.string.login_in_txt);
                    MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.LOGIN, new AbstractTaskListener() {
                        @Override
                        public void onFinish(Bundle data) {

                            int result = data.getInt("result");

                            if (result == 0) {

                                ResponseImpl baseResp = (ResponseImpl) data.getSerializable("data");

                                Object o = baseResp.getData();

                                // The certificate is stored only when the payload has that type,
                                // yet getUserInfo below runs on any successful result.
                                if (o instanceof UserCertificate) {

                                    UserCertificate uc = (UserCertificate) o;

                                    SharedPreferencesUtil.getInstance(mContext).saveUserCertificate(uc);

                                    //push login
                                    if (!TextUtils.isEmpty(uc.getPushToken())) {
                                        // The messaging connection is skipped when there is no
                                        // push token; its outcome is only logged and does not
                                        // change the login flow.
                                        RongIMClient.connect(uc.getPushToken(), new RongIMClient.ConnectCallback() {
                                            @Override
                                            public void onSuccess(String s) {
                                                LogUtil.d(BaseActivity.class.getSimpleName(), "success:" + s);
                                            }

                                            @Override
                                            public void onError(RongIMClient.ErrorCode errorCode) {
                                                LogUtil.d(BaseActivity.class.getSimpleName(), "error:" + errorCode.getMessage());
                                            }

                                        });
                                    }

                                }

                                // The profile request starts only after login succeeds, so a
                                // failure at either step ends in revertLoginState.
                                getUserInfo();
                            } else {

                                revertLoginState(data);
                            }

                        }
                    }, mContext, accountNameEditable.toString(), accountPasswordEditable.toString());
                }
                break;
            case R.id.regist:
                UIControl.Common.startRegisterActivity(mContext);
                break;
            case R.id.forget_password:
                UIControl.Common.startForgetPasswordActivity(mContext);
                break;

        }
    }

    /**
     * Fetches the profile, keeps it through UserUtil.setInstance, sends the login broadcast
     * through broadcastManager, then opens the main screen and finishes. On success the loading
     * view is not hidden, because the activity closes.
     */
    private void getUserInfo() {

        MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.GET_USER_INFO, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle data) {

                int result = data.getInt("result");

                if (result == 0) {

                    ResponseImpl baseResp = (ResponseImpl) data.getSerializable("data");

                    Object o = baseResp.getData();

                    if (o instanceof User) {

                        User user = (User) o;

                        UserUtil.setInstance(user);

                        broadcastManager.sendBroadcast(new Intent("com.raldara.ysxy.action.login"));

                        UIControl.Common.startMainActivity(mContext);

                        finish();
                    }
                } else {

                    revertLoginState(data);
                }

            }
        }, mContext);
    }

    /**
     * error发生后状态恢复
     */
    private void revertLoginState(Bundle data) {

        // Undoes what onClick changed: the error from the same bundle is shown, the loading view
        // is hidden and the button gets its normal label back, so the user can try again.
        showErrorMsg(data);

        setLoadingViewGone();
        mLoginBtn.setText(R.string.login_txt);
    }
}
