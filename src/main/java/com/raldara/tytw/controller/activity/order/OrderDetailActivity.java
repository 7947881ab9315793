/*
 * Shows one order's details and hosts its payment UI. initData takes the Order from the launching
 * intent and puts an Alipay fragment built for that order into the pay container. It then fills in
 * the event's name, time, address, price, type image and cover, and the promoter's name, phone and
 * avatar. pay(View) forwards to the fragment that initData installed, so it depends on initData
 * having run. initView must run before initData, because initData writes into the views that
 * initView binds.
 */
package com.raldara.tytw.controller.activity.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;
import com.raldara.tytw.controller.activity.order.alipay.AlipayFragment;
import com.raldara.tytw.domain.order.Order;
import com.raldara.tytw.domain.other.EventInfo;
import com.raldara.tytw.util.EventUtil;
import com.raldara.tytw.util.ImageUtil;

import java.io.Serializable;

public class OrderDetailActivity extends BaseActivity {

    TextView title, time, address, price, totalPrice;
    TextView account_name, account_phone;
    ImageView photo, account_photo, type;

    private Order order;
    /**
     * Typed as the base class so pay() works with any BasePayFragment; initData assigns the Alipay
     * one.
     */
    private BasePayFragment payFragment;

    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.activity_order_detail_layout);
    }

    @Override
    protected void initView() {
        setToolBar(R.string.order_detail_title);

        title = findViewById(R.id.title);
        time = findViewById(R.id.time);
        address = findViewById(R.id.address);
        price = findViewById(R.id.price);
        type = findViewById(R.id.type);
        photo = findViewById(R.id.photo);
        account_photo = findViewById(R.id.account_photo);
        account_name = findViewById(R.id.account_name);
        account_phone = findViewById(R.id.account_phone);
        totalPrice = findViewById(R.id.totalPrice);
    }

    @Override
    protected void initData() {
        // The order arrives serialized under the "common_key" extra, and every later line reads
        // from it.
        order = (Order) getIntent().getSerializableExtra("common_key");

        // The fragment gets the same order so it can pay for it. Because addFragmentToStack uses
        // replace(), any fragment already in pay_container is swapped out rather than stacked.
        payFragment = AlipayFragment.getInstance(order);
        addFragmentToStack(payFragment);

        EventInfo event = order.getOrderItem().getActivity();
        title.setText(event.getName());
        // These format resources go through Html.fromHtml, so their text may carry markup around
        // the inserted value. totalPrice below uses a plain format with the same item price.
        time.setText(Html.fromHtml(getString(R.string.event_time, EventUtil.parseTime(event.getStartDate()))));
        address.setText(Html.fromHtml(getString(R.string.event_address, event.getAddress())));
        price.setText(Html.fromHtml(getString(R.string.event_price, order.getItemPrice())));
        totalPrice.setText(getString(R.string.price, order.getItemPrice()));

        account_name.setText(order.getOrderItem().getActivity().getPromoter().getName());
        account_phone.setText(order.getOrderItem().getActivity().getPromoter().getPhone());

        EventUtil.parseType(type, event);

        displayImage(photo, event);
        displayUserImage(account_photo, order);
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Its public (View) signature fits an android:onClick handler; it does nothing itself beyond
     * asking the installed pay fragment to pay.
     */
    public void pay(View view){
        payFragment.pay();
    }

    /**
     * replace() removes any fragment already in pay_container before adding this one. No
     * back-stack entry is recorded, and commit() applies the change asynchronously.
     */
    private void addFragmentToStack(Fragment fragment){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.pay_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * obj must be an EventInfo. ImageUtil rewrites the cover path to ask for an image scaled to
     * the order_detail dimensions, so 300 and 200 pixels give the size string "300x200", and Glide
     * loads the result center-cropped. A missing cover or an empty path shows default_image
     * instead.
     */
    public void displayImage(ImageView imageView, Object obj){
        EventInfo eventInfo = (EventInfo) obj;

        int width = getResources().getDimensionPixelSize(R.dimen.order_detail_width);
        int height = getResources().getDimensionPixelSize(R.dimen.order_detail_height);
        if(eventInfo.getCover() != null && !TextUtils.isEmpty(eventInfo.getCover().getPath())){
            String address = ImageUtil.getScaleImageAddress(eventInfo.getCover().getPath(), width + "x" + height);
            Glide.with(mContext).load(address).centerCrop().into(imageView);
        }
        else{
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    /**
     * Same scheme for the promoter's avatar: obj must be the Order and the sizes come from the
     * event_detail dimensions. A null avatar or an empty path falls back to default_image.
     */
    public void displayUserImage(ImageView imageView, Object obj){
        Order order = (Order) obj;

        int width = getResources().getDimensionPixelSize(R.dimen.event_detail_width);
        int height = getResources().getDimensionPixelSize(R.dimen.event_detail_height);
        if(order.getOrderItem().getActivity().getPromoter().getAvatar() != null
                && !TextUtils.isEmpty(order.getOrderItem().getActivity().getPromoter().getAvatar().getPath())){
            String address = ImageUtil.getScaleImageAddress(order.getOrderItem().getActivity().getPromoter().getAvatar().getPath(), width + "x" + height);
            Glide.with(mContext).load(address).centerCrop().into(imageView);
        }
        else{
            imageView.setImageResource(R.drawable.default_image);
        }
    }
}
