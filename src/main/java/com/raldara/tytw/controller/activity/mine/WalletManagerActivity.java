/*
 * Shows a wallet screen in which a ViewPager of four WalletCategoryFragment pages, built with
 * indices 0 to 3, sits under four tab buttons and a thin indicator line that slides under the
 * active tab. Tab clicks and page swipes both end in onPageSelected, which marks the single
 * selected tab, animates the line from lastIndex to the new position and stores the new index. The
 * line's size and the shared width field come from a one-time layout listener on the tab row.
 * Account totals load asynchronously through MineTaskImpl and are written into the header text
 * views on success.
 */
package com.raldara.tytw.controller.activity.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldara.tytw.R;
import com.raldara.tytw.api.service.ResponseImpl;
import com.raldara.tytw.api.task.AbstractTaskListener;
import com.raldara.tytw.api.task.TaskName;
import com.raldara.tytw.api.task.impl.MineTaskImpl;
import com.raldara.tytw.controller.UIControl;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.adapter.MainFragmentPagerAdapter;
import com.raldara.tytw.controller.fragment.WalletCategoryFragment;
import com.raldara.tytw.domain.mine.MoneyManager;

import java.util.ArrayList;

public class WalletManagerActivity extends BaseActivity implements View.OnClickListener{

    private TextView mMoney_detail;
    private TextView mGet_money;

    private LinearLayout mWidth_size;
    private View mLine;

    private ViewPager mViewPager;
    private RadioButton mAll;
    private RadioButton mIncome;
    private RadioButton mPay;
    private RadioButton mTake_out;

    private TextView mRight_Btn;
    private TextView mTotal_account;     //总额


