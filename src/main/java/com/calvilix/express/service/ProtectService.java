package com.calvilix.express.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvilix.express.utils.ConfigManager;

/**
 * Keep-alive companion of the app's background services. MainActivity and LoginActivity start it
 * after BluebindService, UpdateService, ShowLocationService and UploadService; SettingAcy stops it
 * with them when the user logs out. The system restarts it when the process is killed (a sticky
 * restart hands onStartCommand a null Intent); it then starts those services again for a
 * logged-in user, as MainBackActivity does.
 */
public class ProtectService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null && ConfigManager.getBoolean(this, "isLogin", false)) {
			if (!"".equals(ConfigManager.getString(this, "mac", ""))) {
				startService(new Intent(this, BluebindService.class));
			}
			startService(new Intent(this, UpdateService.class));
			startService(new Intent(this, ShowLocationService.class));
			startService(new Intent(this, UploadService.class));
		}
		return START_STICKY;
	}

}
