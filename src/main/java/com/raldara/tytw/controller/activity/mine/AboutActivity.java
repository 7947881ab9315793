/*
 * Static about screen: it inflates activity_about, sets the toolbar title, and loads no data or
 * handles any input.
 */
package com.raldara.tytw.controller.activity.mine;

import com.raldara.tytw.R;
import com.raldara.tytw.controller.activity.base.BaseActivity;

public class AboutActivity extends BaseActivity{
	
	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initView() {
		setToolBar("关于");
	}

	@Override
	protected void initData() {
	
	}

}
