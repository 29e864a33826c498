/*
 * Shows a static help-diagram layout titled 使 用 帮 助; every other BaseActivity hook is empty
 * because the page binds no views and handles no clicks.
 */
package com.calvilix.express.activity_setting;

import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

/**
 * 页面示意图
 *
 */
public class ShowIcon extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting_show_icon);
		setTitle("使 用 帮 助");
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void onClickEvent(View view) {

	}

}
