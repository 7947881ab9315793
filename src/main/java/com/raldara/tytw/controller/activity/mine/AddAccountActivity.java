/*
 * Screen for adding a payout account of one of two kinds: a bank card or an Alipay account.
 * Tapping a selector sets the shared type field (1 = bank, 2 = Alipay) and swaps which input block
 * and check icon are visible. The send button starts a resend countdown and sends the login phone
 * through a MineTask request. The save menu item shows the loading view and calls
 * getBankCardDetail, which validates the fields for the current type, fills mBankCard and hands it
 * to addBankCard. On a zero result the screen returns RESULT_OK to its caller and finishes.
 */
package com.raldara.tytw.controller.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.material.widget.EditText;
import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.domain.mine.BankCard;
import com.raldara.tytw.util.UserUtil;

import org.apache.http.util.TextUtils;

public class AddAccountActivity extends BaseActivity {
	private LinearLayout mSelect_bank;
	private LinearLayout mSelect_alipay;
	private LinearLayout mBank_content;
	private LinearLayout mAlipay_content;
	private TextView mSend_msg;

	private ImageView mBank_icon;
	private ImageView mAlipay_icon;

	private EditText mCard_num;
	private EditText mSecurity_num;
	private EditText mAlipay_name;
	private EditText mAlipay_num;

	private EditText mAccount_name;
	private EditText mPerson_name;

	/**
	 * Seconds left before the SMS button can be pressed again; the countdown runnable decrements
	 * it and puts it back to 60 when it reaches 0.
	 */
	private int mCountdown = 60;

	/**
	 * One instance reused across save attempts; every attempt overwrites each field before it is
	 * sent.
	 */
	private BankCard mBankCard = new BankCard();

	/**
	 * Starts at 1, so the bank-card form is the one validated if the user saves without tapping a
	 * selector.
	 */
	private int type = 1;

