/*
 * Polls the server on a Handler loop and keeps the last server update time in shared preferences.
 * onStartCommand sets three alarms from the configured times, reloads the interval and lasttime,
 * and posts one LOAD message. LOAD runs UpdateTask when a network is present, or tries again in 60
 * s if not. The task's onPostExecute stores the returned time and schedules the next LOAD after
 * the configured gap. Message 234 opens the penalty alarm screen, and the handler is also passed
 * to the Taskpaser used for the request.
 */
package com.calvilix.express.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.calvilix.express.R;
import com.calvilix.express.activity.PenaltyAlarmActivity;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.Taskpaser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;

import java.util.HashMap;

/**
 * 检测客户信息是否需要更新
 */
public class UpdateService extends Service {

	private static final int LOAD = 1;
	private Long lasttime;
	private String alarmTwo;
	private String alarm_one;
	private static final int length_no_network=60*1000;
	/**
	 * Static, so the gap read in onStartCommand stays the same for every instance. It is in
	 * milliseconds, with a default of 120 s.
	 */
	private static long length = 120 * 1000;
	private Context context;
	private SharedPreferences sharedPreferences;
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD:
				if (NetUtil.hasNetwork(context)) {
					if (lasttime == null) {
						// Uses the stored time only when no time has been set in memory yet, so a
						// fresher in-memory value is never overwritten.
						lasttime = sharedPreferences.getLong("lasttime", 0);
					}
					new UpdateTask().execute();
				} else {
					mhandler.sendEmptyMessageDelayed(LOAD, length_no_network);
				}
				break;

			case 234:
				CommonUtil.showToast(context, "获取服务器罚款信息");
				Intent i=new Intent(UpdateService.this,PenaltyAlarmActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
				break;
			default:
				break;
			}

		}
	};
	private boolean vibrate = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		alarm_one=ConfigManager.getString(this, "one","0000-00-00 13：30：00");
		alarmTwo=ConfigManager.getString(this, "two","0000-00-00 19：30：00");
		// Characters 11–16 of the default "0000-00-00 13：30：00" are "13：30". Splitting on the
		// full-width colon gives hour 13 and minute 30.
		String[] one = alarm_one.substring(11, 16).split("：");
		String[] two = alarmTwo.substring(11, 16).split("：");
		CommonUtil.setAlam(Integer.parseInt(one[0]), Integer.parseInt(one[1]), context,111);
		CommonUtil.setAlam(Integer.parseInt(two[0]), Integer.parseInt(two[1]), context,222);
		CommonUtil.setAlamMessage(21, 0, context,333);
		if (sharedPreferences == null) {
			// context is assigned in onCreate, which runs before onStartCommand, so it is not null
			// here.
			sharedPreferences = context.getSharedPreferences(Constant.SP_NAME, Context.MODE_PRIVATE);
		}
		length = ConfigManager.getInt(context, "gap", 120*1000);
		lasttime = sharedPreferences.getLong("lasttime", 0);
		// Clearing pending LOADs before posting keeps a restart from running two polling chains at
		// once.
		mhandler.removeMessages(LOAD);
		mhandler.sendEmptyMessage(LOAD);
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		context = getApplicationContext();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtil.e("停止更新 信息");
		mhandler.removeMessages(LOAD);
		super.onDestroy();
	}

	class UpdateTask extends AsyncTask<Void, Void, Integer> {
		private Long updateTime;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... param) {
			try {
				if (NetUtil.hasNetwork(context)) {
					String phone = ConfigManager.getString(context, "userName", "");
					String token = ConfigManager.getString(context, "tokey", "");
					// Returns early when no user name is stored, so updateTime stays null and
					// onPostExecute schedules a retry in 60 s.
					if ("".equals(phone.trim()) || "".equals(phone.trim())) {
						return null;
					}
					RequestVo reqVo = new RequestVo();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("EMPLOYEE_CODE", phone);// 员工代码
					map.put("UPDATE_DATE", ""+String.valueOf(lasttime)); //上次更新时间
					map.put("TOKEN", token);
					reqVo.context = context;
					reqVo.requestUrl = "http://appone.example:8080/app/app_address.php";
					reqVo.jsonParser = new Taskpaser(context,mhandler);
					reqVo.requestDataMap = map;
					// The cast Long from the post is the new server update time. Any exception is
					// swallowed, which leaves updateTime null.
					updateTime = (Long) NetUtil.post(reqVo, 15 * 1000);
					return 1;
				}
			} catch (Exception e) {

			}
			return null;

		}
		@Override
		protected void onPostExecute(Integer result) {
			// The decision depends on updateTime, not on the Integer result, so a post that
			// returned null also falls to the 60 s retry.
			if (updateTime != null) {
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putLong("lasttime", updateTime);
				lasttime = updateTime;
				edit.commit();
				mhandler.removeMessages(LOAD);
				mhandler.sendEmptyMessageDelayed(LOAD, length);
			} else {
				mhandler.sendEmptyMessageDelayed(LOAD, length_no_network);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 提示音播放结束后再连续播放几次。
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			for (int i = 0; i < 7; i++) {
				mediaPlayer.start();
			}
		}
	};

	private MediaPlayer mediaPlayer;

	private void playBeepSoundAndVibrate() {
		mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		mediaPlayer.setOnCompletionListener(beepListener);
		mediaPlayer.start();
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}
}
