/*
 * Stateless static helpers; calls share nothing but the system services they fetch. The time
 * helpers format the current moment with SimpleDateFormat in the default locale and time zone.
 * getDateSecondsTwo reads back the form that getCurrentTimeTwo writes. setAlam, setAlamMessage and
 * CancleAlarm all build their PendingIntent through getAlarmIntent, so an alarm is known only by
 * its request code.
 */
package com.calvilix.express.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvilix.express.activity.PenaltyAlarmActivity;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers shared by the screens and services: toasts, dialogs, time texts and alarms.
 */
public class CommonUtil {
	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * duration 0 is short, 1 is long. Safe to call from any thread: off the main thread the toast
	 * is posted to it.
	 */
	public static void showToast(final Context context, final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
		} else {
			// A new Handler on the main looper is made per call, and the toast shows once the main
			// thread runs the post.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, duration).show();
				}
			});
		}
	}

	public static ZProgressDialog createProgressDialog(Context context, String msg) {
		return new ZProgressDialog(context, msg);
	}

	public static boolean hasNetwork(Context context) {
		return NetUtil.hasNetwork(context);
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 becomes 255 and prints as
				// ff. Every byte gives exactly two characters, which makes 32 for the 16-byte
				// digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The checked exceptions here would come from a missing MD5 algorithm or UTF-8
			// charset, which every Java platform must provide. They are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Text for a return code of the video platform SDK.
	 */
	public static String getWarnPrompt(int code) {
		switch (code) {
		case 0:
			return "操作成功";
		case 1008:
			return "未登录视频平台或登录已失效，请重新登录";
		default:
			// Any other code is shown with its number inside the text.
			return "视频平台返回错误（错误码：" + code + "），请检查网络后重试";
		}
	}

	/* ---------- time ---------- */

	/**
	 * Now as yyyyMMddHHmm, the scan time written into the upload files.
	 */
	public static String getCurrentTime() {
		return getNowTime("yyyyMMddHHmm");
	}

	/**
	 * Now as yyyy-MM-dd HH:mm:ss, the form getDateSecondsTwo reads.
	 */
	public static String getCurrentTimeTwo() {
		return getNowTime("yyyy-MM-dd HH:mm:ss");
	}

	public static String getCurrentTimeAsChina() {
		return getNowTime("yyyy年MM月dd日 HH:mm:ss");
	}

	/**
	 * Today as "yyyy-MM-dd " with a trailing space, ready for a time to be appended.
	 */
	public static String getYearMouthDayTime() {
		return getNowTime("yyyy-MM-dd ");
	}

	/**
	 * This month as yyyy-MM.
	 */
	public static String getMouthTime() {
		return getNowTime("yyyy-MM");
	}

	public static String getNowTime(String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. In
		// the patterns MM is the month and mm the minute.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static int getHourTime() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinutesTime() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	/**
	 * Milliseconds of a yyyy-MM-dd HH:mm:ss text, or 0 when it cannot be read.
	 */
	public static long getDateSecondsTwo(String date) {
		try {
			// parse reads from the start of the text and ignores extra trailing characters. Text
			// that does not begin in this pattern gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/* ---------- alarms ---------- */

	/**
	 * Opens PenaltyAlarmActivity at hour:minute, today or, when that time has passed, tomorrow.
	 * The request code identifies the alarm: setting it again replaces it, CancleAlarm removes it.
	 */
	public static void setAlam(int hour, int minute, Context context, int requestCode) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Example: called at 18:30 with 9:00, today's 9:00 has passed, so the alarm is set for
		// 9:00 tomorrow; with 20:00 it stays today. Seconds and milliseconds are zeroed first, so
		// only hour and minute decide.
		if (c.getTimeInMillis() < System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// set fires once, so another day needs another call. From API 19 the system may deliver
		// such an alarm late.
		alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
				getAlarmIntent(context, requestCode));
	}

	/**
	 * The daily message reminder; the same kind of alarm as setAlam.
	 */
	public static void setAlamMessage(int hour, int minute, Context context, int requestCode) {
		setAlam(hour, minute, context, requestCode);
	}

	public static void CancleAlarm(Context context, int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// cancel finds the alarm by an equal PendingIntent, meaning the same request code and the
		// same target activity.
		alarmManager.cancel(getAlarmIntent(context, requestCode));
	}

	/**
	 * Same target and flags as the alarms of PenaltySetAcy, so both find each other's alarms.
	 */
	private static PendingIntent getAlarmIntent(Context context, int requestCode) {
		Intent intent = new Intent(context, PenaltyAlarmActivity.class);
		// Flags 0 reuse an existing PendingIntent with this request code, which is what lets
		// cancel and a repeated set find the earlier alarm.
		return PendingIntent.getActivity(context, requestCode, intent, 0);
	}

	/* ---------- screens ---------- */

	/**
	 * Hides the soft keyboard: that of the screen when given one, otherwise the one in use.
	 */
	public static void closeBoard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// An Activity's window token is used directly. Other contexts can only toggle, and only
		// when an input method is active.
		if (context instanceof Activity) {
			imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView()
					.getWindowToken(), 0);
		} else if (imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// ACTION_DIAL only opens the dialer: no call is placed and no call permission is needed.
		context.startActivity(intent);
	}

	/**
	 * Key listener that accepts digits only.
	 */
	public static KeyListener getNumberKeyLstener() {
		return new NumberKeyListener() {
			@Override
			public int getInputType() {
				// Reports a number input type so soft keyboards show their digit layout.
				return InputType.TYPE_CLASS_NUMBER;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
			}
		};
	}

	/**
	 * A notice with one OK button. Outside a screen (for example with the Application) it is
	 * shown as an overlay window.
	 */
	public static void showInfoDialog(Context context, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).create();
		if (!(context instanceof Activity)) {
			// Such windows need the overlay permission. API 26 and later accept only
			// TYPE_APPLICATION_OVERLAY; older versions use TYPE_SYSTEM_ALERT.
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}

	/**
	 * Tells that there is no network and offers the network settings. msg null gives the
	 * standard text; listener null makes "设置" open the wireless settings.
	 */
	public static void showInfoDialogNoNetwork(final Context context, String msg,
			DialogInterface.OnClickListener listener) {
		if (listener == null) {
			listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			};
		}
		new AlertDialog.Builder(context).setTitle("网络不可用")
				.setMessage(msg == null ? "当前没有可用网络，是否进入网络设置？" : msg)
				.setPositiveButton("设置", listener).setNegativeButton("取消", null).show();
	}
}
