/*
 * Its layout shows only for the moment before it finishes. Within onCreate it writes 1 under
 * Constant.isFirstUse, starts LoginActivity and closes itself.
 */
package com.calvilix.express.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvilix.express.LoginActivity;
import com.calvilix.express.R;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

/**
 * First-start screen. MainActivity sends every start here while Constant.isFirstUse is still 0.
 * This is the only writer of that key: it marks the first use as done, so later starts are routed
 * by MainActivity to home or login, then opens LoginActivity and finishes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acy_splash);
		// Written before leaving, so the next start skips this screen even if login is abandoned.
		ConfigManager.put(SplashActivity.this, Constant.isFirstUse, 1);
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