	private TextView mRight_Btn;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_add_account);

	}

	@Override
	protected void initView() {
		setToolBar(R.string.add_account);
		mSelect_bank = findViewById(R.id.select_bank);
		mSelect_bank.setOnClickListener(this);
		mSelect_alipay = findViewById(R.id.select_alipay);
		mSelect_alipay.setOnClickListener(this);

		mBank_content = findViewById(R.id.bank_content);
		mAlipay_content = findViewById(R.id.alipay_content);

		mBank_icon = findViewById(R.id.bank_icon);
		mAlipay_icon = findViewById(R.id.alipay_icon);
		mSend_msg = findViewById(R.id.send_msg);
		mSend_msg.setOnClickListener(this);

		mAlipay_name = findViewById(R.id.alipay_name);
		mAlipay_num = findViewById(R.id.alipay_num);

		mAccount_name = findViewById(R.id.account_name);
		mPerson_name = findViewById(R.id.person_name);

		mCard_num = findViewById(R.id.card_num);
		mSecurity_num = findViewById(R.id.security_num);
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
			// The loading view is shown before validation runs; getBankCardDetail hides it on bad
			// input, and addBankCard's listener hides it once the response arrives.
			setLoadingViewVisible();
			getBankCardDetail();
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
		switch (v.getId()) {
		case R.id.select_bank:// 选择银行卡
			type = 1;
			mAlipay_icon.setVisibility(View.GONE);
			mBank_icon.setVisibility(View.VISIBLE);
			mBank_content.setVisibility(View.VISIBLE);
			mAlipay_content.setVisibility(View.GONE);
			break;
		case R.id.select_alipay:// 选择支付宝
			type = 2;
			mAlipay_icon.setVisibility(View.VISIBLE);
			mBank_icon.setVisibility(View.GONE);
			mBank_content.setVisibility(View.GONE);
			mAlipay_content.setVisibility(View.VISIBLE);
			break;
		case R.id.send_msg:// 发送短信
			// The phone comes from the logged-in user, not from an input field, and must be
			// exactly 11 characters to go on.
			String phone = UserUtil.getCurrentUser().getLoginName().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			} else if (phone.length() != 11) {
				Toast.makeText(this, "手机号不正确位数", Toast.LENGTH_SHORT).show();
			} else {
				// Trace: after 1 s the runnable turns 60 into 59 and shows it, then reposts itself
				// every second; on the 60th tick the value hits 0, the button is re-enabled and
				// relabelled, and the counter goes back to 60.
				final Handler handler = new Handler();
				// Disabled so that a second tap cannot start another countdown or request while
				// one is running.
				mSend_msg.setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mCountdown--;
						mSend_msg.setText(mCountdown + "秒后可再次获取");
						if (mCountdown == 0) {
							mSend_msg.setEnabled(true);
							mSend_msg.setText("重新发送验证码");
							mCountdown = 60;
						} else {
							handler.postDelayed(this, 1000);
						}
					}
				}, 1000);

				// The response is ignored; the user types the received code into mSecurity_num,
				// and it is sent later with the account data.
				MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.BIND_BANK_CARD, new AbstractTaskListener() {
					@Override
					public void onFinish(Bundle data) {

					}
				}, mContext, phone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取填写的数据
	 */
	private void getBankCardDetail() {
		// Only the bank card number has a length rule (at least 12 characters); the other fields
		// must not be empty.
		if (type == 1) {
			if (TextUtils.isEmpty(mAccount_name.getText()) || TextUtils.isEmpty(mPerson_name.getText()) || TextUtils.isEmpty(mSecurity_num.getText())
					|| mCard_num.getText().length() < 12) {
				// On any failed rule the loading view is hidden and no request is made.
				showMsg("请填入正确的格式数据");
				setLoadingViewGone();
				return;
			}
		} else {
			// The Alipay branch does not check mAccount_name, yet the bank name is still copied
			// from it below, so it may be sent empty.
			if (TextUtils.isEmpty(mAlipay_num.getText()) || TextUtils.isEmpty(mAlipay_name.getText()) || TextUtils.isEmpty(mSecurity_num.getText())) {
				showMsg("请填入正确的格式数据");
				setLoadingViewGone();
				return;
			}

		}

		/**
		 * 充值账号：给用户充值的账号，当type为1，则为银行卡号 当type为2，则为支付宝账号
		 */
		if (type == 1) {
			mBankCard.setCardNumber(mCard_num.getText().toString());
		} else {
			mBankCard.setCardNumber(mAlipay_num.getText().toString());
		}

		/**
		 * 充值名字（充值流水相关内容）：当充值方式为银行卡的时候，为持卡人姓名 当充值方式为支付宝的时候，为支付宝姓名
		 */
		if (type == 1) {
			mBankCard.setAccountName(mPerson_name.getText().toString());
		} else {
			mBankCard.setAccountName(mAlipay_name.getText().toString());
		}
		/**
		 * 银行卡名称
		 */
		mBankCard.setBankName(mAccount_name.getText().toString());

		/**
		 * 手机号码
		 */
		mBankCard.setPhone(UserUtil.getCurrentUser().getLoginName());

		/**
		 * 短信验证码
		 */
		mBankCard.setCapcha(mSecurity_num.getText().toString());

		/**
		 * 身份证
		 */
		mBankCard.setIdentityNumber("000000190001010000");

		/**
		 * 充值方式：1，银行卡，2，支付宝
		 */
		mBankCard.setType(type);

		// Reached only when validation passed, so mBankCard is fully filled when the request
		// starts.
		addBankCard();

	}

	/**
	 * 绑定银行卡
	 */
	private void addBankCard() {

		// A result of 0 is treated as success; any other value goes to showErrorMsg with the
		// response bundle. The intent passed to setResult carries no extras, so the caller learns
		// only that an account was added.
		MineTaskImpl.getInstance().execute(this, TaskName.MineTaskName.ADD_BANK_CARD, new AbstractTaskListener() {
			@Override
			public void onFinish(Bundle data) {
				int result = data.getInt("result");
				if (result == 0) {
					setLoadingViewGone();
					showMsg("添加账号成功");
					Intent intent = new Intent(mContext, WalletSelectBankActivity.class);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					setLoadingViewGone();
					showErrorMsg(data);
				}
			}
		}, mContext, mBankCard);
	}
}
