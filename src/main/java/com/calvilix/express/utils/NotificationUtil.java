/*
 * Posts and removes status-bar notifications through the system NotificationManager.
 * showDefaultNotification posts under the id held in notNum. When tapped, that notification sends
 * a broadcast carrying the id. The other three show methods build the same vibrating, ringing
 * notification and differ only in the screen a tap opens. Those three share the id DOWNLOAD_NUM,
 * so each replaces whichever of them is showing, and DeleteMyDownLoadNotification removes it. The
 * notNum notification is not touched by DeleteMyDownLoadNotification. Vibration and sound for the
 * three follow the VIBRATION and RING settings, which ConfigManager reads at each call.
 */
package com.calvilix.express.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.calvilix.express.HomeActivity;
import com.calvilix.express.R;
import com.calvilix.express.activity.DayCountAcy;
import com.calvilix.express.ticket.Ticket;

public class NotificationUtil {
	/**
	 * Action of the broadcast sent when the notNum notification is tapped; a receiver must
	 * register for this exact string to get it.
	 */
	private static final String CANCELNOMNOT="com.yingxt.download.notification.finish";
	/**
	 * Id shared by showNotification, showNotificationK8 and showNotificationTask, and the only id
	 * DeleteMyDownLoadNotification cancels.
	 */
	private static final int DOWNLOAD_NUM = 1;
	/**
	 * Action put on the tap intents of the three activity-opening notifications; setClass also
	 * names the target, so the activity is chosen by class.
	 */
	private static final String OPENLOADINGACITIVY="com.yingxt.phone.download.notification.open";
	/**
	 * Never changed in the shown code, so each showDefaultNotification call replaces the previous
	 * one; it differs from DOWNLOAD_NUM, so both kinds can be shown at once.
	 */
	private static int notNum=2;

	/**
	 * 通知栏的通知
	 */
	public  static void showDefaultNotification(final Context context,final String title,final String msg) {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "i am new";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when + 10 * 1000);
		notification.flags = Notification.FLAG_INSISTENT;
		Notification mNotification = new Notification();
	    // 设置属性值
	    mNotification.icon = R.drawable.ic_launcher;
	    mNotification.tickerText = "上传提示";
	    mNotification.when = System.currentTimeMillis();
	    
	    // 添加振动提示
	    mNotification.defaults |= Notification.DEFAULT_VIBRATE;
	    
        Intent intent = new Intent(CANCELNOMNOT);
	    // The id travels as an extra so the receiver can tell which notification the tap came
	    // from.
	    Intent intentNum = intent.putExtra("notificationId", notNum);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intentNum, 0);  
	    
		// 设置通知的事件消息
		// setLatestEventInfo is gone since API 23: the builder sets the same title, text and tap
		// intent, keeping the icon, ticker, time and vibration set above.
		mNotification = new Notification.Builder(context).setSmallIcon(mNotification.icon)
				.setTicker(mNotification.tickerText).setWhen(mNotification.when)
				.setDefaults(mNotification.defaults).setContentTitle(title).setContentText(msg)
				.setContentIntent(contentIntent).getNotification();
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id updates the existing entry rather than adding a second
        // one.
        mNotificationManager.notify(notNum, mNotification);
	}

	/**
	 * 通知栏的通知
	 */
	public static void showNotification(final Context context, final String title, final String msg) {

		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(false);
		Notification notification = builder.getNotification();
		// Android reads this as delay, vibrate, pause, vibrate and so on: a 100 ms wait, then
		// three 400 ms buzzes with 100 ms gaps, about 1.5 s in all.
		long[] vibrate = new long[] { 100, 400, 100, 400, 100, 400 };
		// Both settings default to true, so a device with nothing saved both vibrates and rings.
		Boolean vibration = ConfigManager.getBoolean(context, Constant.VIBRATION, true);
		Boolean ring = ConfigManager.getBoolean(context, Constant.RING, true);
		if (vibration) {
			notification.vibrate = vibrate;
		}
		if (ring) {
			// A plain assignment, so it replaces whatever defaults the builder produced; when ring
			// is off, the builder's defaults stay.
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		// Applied after building, so it overrides setAutoCancel(false) above, and tapping the
		// notification dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final Intent intent = new Intent(OPENLOADINGACITIVY);
		intent.setClass(context, Ticket.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = contentIntent;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(DOWNLOAD_NUM, notification);
	}
	/**
	 * 通知栏的通知
	 */
	public static void showNotificationK8(final Context context, final String title, final String msg) {

		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(false);
		Notification notification = builder.getNotification();
		long[] vibrate = new long[] { 100, 400, 100, 400, 100, 400 };
		Boolean vibration = ConfigManager.getBoolean(context, Constant.VIBRATION, true);
		Boolean ring = ConfigManager.getBoolean(context, Constant.RING, true);
		if (vibration) {
			notification.vibrate = vibrate;
		}
		if (ring) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final Intent intent = new Intent(OPENLOADINGACITIVY);
		// Same as showNotification except that a tap opens DayCountAcy.
		intent.setClass(context, DayCountAcy.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = contentIntent;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(DOWNLOAD_NUM, notification);
	}
	/**
	 * 任务的通知
	 */
	public static void showNotificationTask(final Context context, final String title, final String msg) {

		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.setAutoCancel(false);
		Notification notification = builder.getNotification();
		long[] vibrate = new long[] { 100, 400, 100, 400, 100, 400 };
		Boolean vibration = ConfigManager.getBoolean(context, Constant.VIBRATION, true);
		Boolean ring = ConfigManager.getBoolean(context, Constant.RING, true);
		if (vibration) {
			notification.vibrate = vibrate;
		}
		if (ring) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		final Intent intent = new Intent(OPENLOADINGACITIVY);
		// Same as showNotification except that a tap opens HomeActivity.
		intent.setClass(context, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.contentIntent = contentIntent;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(DOWNLOAD_NUM, notification);
	}

	/**
	 * 删除下载通知
	 * 
	 * @param context
	 */
	public static void DeleteMyDownLoadNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Removes whichever of the three DOWNLOAD_NUM notifications is showing; the notNum one is
		// untouched.
		mNotificationManager.cancel(DOWNLOAD_NUM);
	}
}
