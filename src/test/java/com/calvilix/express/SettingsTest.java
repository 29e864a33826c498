/*
 * Drives the settings, notification, penalty-alarm, version, help, floating-menu, quick-menu,
 * service and tools screens under Robolectric and checks only their visible effects. Those effects
 * are started activities and services, stored ConfigManager values, scheduled alarms, dialogs,
 * toasts and window overlays. setUp stores a logged-in employee before every test. Small helpers
 * then read what a click produced: the next started activity, the alarm with a given PendingIntent
 * request code, and the services stopped so far. Tests that trigger background work wait with
 * TestEnv.idleUntil before asserting on a toast, dialog or text. The rearm test swaps the default
 * time zone and always restores it in a finally block.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.activity.MyInfoActivity;
import com.calvilix.express.activity.PenaltyAlarmActivity;
import com.calvilix.express.activity_setting.NotifySetAcy;
import com.calvilix.express.activity_setting.PenaltySetAcy;
import com.calvilix.express.activity_setting.Qrcode;
import com.calvilix.express.activity_setting.SettingAcy;
import com.calvilix.express.activity_setting.ShowIcon;
import com.calvilix.express.activity_setting.UserInfoAcy;
import com.calvilix.express.activity_task.PenaltyMenuAcy;
import com.calvilix.express.activity_task.ToolsAcy;
import com.calvilix.express.acy_exam.ExamMenuAcy;
import com.calvilix.express.allscanacy.QuestionAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.blue.BlueBindAcy;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.service.ProtectService;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.soundrecode.SoundListAcy;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.worknote.CreateNoteAddress;
import com.calvilix.express.worknote.NoteTabAcy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** Settings, notification settings, penalty alarms, version check, help pages, floating menu, services, tools. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Robolectric's application for the current test, fetched again in every setUp; all shadows
	 * and ConfigManager values below are read through it.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		// ShadowMediaPlayer needs media info for a data source before that source can be prepared
		// and started. This provider answers every source with a 100 ms duration and no
		// preparation delay, so PenaltyAlarmActivity's player can reach the playing state the
		// penalty test asserts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The login state the screens read. MyInfoActivity's test expects this same code on
		// screen, and ProtectService's restart depends on isLogin.
		ConfigManager.put(app, "userPhone", "100000.002");
		ConfigManager.put(app, "userName", "李四");
		ConfigManager.put(app, "isLogin", true);
	}

	/**
	 * Clicks the view and returns the class name of the activity it started, or null when nothing
	 * started. getNextStartedActivity removes intents from the shadow's queue in start order, so
	 * an earlier unconsumed start would be returned instead of this click's.
	 */
	private String clickAndFollow(BaseActivity screen, int id) {
		screen.findViewById(id).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Every alarm currently held by the shadow AlarmManager; cancelled ones are gone from this
	 * list.
	 */
	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Finds an alarm by the request code of its PendingIntent and returns the first match, or
	 * null. In the penalty tests the slots pick codes 111, 222 and 333 for their first, second and
	 * third time fields.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(int code) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			if (shadowOf(a.operation).getRequestCode() == code) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Today at hour:minute with seconds and milliseconds zeroed, then shifted by whole days, all
	 * in the default time zone as it is at call time. For example, at(1, 0, 0) is the coming
	 * midnight and at(0, 23, 59) is one minute before it.
	 */
	private static long at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/**
	 * Clicking the label opens a TimePickerDialog. Setting the time and pressing the positive
	 * button is what runs the screen's time handler and schedules the alarm. The cast fails if the
	 * latest dialog is not the picker.
	 */
	private void pickTime(View label, int hour, int minute) {
		label.performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Drains the shadow's queue of stopped-service intents. The loop condition pops and tests in
	 * one step and ends at the first null, so a second call sees only stops made after the first.
	 */
	private List<String> stoppedServices() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void settingsMenuOpensItsScreens() {
		SettingAcy s = TestEnv.open(SettingAcy.class, new Intent(app, SettingAcy.class));
		assertEquals(MyInfoActivity.class.getName(), clickAndFollow(s, R.id.rl_myInfo));
		assertEquals(BlueBindAcy.class.getName(), clickAndFollow(s, R.id.my_zhanghao));
		assertEquals(NotifySetAcy.class.getName(), clickAndFollow(s, R.id.set_tongzhi));
		assertEquals(CreateNoteAddress.class.getName(), clickAndFollow(s, R.id.rl_create_note_address));
		// The notice row starts a VIEW intent for a web page rather than an app screen, so it is
		// checked by action and data instead of component.
		s.findViewById(R.id.setting_user_xuzhi).performClick();
		Intent notice = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, notice.getAction());
		assertEquals("http://www.express-app.example/apimanage/webpage/workTohtml/qyzc.html", notice.getDataString());
		// app_help shows a list dialog that is opened anew for every item: row 0 leads to Qrcode
		// and row 1 to UserInfoAcy, in the same order as this array.
		String[] help = { Qrcode.class.getName(), UserInfoAcy.class.getName() };
		for (int item = 0; item < help.length; item++) {
			s.findViewById(R.id.app_help).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			assertEquals(help[item], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void notifySettingsAreStoredAndServerCheckAnswers() {
		NotifySetAcy n = TestEnv.open(NotifySetAcy.class, new Intent(app, NotifySetAcy.class));
		// Each of the four switches is clicked exactly once.
		for (int id : new int[] { R.id.IV_Ring, R.id.IV_zhendong, R.id.IV_Intercept, R.id.IV_OverZone }) {
			n.findViewById(id).performClick();
		}
		// Reading with a default of true proves each key was actually written as false by the
		// clicks, not merely left absent.
		for (String key : new String[] { Constant.RING, Constant.VIBRATION, Constant.INTERCEPT, Constant.ChaoQu }) {
			assertFalse(key, ConfigManager.getBoolean(app, key, true));
		}
		n.findViewById(R.id.ET_gap).performClick();
		// Row 2 of the gap dialog stores the gap in milliseconds: 20 × 60 × 1000 = 1 200 000, and
		// the label shows the matching text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(20 * 60 * 1000, ConfigManager.getInt(app, "gap", 0));
		assertEquals("20分钟", ((TextView) n.findViewById(R.id.ET_gap)).getText().toString());

		// Reopened, the screen shows what was stored.
		NotifySetAcy again = TestEnv.open(NotifySetAcy.class, new Intent(app, NotifySetAcy.class));
		// The icon's background must have been built from the off drawable; Robolectric records
		// the resource id each drawable came from.
		assertEquals(R.drawable.nofity_off,
				shadowOf(again.findViewById(R.id.IV_Intercept).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.ET_gap).performClick();
		ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Reopening the gap list shows the stored value mapped back to row 2.
		assertEquals(2, rows.getCheckedItemPosition());

		again.findViewById(R.id.TV_Check).performClick();
		// The server check answers in the background, so the test waits up to 10 s for any toast
		// before reading its text.
		assertTrue(TestEnv.idleUntil(10000, () -> ShadowToast.getLatestToast() != null));
		assertEquals("服务器正在运行", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void penaltySlotArmsAlarmThatOpensTheWarningAndDeleteCancelsIt() {
		PenaltyMenuAcy menu = TestEnv.open(PenaltyMenuAcy.class, new Intent(app, PenaltyMenuAcy.class));
		assertEquals(PenaltySetAcy.class.getName(), clickAndFollow(menu, R.id.rl_penalty_set));
		PenaltySetAcy set = TestEnv.open(PenaltySetAcy.class, new Intent(app, PenaltySetAcy.class));
		// One add click shows the third slot's row, ll_three.
		set.findViewById(R.id.btn_addPenalty).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.ll_three).getVisibility());
		pickTime(set.findViewById(R.id.ET_penalty_alarm_three), 6, 45);
		// The label uses a full-width colon and two-digit hour and minute.
		assertEquals("06：45", ((TextView) set.findViewById(R.id.ET_penalty_alarm_three)).getText().toString());
		ShadowAlarmManager.ScheduledAlarm a = alarm(333);
		assertNotNull(a);
		// The alarm uses wall-clock time and wakes the device.
		assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		// This saved intent is reused below to open the warning exactly as the alarm would.
		Intent fired = shadowOf(a.operation).getSavedIntent();
		assertEquals(PenaltyAlarmActivity.class.getName(), fired.getComponent().getClassName());

		// Deleting slot three both cancels alarm 333 and hides its row.
		set.findViewById(R.id.IV_delete_three).performClick();
		assertNull(alarm(333));
		assertEquals(View.GONE, set.findViewById(R.id.ll_three).getVisibility());
		// Five slots hide the add button; deleting the fifth shows it again.
		for (int n = 0; n < 3; n++) {
			set.findViewById(R.id.btn_addPenalty).performClick();
		}
		assertEquals(View.GONE, set.findViewById(R.id.btn_addPenalty).getVisibility());
		set.findViewById(R.id.IV_delete_five).performClick();
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_addPenalty).getVisibility());

		// The alarm shows the warning with a beep and a vibration.
		PenaltyAlarmActivity warn = TestEnv.open(PenaltyAlarmActivity.class, fired);
		assertEquals("请及时处理将被罚款的运单！", ((TextView) warn.findViewById(R.id.tv_penalty_warn)).getText().toString());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow vibrator records the last requested duration, here 200 ms.
		assertEquals(200L, shadowOf(vibrator).getMilliseconds());
		// mediaPlayer is a private field read by reflection; it must exist and be playing after
		// the warning opens.
		assertTrue(((android.media.MediaPlayer) ReflectionHelpers.getField(warn, "mediaPlayer")).isPlaying());

		// "liji" from the menu shows the warning at once, without beep and vibration.
		menu.findViewById(R.id.rl_penalty_now).performClick();
		// The menu row starts the warning itself, carrying the boolean extra liji set to true.
		Intent now = shadowOf(app).getNextStartedActivity();
		assertTrue(now.getBooleanExtra("liji", false));
		PenaltyAlarmActivity liji = TestEnv.open(PenaltyAlarmActivity.class, now);
		// Opened with liji, the activity never creates its player, so the field stays null.
		assertNull(ReflectionHelpers.getField(liji, "mediaPlayer"));
	}

	@Test
	public void pastTimeIsSetForTomorrowAndUpdateServiceReArmsSlotsOneTwoAndMessageAlarm() {
		// A zone where it is now about noon, so 00:00 is past and 23:59 and 21:00 still ahead today.
		TimeZone zone = TimeZone.getDefault();
		// The zone offset is 12 h minus the current UTC time of day, so local time becomes roughly
		// 12:00. For example, at 03:00 UTC the offset is +9 h; at 18:00 UTC it is −6 h. The offset
		// therefore always stays between −12 h and +12 h.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - System.currentTimeMillis() % 86400000L), "noon"));
		try {
			rearm();
		} finally {
			// Restores the zone so later tests and at() work in the zone they expect.
			TimeZone.setDefault(zone);
		}
	}

	private void rearm() {
		ActivityController<PenaltySetAcy> screen = Robolectric.buildActivity(PenaltySetAcy.class,
				new Intent(app, PenaltySetAcy.class)).setup();
		PenaltySetAcy set = screen.get();
		// With local time near noon, 00:00 has already passed today, so slot one is armed for the
		// next midnight, at(1, 0, 0). 23:59 is still ahead, so slot two fires today.
		pickTime(set.findViewById(R.id.ET_penalty_alarm), 0, 0);
		pickTime(set.findViewById(R.id.ET_penalty_alarm_two), 23, 59);
		assertEquals(at(1, 0, 0), alarm(111).triggerAtTime);
		assertEquals(at(0, 23, 59), alarm(222).triggerAtTime);
		screen.pause();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Every alarm is cancelled first, so anything scheduled afterwards can only come from
		// UpdateService.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			am.cancel(a.operation);
		}
		assertTrue(alarms().isEmpty());
		// create followed by startCommand(flags 0, startId 1) runs UpdateService's start path
		// once.
		Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)).create().startCommand(0, 1);
		assertEquals(at(1, 0, 0), alarm(111).triggerAtTime);
		assertEquals(at(0, 23, 59), alarm(222).triggerAtTime);
		// Request code 333 comes back at 21:00 today, a time this test never picked on the screen.
		assertEquals(at(0, 21, 0), alarm(333).triggerAtTime);
	}

	/**
	 * Rewrites the installed package's versionName through the shadow package manager, so the
	 * app's own version lookup returns the given text.
	 */
	private void setInstalledVersion(String versionName) throws Exception {
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		info.versionName = versionName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs SettingAcy's version row and returns the update dialog, or null when a toast came instead. */
	private AlertDialog checkVersion() {
		// Each call opens a fresh settings screen and clicks the version row.
		SettingAcy s = TestEnv.open(SettingAcy.class, new Intent(app, SettingAcy.class));
		s.findViewById(R.id.version_rel).performClick();
		// The check finishes in the background with either a toast or a dialog; the test waits up
		// to 10 s for either one.
		assertTrue(TestEnv.idleUntil(10000,
				() -> ShadowToast.getLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null));
		// ShadowAlertDialog keeps its latest dialog across calls within a test, so a second call
		// would still return a dialog left over from an earlier one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void versionCheckOffersTheServerVersionAndItsDownload() throws Exception {
		// The installed version is set below 1.0, which is the version the server's message
		// offers.
		setInstalledVersion("0.9");
		AlertDialog update = checkVersion();
		assertNotNull(update);
		String msg = shadowOf(update).getMessage().toString();
		assertTrue(msg, msg.contains("1.0") && msg.contains("5.2M") && msg.contains("修复已知问题"));
		// Accepting the dialog starts a VIEW intent for the download; TestEnv.nextStarted waits up
		// to 2 s for it.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = TestEnv.nextStarted(2000);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://download.express.example/app/express.apk", download.getDataString());
	}

	@Test
	public void versionComparisonIsByNumber() throws Exception {
		setInstalledVersion("1.0");
		assertNull(checkVersion());
		assertEquals("已经是最新版本！1.0", ShadowToast.getTextOfLatestToast());
		// Clears the first toast so the second check's wait can only end on a new one.
		ShadowToast.reset();
		// "1" sorts before "1.0" as text, but is the same number.
		setInstalledVersion("1");
		assertNull(checkVersion());
		assertEquals("已经是最新版本！1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndInfoPagesShow() {
		// The three help pages are recognised by the title bar each one sets in title_tv.
		assertEquals("二 维 码", title(TestEnv.open(Qrcode.class, new Intent(app, Qrcode.class))));
		assertEquals("使用须知", title(TestEnv.open(UserInfoAcy.class, new Intent(app, UserInfoAcy.class))));
		assertEquals("使 用 帮 助", title(TestEnv.open(ShowIcon.class, new Intent(app, ShowIcon.class))));
		MyInfoActivity me = TestEnv.open(MyInfoActivity.class, new Intent(app, MyInfoActivity.class));
		TextView name = (TextView) me.findViewById(R.id.tv_my_name);
		// The name is filled in after a background load, so the test waits until the field is no
		// longer empty.
		assertTrue(TestEnv.idleUntil(10000, () -> name.getText().length() > 0));
		assertEquals("李四", name.getText().toString());
		assertEquals("杭州西湖站", ((TextView) me.findViewById(R.id.tv_my_site)).getText().toString());
		// The code shown is the userPhone value stored in setUp.
		assertEquals("100000.002", ((TextView) me.findViewById(R.id.tv_my_code)).getText().toString());
	}

	private static String title(BaseActivity screen) {
		return ((TextView) screen.findViewById(R.id.title_tv)).getText().toString();
	}

	/**
	 * Sends one single-pointer event at (x, y) straight to the view, with down time and event time
	 * both now and no meta state.
	 */
	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void floatingMenuDragsSnapsTapsAndStopsAtExit() {
		// Only create is run. That alone must add exactly one overlay view to the window manager.
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, new Intent(app, MyService.class)).create();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		assertEquals(1, overlays.size());
		View button = overlays.get(0);
		// wml is the service's private layout params for the overlay; the button starts with x
		// equal to the display width.
		WindowManager.LayoutParams lp = ReflectionHelpers.getField(service.get(), "wml");
		int width = wm.getDefaultDisplay().getWidth();
		assertEquals(width, lp.x);

		// Down and up at the same point count as a tap and start DialogActivity.
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		touch(button, MotionEvent.ACTION_UP, 10, 10);
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), menu.getComponent().getClassName());

		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// A drag by −width−50 horizontally and +30 vertically. It starts no activity, x snaps to
		// −width, and y moves by 30.
		touch(button, MotionEvent.ACTION_MOVE, 10 - width - 50, 40);
		touch(button, MotionEvent.ACTION_UP, 10 - width - 50, 40);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(-width, lp.x);
		assertEquals(30, lp.y);
		// Taps whose finger shifts a few px open the menu each time.
		for (int n = 0; n < 2; n++) {
			touch(button, MotionEvent.ACTION_DOWN, 10, 10);
			touch(button, MotionEvent.ACTION_MOVE, 10, 13);
			touch(button, MotionEvent.ACTION_UP, 10, 13);
			assertEquals(DialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		SettingAcy s = TestEnv.open(SettingAcy.class, new Intent(app, SettingAcy.class));
		// The exit button stops MyService.
		s.findViewById(R.id.btn_exit).performClick();
		assertTrue(stoppedServices().contains(MyService.class.getName()));
		// Only the destroy call, run by the test itself, removes the overlay from the window
		// manager.
		service.destroy();
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(button));
	}

	/**
	 * Opens a fresh quick menu, which must first start BluebindService, then clicks the row. It
	 * returns "class", "class:scantype" or either form followed by ":finish" when the menu
	 * finished itself. The scantype part appears only when the started intent carries that extra.
	 */
	private String quickMenu(int id) {
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, new Intent(app, DialogActivity.class)).setup().get();
		assertEquals(BluebindService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		d.findViewById(id).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		String target = next.getComponent().getClassName();
		return next.hasExtra("scantype") ? target + ":" + next.getStringExtra("scantype") + (d.isFinishing() ? ":finish" : "")
				: target + (d.isFinishing() ? ":finish" : "");
	}

	@Test
	public void quickMenuOpensScannerOrGunScreens() {
		String scanner = CaptureActivityPortrait.class.getName();
		// Without a stored mac, the scan rows open the portrait scanner with a scan type; only the
		// scan row keeps the menu open.
		assertEquals(scanner + ":签收", quickMenu(R.id.iv_scan));
		assertEquals(scanner + ":问题件:finish", quickMenu(R.id.address_list));
		assertEquals(scanner + ":关注:finish", quickMenu(R.id.iv_four));
		assertEquals(HomeActivity.class.getName() + ":finish", quickMenu(R.id.iv_memu));
		// With a mac stored, the same rows open SignAcy and QuestionAcy directly, without a scan
		// type.
		ConfigManager.put(app, "mac", "00:11:22:33:44:55");
		assertEquals(SignAcy.class.getName(), quickMenu(R.id.iv_scan));
		assertEquals(QuestionAcy.class.getName() + ":finish", quickMenu(R.id.address_list));
	}

	@Test
	public void launchWhileLoggedInStartsTheBackgroundServices() {
		// isFirstUse is set to 1 before launch, then the logged-in launch must start all five
		// services listed below.
		ConfigManager.put(app, Constant.isFirstUse, 1);
		TestEnv.open(MainActivity.class, new Intent(app, MainActivity.class));
		// TestEnv.startedServices returns only the services started since its previous call, as
		// the empty-list checks below rely on.
		List<String> started = TestEnv.startedServices();
		for (Class<?> c : new Class<?>[] { UpdateService.class, ShowLocationService.class, UploadService.class,
				ProtectService.class, MyService.class }) {
			assertTrue(c.getName() + " in " + started, started.contains(c.getName()));
		}
		// Started by launch or login it adds nothing; a sticky restart (null Intent) starts the services again.
		ProtectService protect = Robolectric.buildService(ProtectService.class).create().get();
		assertEquals(Service.START_STICKY, protect.onStartCommand(new Intent(app, ProtectService.class), 0, 1));
		assertTrue(TestEnv.startedServices().isEmpty());
		// After a sticky restart with a stored mac, BluebindService comes first, followed by the
		// other three in this exact order.
		ConfigManager.put(app, "mac", "00:11:22:33:44:55");
		assertEquals(Service.START_STICKY, protect.onStartCommand(null, 0, 2));
		assertEquals(Arrays.asList(BluebindService.class.getName(), UpdateService.class.getName(),
				ShowLocationService.class.getName(), UploadService.class.getName()), TestEnv.startedServices());
		// With isLogin false, a sticky restart starts nothing.
		ConfigManager.put(app, "isLogin", false);
		protect.onStartCommand(null, 0, 3);
		assertTrue(TestEnv.startedServices().isEmpty());
	}

	@Test
	public void toolsMenuOpensItsScreens() {
		ToolsAcy t = TestEnv.open(ToolsAcy.class, new Intent(app, ToolsAcy.class));
		// Each tools row starts its screen, checked in turn through clickAndFollow.
		assertEquals(SoundListAcy.class.getName(), clickAndFollow(t, R.id.rl_soundrecord));
		assertEquals(NoteTabAcy.class.getName(), clickAndFollow(t, R.id.rl_note));
		assertEquals(ExamMenuAcy.class.getName(), clickAndFollow(t, R.id.rl_exam));
	}
}