    /**
     * Full pixel width of the tab row, set once after the first layout pass; it stays 0 before
     * that, so any line animation run earlier moves by 0.
     */
    private int width;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_wallet_manager);
    }

    @Override
    protected void initView() {

        setToolBar(R.string.account_manger);

        mAccount= findViewById(R.id.account);
        mHoldSum= findViewById(R.id.holdSum);
        mAvailableSum=findViewById(R.id.available_sum);

        mLine=findViewById(R.id.index_line);
        mWidth_size=findViewById(R.id.width);

        // This only registers a listener; the line is sized later, once the row has been laid out
        // and has a real width.
        setLineView(mLine, mWidth_size);

        mViewPager= findViewById(R.id.viewPager);
        // Page 0 matches the starting lastIndex of 0 and the All tab that is marked selected just
        // below.
        mViewPager.setCurrentItem(0);

        mAll = findViewById(R.id.all_information);
        mAll.setSelected(true);

        mIncome = findViewById(R.id.income);

        mPay = findViewById(R.id.pay);

        mTake_out = findViewById(R.id.take_out);

        // Each listener carries its tab's page index, and these indices must match the order in
        // which the fragments are added to fragmentList.
        mAll.setOnClickListener(new MyClickListener(0));
        mIncome.setOnClickListener(new MyClickListener(1));
        mPay.setOnClickListener(new MyClickListener(2));
        mTake_out.setOnClickListener(new MyClickListener(3));

        setViewPagerOnPageChangeListener(mViewPager);

        ArrayList<Fragment> fragmentList=new ArrayList<>();
        // The int passed to getInstance is the same 0 to 3 position that the tabs and
        // onPageSelected use.
        Fragment mAllFragment= WalletCategoryFragment.getInstance(0);
        Fragment mIncomeFragment= WalletCategoryFragment.getInstance(1);
        Fragment mPayFragment= WalletCategoryFragment.getInstance(2);
        Fragment mTakeFragment= WalletCategoryFragment.getInstance(3);

        fragmentList.add(mAllFragment);
        fragmentList.add(mIncomeFragment);
        fragmentList.add(mPayFragment);
        fragmentList.add(mTakeFragment);

        MainFragmentPagerAdapter mAdapter=new MainFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        mViewPager.setAdapter(mAdapter);
        // Keeps one neighbouring page on each side retained beyond the visible one.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base result is ignored, and this method reports every item as handled by returning
        // true.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()){
            case R.id.checkout_money:
                // Opens the bank selection screen; any other item falls through to the return
                // below.
                UIControl.Common.startSelectBankActivity(mContext);
                break;
        }

        return true;
    }

    /**
     * 对viewpager添加OnPageChangeListener
     */
    private void setViewPagerOnPageChangeListener(ViewPager mViewPager) {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each case clears the other three tabs so that exactly one stays selected, then
                // animates the line and records the index; positions outside 0 to 3 change
                // nothing.
                switch (position){
                    case 0 :
                        mAll.setSelected(true);
                        mIncome.setSelected(false);
                        mPay.setSelected(false);
                        mTake_out.setSelected(false);

                        // Slides from the tab under lastIndex to the new one. Integer division
                        // truncates: width 1080 gives 270 px per tab, so going from tab 1 to tab 3
                        // moves 270 to 810. fillAfter keeps the line drawn at the end spot,
                        // because the view itself never moves.
                        TranslateAnimation ta0=new TranslateAnimation(lastIndex*(width/4),width/4*0,0,0);
                        ta0.setDuration(300);
                        ta0.setFillAfter(true);
                        mLine.startAnimation(ta0);
                        lastIndex=0;
                        break;
                    case 1 :
                        mAll.setSelected(false);
                        mIncome.setSelected(true);
                        mPay.setSelected(false);
                        mTake_out.setSelected(false);

                        TranslateAnimation ta1=new TranslateAnimation(lastIndex*(width/4),width/4*1,0,0);
                        ta1.setDuration(300);
                        ta1.setFillAfter(true);
                        mLine.startAnimation(ta1);
                        lastIndex=1;
                        break;
                    case 2 :
                        mAll.setSelected(false);
                        mIncome.setSelected(false);
                        mPay.setSelected(true);
                        mTake_out.setSelected(false);
                        TranslateAnimation ta2=new TranslateAnimation(lastIndex*(width/4),width/4*2,0,0);
                        ta2.setDuration(300);
                        ta2.setFillAfter(true);
                        mLine.startAnimation(ta2);
                        lastIndex=2;
                        break;
                    case 3 :
                        mAll.setSelected(false);
                        mIncome.setSelected(false);
                        mPay.setSelected(false);
                        mTake_out.setSelected(true);
                        TranslateAnimation ta3=new TranslateAnimation(lastIndex*(width/4),width/4*3,0,0);
                        ta3.setDuration(300);
                        ta3.setFillAfter(true);
                        mLine.startAnimation(ta3);
                        lastIndex=3;
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 动态设置线的大小
     */
    private void setLineView(final View mLine, final LinearLayout mWidth_size) {

        ViewTreeObserver vto=mWidth_size.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so the line is sized only on the first layout
                // pass, not on every later one.
                mWidth_size.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The line is one quarter of the row wide and 2 px high, so a 1080 px row gives a
                // 270 x 2 line, one tab wide.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(mWidth_size.getWidth()/4,2);
                // Stored for the animation offsets computed in onPageSelected and MyClickListener.
                width =mWidth_size.getWidth();
                mLine.setLayoutParams(params);
            }
        });
    }

    /**
     * 实现点击viewpager与线的点击联动
     */
    class MyClickListener implements View.OnClickListener{
        private int index;
        public MyClickListener(int index){
            this.index=index;
        }
        @Override
        public void onClick(View view) {
            // lastIndex is not updated here. setCurrentItem fires onPageSelected when the page
            // actually changes, and that updates it.
            TranslateAnimation ta=new TranslateAnimation(lastIndex*(width/4),index*(width/4),0,0);
            ta.setDuration(300);
            ta.setFillAfter(true);
            mLine.startAnimation(ta);

            mViewPager.setCurrentItem(index);
        }
    }


    /**
     * Tab index the line was last animated to. It starts at 0 for the first page and is updated
     * only in onPageSelected.
     */
    private int lastIndex=0;


    @Override
    protected void initData() {
        getAccountInfo();
    }

    private void getAccountInfo() {
        // Runs the account request. onFinish treats result 0 as success and otherwise hands the
        // bundle to showErrorMsg.
        MineTaskImpl.getInstance().execute(mContext, TaskName.MineTaskName.GET_ACCOUNT_INFO, new AbstractTaskListener() {
            @Override
            public void onFinish(Bundle bundle) {
                int result = bundle.getInt("result");
                if (result == 0) {
                    ResponseImpl baseResp = (ResponseImpl) bundle.getSerializable("data");//拿到强转过来的BaseResp 对象
                    Object object = baseResp.getData();
                    // Any other payload type leaves the header unchanged and shows no error
                    // message.
                    if (object instanceof MoneyManager) {
                        // Kept in a field as well as displayed.
                        moneyManager = (MoneyManager) object;
                        showView(moneyManager);
                    }
                } else {
                    showErrorMsg(bundle);
                }
            }
        }, mContext, 0, 0, 20);
    }

    private void showView(MoneyManager moneyManager) {
        // The total gets a ￥ prefix, and concatenation turns the balance into text so setText
        // receives a string rather than a number.
        mAccount.setText("￥"+moneyManager.getTotal());
        mAvailableSum.setText(moneyManager.getBalance()+"");
    }

    private MoneyManager moneyManager=null;

    private TextView mAccount;      //账户余额
    private TextView mHoldSum;       //冻结金额
    private TextView mAmount_freeze;        //人工处理冻结金额
    private TextView mBanlance;        //余额
    private TextView mAvailableSum;    //可用额度
    @Override
    public void onClick(View view) {

    }
}
