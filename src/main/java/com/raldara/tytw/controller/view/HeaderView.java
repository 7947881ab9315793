/*
 * Title bar that inflates view_header and exposes its back button, title, logo, tip text, more
 * button and a right-side slot. The back button finishes the hosting Activity, so the view must be
 * created with an Activity context. Setting a title hides the logo and shows the title text, and
 * the right slot holds at most one custom view at a time.
 */
package com.raldara.tytw.controller.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldara.tytw.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener {

	public ImageView mBack;
	private TextView mTitle;
	private TextView mHeaderTipBtn;
	private View mLogoImage;
	private TextView mTip;
	private View mMore;
	private RelativeLayout mHeaderRightLayout;
	private View mTitleContainer;
	/**
	 * Kept for the back-button click, which casts it to Activity.
	 */
	private Context mContext;

	public HeaderView(Context _context) {
		super(_context);
		getUI(_context);
	}

	public HeaderView(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		getUI(_context);
	}

	public HeaderView(Context _context, AttributeSet attrs, int defStyle) {
		super(_context, attrs, defStyle);
		getUI(_context);
	}

	private void getUI(Context _context) {
		mContext = _context;
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_header, this, true);
		mTitle = findViewById(R.id.headerTitle);
		mTitleContainer = findViewById(R.id.headerTitleContainer);
		mHeaderRightLayout = findViewById(R.id.headerRightLayout);
		mLogoImage = findViewById(R.id.logoImage);

		mMore = findViewById(R.id.headerMore);
		// This listener only handles the back button, so a caller that needs the more button sets
		// its own listener through getMoreBtn, which replaces this one.
		mMore.setOnClickListener(this);

		mBack = findViewById(R.id.headerBack);
		mBack.setOnClickListener(this);

		mTip = findViewById(R.id.headerTip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast throws ClassCastException if the view was created with a context that is not an
		// Activity.
		case R.id.headerBack:
			((Activity) mContext).finish();
			break;
		default:
			break;
		}
	}

	public View getMoreBtn() {
		return mMore;
	}

	public View getTitle() {
		return mTitle;
	}

	public View getTitleContainer() {
		return mTitleContainer;
	}

	public View getBackBtn() {
		return mBack;
	}

	public void setBackBtnResource(int _resId) {
		mBack.setImageResource(_resId);
	}

	public View getTipBtn() {
		return mTip;
	}

	public View getLogoImage() {
		return mLogoImage;
	}

	/**
	 * Unlike the resource-id overload, this one leaves the tip's visibility unchanged.
	 */
	public void setTipViewTitle(String _title) {
		mTip.setText(_title);
	}

	public void setTipViewTitle(int _titleId) {
		mTip.setText(_titleId);
		mTip.setVisibility(View.VISIBLE);
	}

	//添加头右边自定义View
	public void addHeaderRightView(View _view) {
		// Clearing first keeps the slot to a single view, so a second call replaces the first
		// view.
		mHeaderRightLayout.removeAllViews();
		mHeaderRightLayout.addView(_view);
	}

	//删除头右边布局
	public void removeHeaderRightView() {
		mHeaderRightLayout.removeAllViews();
	}


	/**
	 * Unlike the resource-id overload, this also makes the tip visible.
	 */
	public void setHeaderTitle(String _title) {
		mLogoImage.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(_title);
		mTip.setVisibility(View.VISIBLE);
	}

	public void setHeaderTitle(int _titleId) {
		mLogoImage.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(_titleId);
	}
}
