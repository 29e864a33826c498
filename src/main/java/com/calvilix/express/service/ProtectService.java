package com.calvilix.express.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keep-alive companion of the app's background services. MainActivity and LoginActivity start it
 * after BluebindService, UpdateService, ShowLocationService and UploadService; SettingAcy stops it
 * with them when the user logs out. It does no work of its own: it asks the system to restart it
 * when the process is killed, which keeps the app's process, and so the other services, running.
 */
public class ProtectService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

}
