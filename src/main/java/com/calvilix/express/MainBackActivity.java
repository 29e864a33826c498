/*
 * Restarts the background services for a logged-in user, or opens LoginActivity otherwise, then
 * finishes. Unlike MainActivity, it skips the first-use check and opens no home screen.
 */
package com.calvilix.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvilix.express.service.ProtectService;
import com.calvilix.express.utils.ConfigManager;

public class MainBackActivity extends Activity {




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

			Boolean isLogin=ConfigManager.getBoolean(MainBackActivity.this,"isLogin",false);
			if(isLogin){
				ProtectService.startServices(this);
			} else {
				//跳转到登录界面
				Intent intent=new Intent(MainBackActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			finish();
	}

	public void click(View view) {

	}

}
