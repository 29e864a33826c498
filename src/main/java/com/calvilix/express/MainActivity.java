/*
 * Routes each launch to the right screen and then finishes itself. A stored isFirstUse of 0 sends
 * the user to SplashActivity. Otherwise a stored isLogin flag chooses between LoginActivity and
 * the logged-in path, which starts the background services and HomeActivity.
 */
package com.calvilix.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvilix.express.service.BluebindService;
import com.calvilix.express.service.ProtectService;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.splash.SplashActivity;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity {




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//友盟
		MobclickAgent.setDebugMode(true);

		// Defaults to 0 when the value has never been stored, so a fresh install goes to the
		// splash screen.
		int isFirstUse=ConfigManager.getInt(MainActivity.this, Constant.isFirstUse, 0);

		if(isFirstUse==0){
			Intent i=new Intent(MainActivity.this,SplashActivity.class);
			startActivity(i);
		}else {

			Boolean isLogin=ConfigManager.getBoolean(MainActivity.this,"isLogin",false);
			if(isLogin){
				// BluebindService starts only when a non-empty "mac" value has been saved.
				if(!"".equals(ConfigManager.getString(MainActivity.this,"mac",""))){
					Intent service = new Intent(MainActivity.this, BluebindService.class);
					startService(service);
				}
				//检查更新
				Intent iii = new Intent(MainActivity.this, UpdateService.class);
				startService(iii);

				//显示定位信息的服务
				Intent i = new Intent(MainActivity.this, ShowLocationService.class);
				startService(i);

				//上传GPS位置服务
				Intent ii = new Intent(MainActivity.this, UploadService.class);
				startService(ii);

				//跳转到首页
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);

				//启动保护服务
				Intent pro = new Intent(MainActivity.this, ProtectService.class);
				startService(pro);
				// The floating quick menu; SettingAcy's exit stops it with the other services.
				startService(new Intent(MainActivity.this, MyService.class));

			} else {
				//跳转到登录界面
				Intent intent=new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}

		}
		// finish runs on every branch, so this routing activity does not stay in the back stack
		// and pressing back from the started screen does not return here.
		finish();
	}

	public void click(View view) {

	}

}
