/*
 * Exercises the scan screens for pickup, dispatch, sign and problem parcels, their history screens
 * and UploadService against the test server. Scans come in two ways: as the broadcast
 * BluebindService sends while a screen is open, or as a held BilltempBean row that a screen picks
 * up when it opens. A typical test lists a bill, sets its courier, signer or reason through a
 * dialog, submits it, runs the started UploadService, and then polls the server until it reports a
 * scan of that bill and type. The static helpers bill, row and answer are shared with ScanGunTest.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.activity.AttenList;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.allscanacy.DispatchAcy;
import com.calvilix.express.allscanacy.Index_Activity;
import com.calvilix.express.allscanacy.InputBillHistoryAcy;
import com.calvilix.express.allscanacy.QuestionAcy;
import com.calvilix.express.allscanacy.QuestionHistoryAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.allscanacy.TakeAcy;
import com.calvilix.express.allscanacy.TakeHistoryAcy;
import com.calvilix.express.allscanacy.ThrowHistoryAcy;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.EmployeeBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.bean.ThrowBean;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.lidroid.xutils.DbUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cn.hugo.android.scanner.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8: the scan screens fed by the gun or the camera, their histories, the upload and the gun binding. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * The logged-in phone used as the scanner code; ScanGunTest reuses it.
	 */
	static final String ME = "100000.001";
	/**
	 * Shared across all tests in the JVM, so bill numbers made within the same millisecond still
	 * differ.
	 */
	private static int serial;

	private Application app;

	@Before
	public void setUp() {
		TestEnv.server();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		app = RuntimeEnvironment.getApplication();
		ConfigManager.put(app, "userPhone", ME);
		ConfigManager.put(app, "userName", "张三");
		ConfigManager.put(app, "isLogin", true);
	}

	/** A bill number no other run of the server has seen. */
	static String bill() {
		// For example, at millisecond 5000 with serial at 7 this yields 500007; up to 100 calls in
		// one millisecond stay distinct, and later runs use larger times.
		return String.valueOf(System.currentTimeMillis() * 100 + (serial++ % 100));
	}

	/** A line read from the gun while a scan screen is open, as BluebindService broadcasts it. */
	private void gun(String num) {
		app.sendBroadcast(new Intent(Constant.scanNumReceive).putExtra(Constant.SCANNUM, num));
		// The receiver only runs when the main looper idles, so the row is listed by the time this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A line read from the gun while no scan screen is open, which BluebindService keeps for the next one. */
	private void gunBeforeOpen(String num) throws Exception {
		BilltempBean read = new BilltempBean();
		read.setBillNum(num);
		// Writing the row straight to the held table matches what the service stores when no
		// screen listens.
		DbUtils.create(app, "SCAN_DB.db").save(read);
	}

	/** The screen's list laid out, and its row i. */
	static View row(ListView lv, int i) {
		// Robolectric does not lay views out by itself; a fixed 480 by 1600 pass makes the
		// ListView create its rows. getChildAt counts visible children, so the index equals the
		// position only while the list is not scrolled.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 1600);
		return lv.getChildAt(i);
	}

	/** Types text into the latest dialog's edit field and confirms it. */
	static void answer(String text) {
		// Assumes the latest dialog's view is a single EditText; any other view would fail the
		// cast.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the site's courier list that TakeAcy and DispatchAcy fetch when they open. */
	private void employeesLoaded() throws Exception {
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		// The typed courier codes can only be resolved once the fetched list is stored, so tests
		// wait up to 10 seconds for at least one row.
		assertTrue(TestEnv.idleUntil(10000, () -> {
			try {
				return db.count(EmployeeBean.class) > 0;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	/** Runs the UploadService the screen started, until the server keeps a scan of the bill. */
	static JSONObject uploaded(String bill, String type) throws Exception {
		Intent[] started = new Intent[1];
		assertTrue(TestEnv.idleUntil(5000, () -> {
			// getNextStartedService consumes each recorded intent, so services started before
			// UploadService are dropped while searching.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if (UploadService.class.getName().equals(next.getComponent().getClassName())) {
					started[0] = next;
					return true;
				}
			}
			return false;
		}));
		// Robolectric does not run started services, so the found intent is built and started by
		// hand.
		Robolectric.buildService(UploadService.class, started[0]).create().startCommand(0, 1);
		JSONObject[] found = new JSONObject[1];
		// The server is polled for up to 15 seconds; each miss returns null and the loop keeps
		// idling.
		assertTrue(TestEnv.idleUntil(15000, () -> (found[0] = serverScan(bill, type)) != null));
		return found[0];
	}

	/** The server's scan of the bill of that type (收件, 派件, 签收, 问题件), or null. */
	static JSONObject serverScan(String bill, String type) {
		try {
			// type=4 asks the server for every scan of the bill; the matching entry is picked by
			// its scanType field.
			JSONArray list = new JSONObject(post("http://upload.example/ScanGun/qryXInfo", "type=4&billCode=" + bill))
					.getJSONArray("dataList");
			for (int i = 0; i < list.length(); i++) {
				if (type.equals(list.getJSONObject(i).getString("scanType"))) {
					return list.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read returns -1 at the end of the reply; the reply is decoded as UTF-8.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static <T extends Activity> T open(Class<T> type) {
		return TestEnv.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	@Test
	public void pickUpFromGunGetsTakerAndIsUploaded() throws Exception {
		String bill = bill();
		// The bill is held before the screen opens, so it must be listed as the screen starts.
		gunBeforeOpen(bill);
		TakeAcy screen = open(TakeAcy.class);
		employeesLoaded();
		ListView lv = screen.findViewById(R.id.lv_code_atten);
		row(lv, 0).findViewById(R.id.signName).performClick();
		// Typing a courier code makes the row show the name the stored courier list has for it.
		answer("002");
		assertEquals("李四", ((TextView) row(lv, 0).findViewById(R.id.signName)).getText().toString());
		// The refresh button must empty the list and start UploadService, which the next asserts
		// and uploaded rely on.
		screen.findViewById(R.id.btn_refresh).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		JSONObject scan = uploaded(bill, "收件");
		assertEquals(ME, scan.getString("scannerCode"));
		assertTrue(scan.getString("remark"), scan.getString("remark").contains("李四"));
		// The submitted pickup stays in the local history as one row.
		assertEquals(1, ((ListView) open(TakeHistoryAcy.class).findViewById(R.id.lv_code_atten)).getAdapter().getCount());
	}

	@Test
	public void dispatchFromGunGetsDispatcherAndIsUploaded() throws Exception {
		DispatchAcy screen = open(DispatchAcy.class);
		employeesLoaded();
		String bill = bill();
		// The screen is already open here, so the read comes as a broadcast rather than a held
		// row.
		gun(bill);
		ListView lv = screen.findViewById(R.id.lv_code_atten);
		row(lv, 0).findViewById(R.id.signName).performClick();
		answer("003");
		screen.findViewById(R.id.btn_refresh).performClick();
		assertEquals(0, lv.getAdapter().getCount());
		JSONObject scan = uploaded(bill, "派件");
		assertTrue(scan.getString("remark"), scan.getString("remark").contains("王五"));
	}

	@Test
	public void signFromGunGetsSignerOpensDetailAndIsUploaded() throws Exception {
		SignAcy screen = open(SignAcy.class);
		String bill = bill();
		gun(bill);
		ListView lv = screen.findViewById(R.id.lv_code_atten);
		row(lv, 0).findViewById(R.id.signName).performClick();
		// The signer is free text, and the bill code opens Index_Activity with that signer shown.
		answer("周签收");
		row(lv, 0).findViewById(R.id.billCode).performClick();
		Intent detail = TestEnv.nextStarted(2000);
		assertEquals(Index_Activity.class.getName(), detail.getComponent().getClassName());
		Index_Activity index = TestEnv.open(Index_Activity.class, detail);
		assertEquals("签收人：周签收", ((TextView) index.findViewById(R.id.index_name)).getText().toString());
		screen.findViewById(R.id.btn_refresh).performClick();
		JSONObject scan = uploaded(bill, "签收");
		assertTrue(scan.getString("remark"), scan.getString("remark").contains("周签收"));
	}

	@Test
	public void problemParcelFromGunGetsReasonAndIsUploaded() throws Exception {
		String bill = bill();
		gunBeforeOpen(bill);
		QuestionAcy screen = open(QuestionAcy.class);
		ListView lv = screen.findViewById(R.id.lv_code_atten);
		row(lv, 0).findViewById(R.id.question_type).performClick();
		// The first list picks a category; the second, item 1, picks a reason from R.array.one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		String reason = app.getResources().getStringArray(R.array.one)[1];
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btn_refresh).performClick();
		JSONObject scan = uploaded(bill, "问题件");
		// Only the text after the first '.' is expected in the remark; a reason "N.text" must put
		// "text" there.
		assertTrue(scan.getString("remark"), scan.getString("remark").contains(reason.substring(reason.indexOf('.') + 1)));
		assertEquals(1, ((ListView) open(QuestionHistoryAcy.class).findViewById(R.id.lv_code_atten)).getAdapter().getCount());
	}

	/** A bill read twice on a scan screen is listed once, and the second read is told. */
	@Test
	public void repeatedScanIsListedOnce() {
		// Each screen is destroyed before the next is built, so only one screen is listed when a
		// broadcast is sent.
		for (Class<? extends Activity> type : List.of(TakeAcy.class, DispatchAcy.class, SignAcy.class, QuestionAcy.class)) {
			org.robolectric.android.controller.ActivityController<? extends Activity> run = Robolectric
					.buildActivity(type, new Intent(app, type)).setup();
			Activity screen = run.get();
			String bill = bill();
			gun(bill);
			// Resetting between the two reads ensures the toast checked below comes from the
			// repeat.
			ShadowToast.reset();
			gun(bill);
			assertEquals(type.getSimpleName(), 1, ((ListView) screen.findViewById(R.id.lv_code_atten)).getAdapter().getCount());
			assertEquals("已经扫描过！", ShadowToast.getTextOfLatestToast());
			run.destroy();
		}
	}

	/** The back key on a scan screen with bills listed asks first, and the screen stays until the answer. */
	@Test
	public void backKeyWithScansAsksBeforeLeaving() {
		for (Class<? extends Activity> type : List.of(TakeAcy.class, DispatchAcy.class, SignAcy.class, QuestionAcy.class,
				AttenList.class)) {
			Activity screen = open(type);
			gun(bill());
			// Clearing old dialogs makes the latest dialog the one raised by the back key.
			ShadowAlertDialog.reset();
			// Both key actions are sent so the screen sees a full back press, however it handles
			// the key.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(type.getSimpleName(), ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertFalse(type.getSimpleName(), screen.isFinishing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(type.getSimpleName(), screen.isFinishing());
		}
	}

	/** Each row keeps the courier given to its own bill when rows are removed and drawn again. */
	@Test
	public void rowsKeepTheirOwnCourierWhenRedrawn() throws Exception {
		for (Class<? extends Activity> type : List.of(TakeAcy.class, DispatchAcy.class)) {
			Activity screen = open(type);
			employeesLoaded();
			String first = bill();
			gun(first);
			gun(bill());
			gun(bill());
			ListView lv = screen.findViewById(R.id.lv_code_atten);
			// With rows a, b and c, b gets code 002; deleting a leaves b, c, so c is now row 1 and
			// gets 003. Row 0 must still show b's courier and not c's.
			row(lv, 1).findViewById(R.id.signName).performClick();
			answer("002");
			row(lv, 0).findViewById(R.id.iv_delete_image).performClick();
			row(lv, 1).findViewById(R.id.signName).performClick();
			answer("003");
			assertEquals("李四", ((TextView) row(lv, 0).findViewById(R.id.signName)).getText().toString());
			assertEquals("王五", ((TextView) row(lv, 1).findViewById(R.id.signName)).getText().toString());
			Object kept = lv.getAdapter().getItem(0);
			// The stored code sits in PJBean on one screen and in ReceiveBean on the other, hence
			// the type check.
			assertEquals("100000.002", kept instanceof PJBean ? ((PJBean) kept).getPjcode() : ((ReceiveBean) kept).getReceiveName());
		}
	}

	/** A scan screen closed while it fetches the couriers takes its progress dialog down. */
	@Test
	public void closedScreenTakesItsProgressDialogDown() throws Exception {
		// The proxy port is pointed at a socket that is bound but never accepts; connections wait
		// in its backlog, so the courier fetch stays pending and its progress dialog stays up.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket slow = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			org.robolectric.android.controller.ActivityController<TakeAcy> run = Robolectric
					.buildActivity(TakeAcy.class, new Intent(app, TakeAcy.class)).setup();
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			// The full lifecycle is driven to destroy so the dialog is taken down while the fetch
			// is still pending.
			run.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** A stopped UploadService stops its two-minute upload timer with it. */
	@Test
	public void stoppedUploadServiceStopsItsTimer() {
		ServiceController<UploadService> run = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
		// The private timer is read by reflection; Timer.schedule throws IllegalStateException
		// once the timer is cancelled, which proves destroy cancelled it.
		Timer timer = ReflectionHelpers.getField(run.get(), "timer");
		run.destroy();
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	/** A pending pickup is uploaded from its history, shows as uploaded, opens its trace and is then deleted. */
	@Test
	public void takeHistoryUploadsOpensAndDeletesUploaded() throws Exception {
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		String bill = bill();
		// One row is saved for another user, so the history must list only the logged-in user's
		// row.
		db.save(receive(bill, ME));
		db.save(receive(bill(), "100000.003"));
		TakeHistoryAcy screen = open(TakeHistoryAcy.class);
		ListView lv = screen.findViewById(R.id.lv_code_atten);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("未上传！", ((TextView) row(lv, 0).findViewById(R.id.tv_isupload)).getText().toString());
		screen.findViewById(R.id.btn_upload).performClick();
		// Waits for the server to keep the pickup; the row's mark is then polled for separately,
		// since it may change later.
		uploaded(bill, "收件");
		assertTrue(TestEnv.idleUntil(5000,
				() -> "已上传！".equals(((TextView) row(lv, 0).findViewById(R.id.tv_isupload)).getText().toString())));
		row(lv, 0).findViewById(R.id.tv_billdetail).performClick();
		// The trace opens BillDetailAcy with the bill number as the billCode extra.
		Intent detail = TestEnv.nextStarted(2000);
		assertEquals(BillDetailAcy.class.getName(), detail.getComponent().getClassName());
		assertEquals(bill, detail.getStringExtra("billCode"));
		String pending = bill();
		db.save(receive(pending, ME));
		screen.findViewById(R.id.btn_refresh).performClick();
		// After the delete, only the new pending row is left: both the uploaded row and the other
		// user's row are gone.
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(pending, db.findAll(ReceiveBean.class).get(0).getNum());
		assertEquals(1, db.findAll(ReceiveBean.class).size());
	}

	private static ReceiveBean receive(String bill, String user) {
		ReceiveBean rb = new ReceiveBean();
		rb.setId(bill);
		rb.setNum(bill);
		rb.setUserName(user);
		rb.setReceiveName("100000.002");
		rb.setReceivePhone("0");
		rb.setTime("2026-01-05 10:00:00");
		return rb;
	}

	/** Bills typed on the scanner for 抛货 and 录入 are listed in their histories; 抛货's delete keeps the 录入 rows. */
	@Test
	public void throwAndInputHistoriesListAndDeleteTheirOwnRows() throws Exception {
		String thrown = bill();
		String input = bill();
		// Typed bills for the two scan types go to separate tables, which the two histories list.
		scanTyped("抛货", thrown);
		scanTyped("录入", input);
		ThrowHistoryAcy throwScreen = open(ThrowHistoryAcy.class);
		ListView lv = throwScreen.findViewById(R.id.lv_code_atten);
		assertEquals("1. " + thrown, ((TextView) row(lv, 0).findViewById(R.id.tv_code)).getText().toString());
		throwScreen.findViewById(R.id.btn_refresh).performClick();
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		// Deleting on the throw history empties ThrowBean, while the input history below still
		// lists its row.
		assertEquals(0, db.findAll(ThrowBean.class).size());
		InputBillHistoryAcy inputScreen = open(InputBillHistoryAcy.class);
		ListView inputs = inputScreen.findViewById(R.id.lv_code_atten);
		assertEquals("1. " + input, ((TextView) row(inputs, 0).findViewById(R.id.tv_code)).getText().toString());
		row(inputs, 0).findViewById(R.id.tv_billdetail).performClick();
		assertEquals(input, TestEnv.nextStarted(2000).getStringExtra("billCode"));
	}

	/** The scanner screen as HomeActivity starts it, with the code typed, added and handed on. */
	private void scanTyped(String scantype, String num) {
		// The scantype extra picks the kind of scan, as the home screen sets it; typing, adding
		// and finishing hands the code on.
		CaptureActivity scanner = TestEnv.open(CaptureActivity.class,
				new Intent(app, CaptureActivity.class).putExtra("scantype", scantype));
		((EditText) scanner.findViewById(R.id.et_input_num)).setText(num);
		scanner.findViewById(R.id.btn_input_num).performClick();
		scanner.findViewById(R.id.qr_scan_done).performClick();
	}

	/** Only the reply "true" marks the rows uploaded: a broken reply leaves them for the next run. */
	@Test
	public void uploadMarksRowsOnlyOnTrue() throws Exception {
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		String bill = bill();
		SendBean sb = new SendBean();
		sb.setNum(bill);
		sb.setName("吴收");
		sb.setTime("2026-01-05 10:00:00");
		sb.setUserName(ME);
		// A newly saved SendBean is expected to start with upload "0", the pending mark checked
		// later.
		db.save(sb);
		boolean[] finished = new boolean[1];
		// Counts the "uploaded.finish" broadcast, which must only arrive after a successful
		// upload.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished[0] = true;
			}
		}, new IntentFilter("uploaded.finish"));
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket broken = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
			Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
			// accept blocks until the service connects, and closing at once drops it with no
			// reply, so the upload sees a broken answer.
			broken.accept().close();
			// Gives the failed upload time to finish before the proxy port is restored.
			Thread.sleep(1000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", db.findAll(SendBean.class).get(0).getUpload());
		// A broken reply must neither mark the row nor announce that the upload finished.
		assertTrue(!finished[0]);
		// HomeActivity's 补传 finds the row still pending and uploads it again
		Robolectric.buildActivity(HomeActivity.class).setup();
		uploaded(bill, "签收");
		assertTrue(TestEnv.idleUntil(5000, () -> finished[0]));
		// Only after the server keeps the scan is the row marked "1".
		assertEquals("1", db.findAll(SendBean.class).get(0).getUpload());
	}
}
