/*
 * Returns START_STICKY so the system recreates it after the process dies. Only such a restart,
 * with its null Intent, makes it start the other services again, and only while the isLogin flag
 * is set.
 */
package com.calvilix.express.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calvilix.express.utils.ConfigManager;

/**
 * Keep-alive companion of the app's background services. MainActivity and LoginActivity start it
 * after BluebindService, UpdateService, ShowLocationService and UploadService; SettingAcy stops it
 * with them when the user logs out. The system restarts it when the process is killed (a sticky
 * restart hands onStartCommand a null Intent); it then starts those services again for a
 * logged-in user (startServices, which MainBackActivity also uses).
 */
public class ProtectService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it runs only as a started service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start from a screen carries an Intent, so it never triggers a second round of service
		// starts.
		if (intent == null && ConfigManager.getBoolean(this, "isLogin", false)) {
			startServices(this);
		}
		return START_STICKY;
	}

	/** A logged-in user's background services, as MainBackActivity restarts them. */
	public static void startServices(Context context) {
		// An empty or missing "mac" skips the bind service.
		if (!"".equals(ConfigManager.getString(context, "mac", ""))) {
			context.startService(new Intent(context, BluebindService.class));
		}
		//检查更新
		context.startService(new Intent(context, UpdateService.class));
		//显示定位信息的服务
		context.startService(new Intent(context, ShowLocationService.class));
		//上传GPS位置服务
		context.startService(new Intent(context, UploadService.class));
	}

}
