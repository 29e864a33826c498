/*
 * Shows the static pop_layout_qrcode layout under a QR-code title. Every other BaseActivity hook
 * is left empty, so the screen reads no data and handles no clicks.
 */
package com.calvilix.express.activity_setting;

import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

public class Qrcode extends BaseActivity {

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.pop_layout_qrcode);
		setTitle("二 维 码");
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
