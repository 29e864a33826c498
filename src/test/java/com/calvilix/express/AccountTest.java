/*
 * Drives the account screens under Robolectric, with TestEnv.server() called before each test. It
 * covers launch routing, login, registration and password reset by SMS code, password and
 * supervisor-phone changes, and logout. Each test opens screens through TestEnv, clicks their
 * views, and checks what they leave: intents, toasts, dialogs, started and stopped services, and
 * ConfigManager preferences. Helpers build on one another: firstStartToLogin follows the launch
 * chain, login fills and submits the form, loginAs does both on a fresh screen, and requestCode
 * with submit completes a RegisterAcy form. Tests that change a stub account's password restore it
 * in a finally block, because other tests log in with the old one.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilix.express.activity.ForgetPWDAcy;
import com.calvilix.express.activity_setting.MyidAcy;
import com.calvilix.express.activity_setting.SettingAcy;
import com.calvilix.express.bean.EmployeeBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.service.ProtectService;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.splash.SplashActivity;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.lidroid.xutils.DbUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Application app;

	@Before
	public void setUp() {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
	}

	private LoginActivity firstStartToLogin() {
		TestEnv.open(MainActivity.class, new Intent());
		// MainActivity hands over to SplashActivity, which in turn opens LoginActivity; each hop
		// must start within the two-second wait.
		Intent splash = TestEnv.nextStarted(2000);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		TestEnv.open(SplashActivity.class, splash);
		Intent login = TestEnv.nextStarted(2000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		return TestEnv.open(LoginActivity.class, login);
	}

	private void login(LoginActivity screen, String phone, String password) {
		((EditText) screen.findViewById(R.id.login_Name)).setText(phone);
		((EditText) screen.findViewById(R.id.login_Pwd)).setText(password);
		// The click runs the screen's own checks; the caller reads the toast or started screen
		// that results.
		screen.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in on a fresh login screen and returns the screen it opens (null if none). */
	private Intent loginAs(String phone, String password) {
		LoginActivity screen = TestEnv.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		login(screen, phone, password);
		// A null result means no screen was started within ten seconds, which
		// registerNewPhoneWithSmsCode expects for a refused account.
		return TestEnv.nextStarted(10000);
	}

	private static void assertOpens(Class<?> screen, Intent started) {
		assertNotNull(started);
		// Only the target class name is compared, so extras and flags play no part.
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	/** Waits for a toast with that text. */
	private static void assertToast(String text) {
		// Polls because the reply and its toast come asynchronously; on timeout the failure
		// message names the awaited text.
		assertTrue("toast " + text, TestEnv.idleUntil(10000,
				() -> ShadowToast.getLatestToast() != null && text.equals(ShadowToast.getTextOfLatestToast())));
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the click posted to the main looper, such as the dialog's handler and
		// any toast it shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(Class<?>... types) {
		List<String> out = new ArrayList<>();
		// Input order is kept, so assertEquals against a list of names also checks start order.
		for (Class<?> t : types) {
			out.add(t.getName());
		}
		return out;
	}

	@Test
	public void launchRoutesFirstUseLoggedInAndOtherStarts() {
		firstStartToLogin();
		// isFirstUse is now set: a start that is not logged in goes to login.
		TestEnv.open(MainActivity.class, new Intent());
		assertOpens(LoginActivity.class, TestEnv.nextStarted(2000));
		TestEnv.open(MainBackActivity.class, new Intent());
		assertOpens(LoginActivity.class, TestEnv.nextStarted(2000));
		// The returned list is ignored here; the comparison at the logged-in start below expects
		// exactly its six names, in order.
		TestEnv.startedServices();

		ConfigManager.put(app, "isLogin", true);
		ConfigManager.put(app, "mac", "00:11:22:33:44:55");
		TestEnv.open(MainActivity.class, new Intent());
		// With isLogin true, MainActivity opens HomeActivity and starts six services in the order
		// listed.
		assertOpens(HomeActivity.class, TestEnv.nextStarted(2000));
		assertEquals(names(BluebindService.class, UpdateService.class, ShowLocationService.class, UploadService.class,
				ProtectService.class, MyService.class), TestEnv.startedServices());

		ConfigManager.put(app, Constant.isFirstUse, 0);
		TestEnv.open(MainBackActivity.class, new Intent());
		// With isFirstUse at 0, MainBackActivity opens no screen within half a second and starts
		// only the first four of those services.
		assertNull(TestEnv.nextStarted(500));
		assertEquals(names(BluebindService.class, UpdateService.class, ShowLocationService.class, UploadService.class),
				TestEnv.startedServices());
	}

	@Test
	public void firstStartLogsInToHome() throws Exception {
		LoginActivity screen = firstStartToLogin();
		((CheckBox) screen.findViewById(R.id.login_savepwd)).setChecked(true);
		// The save-password box is ticked first so the later half can check that both fields are
		// refilled.
		login(screen, "13800000001", "123456");
		assertOpens(HomeActivity.class, TestEnv.nextStarted(10000));
		assertTrue(screen.isFinishing());
		assertTrue(ConfigManager.getBoolean(app, "isLogin", false));
		// userPhone holds the employee code from the login reply, not the phone number typed in.
		assertEquals("100000.001", ConfigManager.getString(app, "userPhone", ""));
		assertEquals("张三", ConfigManager.getString(app, "userName", ""));
		assertEquals("杭州西湖站", ConfigManager.getString(app, Constant.SITENAME, ""));
		// The employee list is saved, and TakeAcy is told not to fetch it again.
		List<EmployeeBean> staff = DbUtils.create(app, "SCAN_DB.db").findAll(EmployeeBean.class);
		// The four employee rows are written to SCAN_DB during login.
		assertEquals(4, staff.size());
		assertTrue(ConfigManager.getBoolean(app, "DOWNYWY_INFO", false));
		// After a login, the services start in a different order than on the logged-in launch
		// route.
		assertEquals(names(ShowLocationService.class, UploadService.class, UpdateService.class, ProtectService.class,
				MyService.class), TestEnv.startedServices());

		LoginActivity again = TestEnv.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_Name)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_Pwd)).getText().toString());

		// Logged in with the box unticked, the password is no longer kept.
		((CheckBox) again.findViewById(R.id.login_savepwd)).setChecked(false);
		login(again, "13800000001", "123456");
		assertOpens(HomeActivity.class, TestEnv.nextStarted(10000));
		// The key must hold an empty string; a missing key would return the null default and fail.
		assertEquals("", ConfigManager.getString(app, "password", null));
	}

	@Test
	public void loginRefusesEmptyFieldsBadPatternsAndWrongPassword() {
		LoginActivity screen = firstStartToLogin();
		login(screen, "", "123456");
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		// Ten digits fail the eleven-digit phone check before any request is sent.
		login(screen, "1380000000", "123456");
		assertEquals("请输入11位有效号码！", ShadowToast.getTextOfLatestToast());
		// The reset lets the next check prove that the short password raised no toast at all.
		ShadowToast.reset();
		login(screen, "13800000001", "12345");
		// A five-character password shows the login_visible view instead of a toast.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_visible).getVisibility());
		assertFalse(TestEnv.idleUntil(1000, () -> ShadowToast.getLatestToast() != null));

		login(screen, "13800000001", "654321");
		assertToast("密码错误！");
		// No activity was started, so the wrong password leaves the user on the login screen and
		// logged out.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(ConfigManager.getBoolean(app, "isLogin", false));
	}

	/** Clicks "get code" and reads the code the stub server logs, since no SMS can be sent. */
	static String requestCode(RegisterAcy screen, String phone) {
		// StringBuffer's methods are synchronized, so lines printed from another thread are
		// appended whole.
		final StringBuffer log = new StringBuffer();
		PrintStream out = System.out;
		// Autoflush is on, and only println(String) is overridden; other print calls reach the old
		// stream without being captured.
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String line) {
				log.append(line).append('\n');
				super.println(line);
			}
		});
		try {
			((EditText) screen.findViewById(R.id.ET_reg_name)).setText(phone);
			screen.findViewById(R.id.btn_getPhonePWD).performClick();
			// Waiting for the toast means the server has printed the code before the stream is
			// restored.
			assertToast("验证码获取成功！稍后将收到短信！");
		} finally {
			// Restored even when the assertion fails, so later output is not captured.
			System.setOut(out);
		}
		// Takes the first match of exactly six digits after the phone; a log line ending ":
		// 123456" yields "123456".
		Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(log);
		assertTrue(m.find());
		return m.group(1);
	}

	static void submit(RegisterAcy screen, String password, String code) {
		((EditText) screen.findViewById(R.id.ET_reg_pwd)).setText(password);
		((EditText) screen.findViewById(R.id.ET_reg_pwd_again)).setText(password);
		((EditText) screen.findViewById(R.id.ET_phone_pwd)).setText(code);
		screen.findViewById(R.id.btn_send_register).performClick();
	}

	/** Opens RegisterAcy as the login screen's button does. */
	private RegisterAcy registerScreen(int button, String title) {
		LoginActivity login = TestEnv.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		// The button clicked decides which title RegisterAcy shows, registration or reset, and the
		// title is checked below.
		login.findViewById(button).performClick();
		Intent started = TestEnv.nextStarted(2000);
		assertOpens(RegisterAcy.class, started);
		RegisterAcy screen = TestEnv.open(RegisterAcy.class, started);
		assertEquals(title, ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
		return screen;
	}

	private void resetBySms(String phone, String password) {
		RegisterAcy screen = registerScreen(R.id.forget_pwd, "重 置 密 码");
		// The code is requested for the phone, then the same password is entered twice alongside
		// it.
		submit(screen, password, requestCode(screen, phone));
		assertToast("修改密码成功！");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void registerNewPhoneWithSmsCode() {
		String phone = "13700000101";
		RegisterAcy screen = registerScreen(R.id.btn_register, "注  册");
		String code = requestCode(screen, phone);
		// Sends a code that cannot equal the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		submit(screen, "abc12345", code.equals("000000") ? "111111" : "000000");
		assertToast("验证码错误！");
		// A wrong code keeps the screen open so the user can retry.
		assertFalse(screen.isFinishing());
		submit(screen, "abc12345", code);
		assertToast("注册成功！");
		assertTrue(screen.isFinishing());
		// The new account logs in; the app then refuses it only for its missing employee code.
		assertNull(loginAs(phone, "abc12345"));
		assertToast("身份验证失败！请咨询站点客服！");
	}

	@Test
	public void resetPasswordBySmsCode() {
		resetBySms("13900000002", "abc12345");
		try {
			assertOpens(HomeActivity.class, loginAs("13900000002", "abc12345"));
		} finally {
			// Puts back the password the other tests log in with, even if the login check fails.
			resetBySms("13900000002", "123456");
		}
	}

	private MyidAcy myAccount(String code, String name) {
		// MyidAcy acts on the user taken from these preferences; no login is performed.
		ConfigManager.put(app, "userPhone", code);
		ConfigManager.put(app, "userName", name);
		return TestEnv.open(MyidAcy.class, new Intent(app, MyidAcy.class));
	}

	private void changePassword(MyidAcy screen, String password) {
		((EditText) screen.findViewById(R.id.ET_set_pwd)).setText(password);
		((EditText) screen.findViewById(R.id.ET_set_pwd_again)).setText(password);
		screen.findViewById(R.id.btn_change_pwd).performClick();
		assertToast("修改成功！");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetTo123456() {
		// A different password is set first, so that a later successful login with 123456 can only
		// come from the reset.
		changePassword(myAccount("200000.002", "孙八"), "abc12345");
		ForgetPWDAcy screen = TestEnv.open(ForgetPWDAcy.class, new Intent(app, ForgetPWDAcy.class));
		((EditText) screen.findViewById(R.id.ET_forget_name)).setText("13900000002");
		((EditText) screen.findViewById(R.id.ET_forget_userName)).setText("钱七");
		screen.findViewById(R.id.btn_forget_pwd).performClick();
		// The phone exists but the name does not match it, so nothing is reset.
		assertToast("手机号或者用户名称不正确!");
		((EditText) screen.findViewById(R.id.ET_forget_userName)).setText("孙八");
		screen.findViewById(R.id.btn_forget_pwd).performClick();
		assertTrue(TestEnv.idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码重置为123456,请及时修改密码!", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog closes the reset screen.
		assertTrue(screen.isFinishing());
		assertOpens(HomeActivity.class, loginAs("13900000002", "123456"));
	}

	@Test
	public void changePasswordAndSupervisorPhone() {
		MyidAcy screen = myAccount("200000.001", "钱七");
		((EditText) screen.findViewById(R.id.ET_set_lingdao_num)).setText("13800000002");
		screen.findViewById(R.id.change_ld_num).performClick();
		// The supervisor number is saved before the password part of the test.
		assertToast("修改领导号码成功！");
		// The first field edited after both matched: the confirmation no longer matches, nothing is sent.
		((EditText) screen.findViewById(R.id.ET_set_pwd)).setText("abc12345");
		((EditText) screen.findViewById(R.id.ET_set_pwd_again)).setText("abc12345");
		((EditText) screen.findViewById(R.id.ET_set_pwd)).setText("abc99999");
		screen.findViewById(R.id.btn_change_pwd).performClick();
		// The mismatch shows the warn_pwd_again view.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.warn_pwd_again).getVisibility());
		// Waits a second to show the screen stays open when nothing is sent.
		assertFalse(TestEnv.idleUntil(1000, screen::isFinishing));
		changePassword(screen, "abc12345");
		try {
			// After the change, tokey holds 32 lowercase hex characters and the user is logged
			// out.
			assertTrue(ConfigManager.getString(app, "tokey", "").matches("[0-9a-f]{32}"));
			assertFalse(ConfigManager.getBoolean(app, "isLogin", true));
			// The screen finishes with result code 100.
			assertEquals(100, shadowOf(screen).getResultCode());
			assertOpens(HomeActivity.class, loginAs("13900000001", "abc12345"));
		} finally {
			// A fresh MyidAcy is needed because the first one is already finishing.
			changePassword(myAccount("200000.001", "钱七"), "123456");
		}
	}

	@Test
	public void logoutOffersUploadThenClearsLoginAndStopsServices() throws Exception {
		ConfigManager.put(app, "isLogin", true);
		ConfigManager.put(app, "userPhone", "100000.003");
		ConfigManager.put(app, "userName", "王五");
		// A non-zero lasttime lets the test see it reset to 0 on logout.
		app.getSharedPreferences(Constant.SP_NAME, 0).edit().putLong("lasttime", 1234L).commit();
		ReceiveBean unsent = new ReceiveBean();
		unsent.setId("logout-1");
		unsent.setNum("9400000001");
		unsent.setUserName("100000.003");
		// A saved, unsent record for this user gives the logout something to offer for upload.
		DbUtils.create(app, "SCAN_DB.db").save(unsent);
		CommonUtil.setAlam(8, 0, app, 111);
		CommonUtil.setAlam(9, 0, app, 555);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Both alarms, ids 111 and 555, must be scheduled before logout so that their removal can
		// be checked.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		HomeActivity home = TestEnv.open(HomeActivity.class, new Intent(app, HomeActivity.class));
		home.findViewById(R.id.btn_refresh).performClick();
		// btn_refresh on the home screen opens SettingAcy for a result.
		Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
		assertOpens(SettingAcy.class, started);
		SettingAcy setting = TestEnv.open(SettingAcy.class, started);
		TestEnv.startedServices();

		setting.findViewById(R.id.btn_exit).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The positive button only starts UploadService; the user stays logged in and the screen
		// stays open.
		assertEquals(names(UploadService.class), TestEnv.startedServices());
		assertFalse(setting.isFinishing());
		assertTrue(ConfigManager.getBoolean(app, "isLogin", false));

		setting.findViewById(R.id.btn_exit).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// The negative button performs the logout itself.
		assertFalse(ConfigManager.getBoolean(app, "isLogin", true));
		// The next employee's sync starts from the beginning.
		assertEquals(0L, app.getSharedPreferences(Constant.SP_NAME, 0).getLong("lasttime", -1));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		List<String> stopped = new ArrayList<>();
		// Drains the queue of stopped services; containsAll ignores their order and any extra
		// stops.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.containsAll(names(ShowLocationService.class, BluebindService.class, UpdateService.class,
				ProtectService.class, UploadService.class, MyService.class)));
		assertEquals(100, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		// Passing SettingAcy's result code 100 back to the home screen makes it finish too.
		shadowOf(home).receiveResult(started, shadowOf(setting).getResultCode(), null);
		assertTrue(home.isFinishing());
	}
}
