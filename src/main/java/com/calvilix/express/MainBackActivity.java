package com.calvilix.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvilix.express.service.BluebindService;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.ConfigManager;

/**
 * Same as MainActivity's logged-in branch, but with no first-use check, no HomeActivity and no
 * ProtectService. It restarts the background services and closes.
 */
public class MainBackActivity extends Activity {




	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

			Boolean isLogin=ConfigManager.getBoolean(MainBackActivity.this,"isLogin",false);
			if(isLogin){
				// An empty or missing "mac" skips the bind service.
				if(!"".equals(ConfigManager.getString(MainBackActivity.this,"mac",""))){
					Intent service = new Intent(MainBackActivity.this, BluebindService.class);
					startService(service);
				}
				//检查更新
				Intent iii = new Intent(MainBackActivity.this, UpdateService.class);
				startService(iii);

				//显示定位信息的服务
				Intent i = new Intent(MainBackActivity.this, ShowLocationService.class);
				startService(i);

				//上传GPS位置服务
				Intent ii = new Intent(MainBackActivity.this, UploadService.class);
				startService(ii);
			} else {
				//跳转到登录界面
				Intent intent=new Intent(MainBackActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			// Finishes on both branches; this screen never stays visible.
			finish();
	}

	public void click(View view) {

	}

}
