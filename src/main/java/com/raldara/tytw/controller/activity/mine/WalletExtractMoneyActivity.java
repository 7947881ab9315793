/*
 * Shows the bank card passed in the BankCard extra, with its number partly masked, and takes a
 * withdrawal amount. Submit validates the amount and sends it with the card id through
 * MineTaskImpl's APPLAY_WITHDRAW task. A successful response shows a message and finishes the
 * screen. Choosing another card opens the bank selection screen and closes this one.
 */
package com.raldara.tytw.controller.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.view.HeaderView;
import com.raldara.tytw.domain.mine.BankCard;

import java.io.Serializable;

/**
 * 提现
 */
public class WalletExtractMoneyActivity extends BaseActivity {

    private TextView mBank_Name, mOpenBank_Name, mCard_Num, mPerson_Name;
    private EditText mMoney;
    private Button mSubmit;
    private BankCard mBankCard;
    private double num;
    private LinearLayout mSelect_Other_BankCard;

    @Override
    protected void createActivityImpl() {
        // mBankCard stays null if the extra is missing or of another type. initView reads it
        // directly, so this screen expects a BankCard extra.
        Serializable mSerializable = getIntent().getSerializableExtra("BankCard");
        if (mSerializable instanceof BankCard) {

            mBankCard = (BankCard) mSerializable;
        }
        setContentView(R.layout.activity_extract_money);
    }

    @Override
    protected void initView() {
        HeaderView header = new HeaderView(mContext);
        header.setHeaderTitle("提现");
        header.getBackBtn().setVisibility(View.GONE);
        header.getTitle().setVisibility(View.VISIBLE);
        header.getBackBtn().setVisibility(View.VISIBLE);
        setHeadView(header);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mBank_Name = findViewById(R.id.bank_name);
        mOpenBank_Name = findViewById(R.id.openBank_name);
        mCard_Num = findViewById(R.id.card_Num);
        mPerson_Name = findViewById(R.id.person_name);
        mMoney = findViewById(R.id.extract_money);
        mSelect_Other_BankCard = findViewById(R.id.select_Other_BankCard);
        mSelect_Other_BankCard.setOnClickListener(this);
        mBank_Name.setText(mBankCard.getBankName());
        mOpenBank_Name.setText(mBankCard.getBankName());
        String mNumber = mBankCard.getCardNumber();
        mPerson_Name.setText(mBankCard.getAccountName());
        // Masking depends on length. Over 12 characters keeps the first and last four, so 16
        // digits become 4 digits, 8 stars and 4 digits. 7 to 12 keeps three at each end, so 10
        // digits become 3 digits, 4 stars and 3 digits. 6 or fewer shows seven stars only.
        int mLength = mNumber.length();
        if (mLength > 12) {
            String head = mNumber.substring(0, 4);
            String tail = mNumber.substring(mLength - 4, mLength);
            String stars = "";
            for (int i = 0; i < mLength - 8; i++) {
                stars += "*";
            }
            mNumber = head + stars + tail;
            mCard_Num.setText(mNumber);
        } else if (mLength > 6 && mLength <= 12) {
            String head = mNumber.substring(0, 3);
            String tail = mNumber.substring(mLength - 3, mLength);
            String stars = "";
            for (int i = 0; i < mLength - 6; i++) {
                stars += "*";
            }
            mNumber = head + stars + tail;
            mCard_Num.setText(mNumber);
        }
        else
        {
            String stars = "";
            for (int i = 0; i < 7; i++) {
                stars += "*";
            }
            mCard_Num.setText(stars);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Empty or non-numeric input such as "1.2.3" shows the same prompt and sends
                // nothing. A parsed value is kept in num for applayWithdraw.
                if (mMoney.getText().toString() == null
                        || "".equals(mMoney.getText().toString())) {

                    showMsg("请输入提现金额");

                } else {
                    try {
                        num = Double.valueOf(mMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        showMsg("请输入提现金额");
                        break;
                    }
                    applayWithdraw();
                }
                break;
            case R.id.select_Other_BankCard:
                UIControl.Common.startSelectBankActivity(mContext);
                // This screen closes right after opening the selection screen, so nothing here
                // waits for a result from it.
                finish();
                break;
            default:
                break;

        }

    }

    /**
     * Sends the card id and num. Result 0 with isOK() hides the loading view, confirms and
     * finishes. Result 0 with isOK() false leaves the loading view up with no message. Any other
     * result shows the error and hides the loading view.
     */
    private void applayWithdraw() {
        setLoadingViewVisible();
        MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.APPLAY_WITHDRAW, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle resultData) {
                int result = resultData.getInt("result");
                if (result == 0) {
                    ResponseImpl responseImpl = (ResponseImpl) resultData.getSerializable("data");
                    if (responseImpl.isOK()) {
                        setLoadingViewGone();
                        showMsg("提取成功");
                        finish();
                    }
                } else {
                    showErrorMsg(resultData);
                    setLoadingViewGone();
                }
            }
        }, mContext, mBankCard.getId(), num);
    }

}
