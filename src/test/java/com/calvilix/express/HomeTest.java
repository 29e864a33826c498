/*
 * Checks the home dashboard, the performance count screen, and the day check with its add-bill
 * follow-up. Each test first puts scan data on the server and then reads what the screens show.
 * uploadScans posts scans in the scan-file format, loggedIn writes the login prefs for a code, and
 * the tests wait with TestEnv.idleUntil for counts that load in the background.
 * shadowOf(app).getNextStartedActivity takes one started intent off a queue, so each click is
 * matched to the intent it started. Local counts come from the SCAN_DB and BILL_DB databases,
 * which the tests write and read directly.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.activity.AddBillACY;
import com.calvilix.express.activity.AttenList;
import com.calvilix.express.activity.DayCountAcy;
import com.calvilix.express.activity_setting.CountAcy;
import com.calvilix.express.activity_setting.SettingAcy;
import com.calvilix.express.activity_task.TaskAndMessage;
import com.calvilix.express.activity_task.ToolsAcy;
import com.calvilix.express.acy_calllist.MailListAcy;
import com.calvilix.express.allscanacy.DispatchAcy;
import com.calvilix.express.allscanacy.DispatchHistoryAcy;
import com.calvilix.express.allscanacy.QuestionAcy;
import com.calvilix.express.allscanacy.QuestionHistoryAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.allscanacy.SignHistoryAcy;
import com.calvilix.express.allscanacy.TakeAcy;
import com.calvilix.express.allscanacy.TakeHistoryAcy;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.soundrecode.SoundListAcy;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.view.JDView;
import com.calvilix.express.worknote.NoteTabAcy;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home dashboard, performance statistics and the daily delivery check (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Application app;

	@Before
	public void setUp() {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** The prefs LoginActivity writes, for a scanner code no other test uses. */
	private void loggedIn(String code) {
		ConfigManager.put(app, "isLogin", true);
		ConfigManager.put(app, "userPhone", code);
		ConfigManager.put(app, "userName", "测试员");
	}

	/** Puts scans on the stub server as UploadService's scan file does: a header, then one line a scan. */
	private static void uploadScans(String scanner, String... lines) throws IOException {
		// Lines end in CRLF. The header carries the scanner code, which is the same code loggedIn
		// later sets as userPhone, so the screens count these scans for that user.
		StringBuilder csv = new StringBuilder("45,350000000006656," + scanner + "\r\n");
		for (String line : lines) {
			csv.append(line).append("\r\n");
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://upload.example:7128/qywapwar/AcceptWapFile")
				.openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/csv; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(csv.toString().getBytes("UTF-8"));
		out.close();
		// The server answers "true" once it has taken the file; any other answer fails the test
		// before a screen is opened.
		assertEquals("true", new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void assertOpens(Class<?> screen, Intent started) {
		assertNotNull(started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The main looper is idled after the click so the work the button posts has run before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HomeActivity openHome() {
		return TestEnv.open(HomeActivity.class, new Intent(app, HomeActivity.class));
	}

	private static int backgroundOf(View view) {
		// Backgrounds are compared by the drawable resource id Robolectric records when the
		// drawable is created.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeShowsNameOneBarPerRefreshAndNetworkState() {
		loggedIn("100000.952");
		HomeActivity home = openHome();
		assertEquals(" 测试员", text(home, R.id.title_tv));
		FrameLayout bar = (FrameLayout) home.findViewById(R.id.framell);
		// The performance bar is added only after a load, so the test waits for its first child.
		assertTrue(TestEnv.idleUntil(10000, () -> bar.getChildCount() > 0));
		home.onRefresh();
		// This wait is meant to time out: a refresh replaces the bar instead of adding a second
		// one, which leaves a single JDView. This code has no dispatches, so the count reads 0.
		TestEnv.idleUntil(2000, () -> bar.getChildCount() > 1);
		assertEquals(1, bar.getChildCount());
		assertTrue(bar.getChildAt(0) instanceof JDView);
		assertEquals("0", text(home, R.id.tv_pjNum));

		View net = home.findViewById(R.id.iv_netState);
		assertEquals(R.drawable.iv_online, backgroundOf(net));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network and sending the connectivity broadcast switch the icon to
		// the offline drawable once the looper runs the receiver.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.iv_no_line, backgroundOf(net));
		// The clock check against the stub's Date header leaves the screen open.
		assertFalse(home.isFinishing());
	}

	@Test
	public void homeCountsSignedAndProblemAmongDispatched() throws IOException {
		long now = System.currentTimeMillis();
		long yesterday = now - 24L * 3600 * 1000;
		// Each line holds the bill, the scan type, then a name or reason, then the time. Going by
		// the counts asserted, p is a dispatch, q a signing and w a problem.
		uploadScans("100000.951", "951000001,p,951," + now, "951000002,p,951," + now, "951000003,p,951," + now,
				"951000004,p,951," + now, "951000002,q,王小二," + now, "951000003,w,客户拒收,," + now,
				"951000004,q,王小二," + now, "951000004,w,客户拒收,," + now, "951000005,q,王小二," + now,
				"951000006,p,951," + yesterday);
		loggedIn("100000.951");
		HomeActivity home = openHome();
		// Four bills were dispatched today, …001 to …004. …006 was dispatched yesterday, and …005
		// was signed without a dispatch, so neither counts. Among the four, …002 and …004 are
		// signed and …003 is a problem, which gives 4, 2 and 1.
		assertTrue(TestEnv.idleUntil(10000, () -> "4".equals(text(home, R.id.tv_pjNum))));
		// A bill both signed and reported counts as signed; the rest are neither.
		assertEquals("2", text(home, R.id.tv_signNum));
		assertEquals("1", text(home, R.id.tv_questionNum));
	}

	@Test
	public void homeTilesOpenTheirScreens() {
		loggedIn("100000.955");
		HomeActivity home = openHome();
		// Each entry holds the tile id, the expected screen and the scantype extra; null means the
		// intent carries no such extra.
		Object[][] tiles = { { R.id.tv_sjScan, CaptureActivity.class, "收件" }, { R.id.tv_pjScan, CaptureActivity.class, "派件" },
				{ R.id.tv_sign, CaptureActivity.class, "签收" }, { R.id.tv_question, CaptureActivity.class, "问题件" },
				{ R.id.tv_genzong, CaptureActivity.class, "关注" }, { R.id.tv_note, NoteTabAcy.class, null },
				{ R.id.tv_sound, SoundListAcy.class, null }, { R.id.tv_pjNum, DispatchHistoryAcy.class, null },
				{ R.id.tv_signNum, SignHistoryAcy.class, null }, { R.id.tv_questionNum, QuestionHistoryAcy.class, null },
				{ R.id.tv_jd, CountAcy.class, null }, { R.id.btn_refresh, SettingAcy.class, null },
				{ R.id.btn_K8, DispatchHistoryAcy.class, null }, { R.id.btn_penalty, CaptureActivity.class, "录入" },
				{ R.id.btn_performance, CountAcy.class, null }, { R.id.btn_query, CaptureActivityPortrait.class, "关注" },
				{ R.id.btn_tools, ToolsAcy.class, null }, { R.id.btn_calllist, MailListAcy.class, null },
				{ R.id.btn_task, TaskAndMessage.class, null }, { R.id.btn_setting, SettingAcy.class, null } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each tile is checked
			// against its own start, and a tile that starts nothing fails on null.
			Intent started = shadowOf(app).getNextStartedActivity();
			assertOpens((Class<?>) tile[1], started);
			assertEquals(tile[2], started.getStringExtra("scantype"));
		}
		home.findViewById(R.id.btn_scan).performClick();
		// Item 1 of the scan chooser opens the portrait scanner for problem items.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent scan = shadowOf(app).getNextStartedActivity();
		assertOpens(CaptureActivityPortrait.class, scan);
		assertEquals("问题件", scan.getStringExtra("scantype"));

		// With a scanning gun bound, the scan tiles open the gun screens.
		ConfigManager.put(app, "mac", "00:11:22:33:44:55");
		HomeActivity gun = openHome();
		Object[][] gunTiles = { { R.id.tv_sjScan, TakeAcy.class }, { R.id.tv_pjScan, DispatchAcy.class },
				{ R.id.tv_sign, SignAcy.class }, { R.id.tv_question, QuestionAcy.class }, { R.id.tv_genzong, AttenList.class } };
		for (Object[] tile : gunTiles) {
			gun.findViewById((Integer) tile[0]).performClick();
			assertOpens((Class<?>) tile[1], shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void countShowsLocalAndMonthCountsAndRefreshesOnUpload() throws Exception {
		long now = System.currentTimeMillis();
		// One month back lands outside this month's dispatch count.
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		// On the server there are two q lines, one s, one w, and three p this month plus one last
		// month. The screen shows 2 signed, 1 taken, 1 problem and 3 dispatched.
		uploadScans("100000.953", "953000001,q,王小二," + now, "953000002,q,王小二," + now,
				"953000003,s,953,1.5,,"+ now, "953000004,w,客户拒收,," + now, "953000005,p,953," + now,
				"953000006,p,953," + now, "953000007,p,953," + now, "953000008,p,953," + lastMonth.getTimeInMillis());
		loggedIn("100000.953");
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		db.createTableIfNotExist(QuestionBean.class);
		db.createTableIfNotExist(SendBean.class);
		// There are two local problem items, one marked uploaded with "1", and one send record
		// with no upload flag. They give 1 of 2 problem items uploaded and 0 of 1 signed.
		for (String n : new String[] { "1", "2" }) {
			QuestionBean q = new QuestionBean();
			q.setId(n);
			q.setNum(n);
			q.setUpload(n.equals("1") ? "1" : "0");
			db.save(q);
		}
		SendBean s = new SendBean();
		s.setNum("3");
		db.save(s);

		CountAcy count = TestEnv.open(CountAcy.class, new Intent(app, CountAcy.class));
		assertEquals("1(已上传)/2(已扫描)", text(count, R.id.TV_questionCount_Local));
		assertEquals("0(已上传)/1(已扫描)", text(count, R.id.TV_signCount_Local));
		assertEquals("0(已上传)/0(已扫描)", text(count, R.id.PJCount_Local));
		// Local counts appear at once, but server counts arrive later, so the wait is on the
		// signed count.
		assertTrue(TestEnv.idleUntil(10000, () -> "2".equals(text(count, R.id.TV_signCount))));
		assertEquals("1", text(count, R.id.takeCount));
		assertEquals("1", text(count, R.id.TV_questionCount));
		assertEquals("3", text(count, R.id.PJCount));

		PJBean p = new PJBean();
		p.setId("4");
		p.setNum("4");
		p.setUpload("1");
		db.save(p);
		// A dispatch record saved while the screen is open shows only after the "uploaded.finish"
		// broadcast makes the screen read the local counts again.
		app.sendBroadcast(new Intent("uploaded.finish"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1(已上传)/1(已扫描)", text(count, R.id.PJCount_Local));

		count.findViewById(R.id.btn_upload).performClick();
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Each icon opens the history screen for its count.
		Object[][] icons = { { R.id.iv_questionj, QuestionHistoryAcy.class }, { R.id.iv_sign, SignHistoryAcy.class },
				{ R.id.iv_takej, TakeHistoryAcy.class }, { R.id.iv_pjCount, DispatchHistoryAcy.class } };
		for (Object[] icon : icons) {
			count.findViewById((Integer) icon[0]).performClick();
			assertOpens((Class<?>) icon[1], shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void dayCheckListsBillsAndAddBillSignsOrReportsTheOpenOnes() throws Exception {
		long now = System.currentTimeMillis();
		// Four bills are dispatched today. …003 is then signed and …004 reported, which leaves
		// …001 and …002 open.
		uploadScans("100000.954", "954000001,p,954," + now, "954000002,p,954," + now, "954000003,p,954," + now,
				"954000004,p,954," + now, "954000003,q,王小二," + now, "954000004,w,客户拒收,," + now);
		loggedIn("100000.954");
		DayCountAcy day = TestEnv.open(DayCountAcy.class, new Intent(app, DayCountAcy.class));
		assertTrue(TestEnv.idleUntil(10000, () -> "共有4信息！".equals(text(day, R.id.message_num))));
		assertEquals(View.GONE, day.findViewById(R.id.dayCountWarn).getVisibility());
		ListView list = (ListView) day.findViewById(R.id.lv_code_atten);
		// Drawing the rows again must not list a bill twice for 补录.
		StringBuilder marks = new StringBuilder();
		// Each row's bill number, problem mark and sign mark are joined. Rows run highest bill
		// first: …004 is a problem, …003 is signed, and the other two are neither.
		for (int i = 0; i < 4; i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.billnum, R.id.billquestion, R.id.billsign }) {
				marks.append(((TextView) row.findViewById(id)).getText());
			}
			marks.append(' ');
		}
		assertEquals("954000004√× 954000003×√ 954000002×× 954000001×× ", marks.toString());

		// The refresh button starts the add-bill screen with only the open bills. They are sorted
		// here because their order is not part of the check.
		day.findViewById(R.id.btn_refresh).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertOpens(AddBillACY.class, started);
		List<String> open = new ArrayList<>(started.getStringArrayListExtra("billList"));
		Collections.sort(open);
		assertEquals(Arrays.asList("954000001", "954000002"), open);

		AddBillACY add = TestEnv.open(AddBillACY.class, started);
		ListView rows = (ListView) add.findViewById(R.id.Lv_addBill);
		// getView builds the row fresh each time, and after a save the remaining bill moves up to
		// position 0.
		View sign = rows.getAdapter().getView(0, null, rows);
		String signed = ((TextView) sign.findViewById(R.id.billCode)).getText().toString();
		((EditText) sign.findViewById(R.id.signName)).setText("A");
		sign.findViewById(R.id.btn_addBill).performClick();
		// A one-character name breaks the 2-to-5-character rule, so it is refused.
		assertEquals("请输入2-5位签收人姓名！", ShadowToast.getTextOfLatestToast());
		((EditText) sign.findViewById(R.id.signName)).setText("王小二");
		sign.findViewById(R.id.btn_addBill).performClick();
		// A valid name saves the bill, removes its row and starts the upload. Confirming the
		// dialog that follows marks the bill as followed and shows the success toast.
		assertTrue(TestEnv.idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestEnv.idleUntil(10000, () -> "关注运单成功！".equals(ShadowToast.getTextOfLatestToast())));
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		// The sign is stored locally with the name and upload "0", and the bill is also recorded
		// in BILL_DB.
		SendBean sb = db.findFirst(Selector.from(SendBean.class).where("num", "=", signed));
		assertEquals("王小二", sb.getName());
		assertEquals("0", sb.getUpload());
		assertNotNull(DbUtils.create(app, Constant.BILL_DB).findFirst(Selector.from(BillBean.class).where("billNum", "=", signed)));

		View problem = rows.getAdapter().getView(0, null, rows);
		String reported = ((TextView) problem.findViewById(R.id.billCode)).getText().toString();
		// Tapping the type turns the row into a problem report, which needs a problem type before
		// it can be saved.
		problem.findViewById(R.id.billType).performClick();
		problem.findViewById(R.id.btn_addBill).performClick();
		assertEquals("请选择问题件类型！", ShadowToast.getTextOfLatestToast());
		problem.findViewById(R.id.question_type).performClick();
		// Two list dialogs in turn, first item then third, set the type whose stored reason is
		// checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		problem.findViewById(R.id.btn_addBill).performClick();
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		// The save shows as a new dialog, and after it no bills remain to add.
		assertTrue(TestEnv.idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != previous));
		assertEquals(0, rows.getAdapter().getCount());
		QuestionBean qb = db.findFirst(Selector.from(QuestionBean.class).where("num", "=", reported));
		assertEquals("客户拒收", qb.getReason());
		assertEquals("0", qb.getUpload());
	}
}
