/*
 * Tests the camera scanning screens by feeding them synthetic preview frames. start builds an
 * activity and fires surfaceCreated on its preview so the screen opens the camera. see draws a
 * zxing barcode into an NV21 buffer of the camera's preview size and passes it to the shadow
 * camera's preview callback. The app's decode handler then works on its own thread, so results are
 * awaited with TestEnv.idleUntil. The camera is shared, so leave and tearDown destroy each screen
 * before another opens it, and server replies come from TestEnv.server.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.activity.AttenList;
import com.calvilix.express.allscanacy.InputBillHistoryAcy;
import com.calvilix.express.allscanacy.QuestionHistoryAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.allscanacy.TakeAcy;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.quickscan.QuickScan;
import com.calvilix.express.scan.ActivityQRScan;
import com.calvilix.express.scan.CameraManager;
import com.calvilix.express.scanacy.QuestionScan;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.hugo.android.scanner.CaptureActivity;

/** Issue 8, camera scanning: the frame the camera would deliver holds a barcode drawn with zxing and goes through the app's decode handler. */
@RunWith(RobolectricTestRunner.class)
public class ScanCameraTest {

	private Application app;
	/**
	 * The single screen whose camera may be open; leave and tearDown use it to close the camera.
	 */
	private ActivityController<?> running;

	@Before
	public void setUp() {
		TestEnv.server();
		// Gives every media source a 100 ms duration with no preparation delay, so any sound a
		// screen plays can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		app = RuntimeEnvironment.getApplication();
		// The screens save scans under the user's phone, which the QuestionBean query in the last
		// test matches by userName.
		ConfigManager.put(app, "userPhone", ScanTest.ME);
		ConfigManager.put(app, "userName", "张三");
	}

	/** The camera is shared by the screens: close it as leaving a screen does. */
	@After
	public void tearDown() {
		if (running != null) {
			running.pause().stop().destroy();
		}
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() creates and resumes the screen, but the fake surface holder never calls its
		// callbacks on its own.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		running = c;
		SurfaceView preview = c.get().findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Calling each registered callback's surfaceCreated is what makes the screen open the
		// camera, since no real surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return c.get();
	}

	/** Leaves the running screen for the one it started, as the system does. */
	private Intent leave(Class<?> type) {
		Intent intent = TestEnv.nextStarted(2000);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Destroying the screen releases the camera so the next start can open it; running is
		// cleared so tearDown does not destroy it twice.
		running.pause().stop().destroy();
		running = null;
		return intent;
	}

	/** The camera sees a QR code of text; the handler decodes the frame on its thread. */
	private static void see(String text) throws Exception {
		see(text, BarcodeFormat.QR_CODE);
	}

	/**
	 * The camera sees a barcode of text held upright on the screen. In portrait the screen shows the sensor's frame
	 * turned by 90 degrees, so the code is drawn turned back in the frame.
	 */
	private static void see(String text, BarcodeFormat format) throws Exception {
		// The camera's preview size fixes the frame: w × h is the sensor's layout, not the upright
		// one.
		Camera camera = CameraManager.get().openDriver(null);
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width;
		int h = size.height;
		boolean portrait = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;
		int uw = portrait ? h : w;
		int uh = portrait ? w : h;
		// The code's side is the shorter preview side minus 20, leaving at least 10 white pixels
		// around it. Code 128 keeps a fixed height of 100.
		int side = Math.min(w, h) - 20;
		BitMatrix code = new MultiFormatWriter().encode(text, format, side, format == BarcodeFormat.QR_CODE ? side : 100);
		// NV21 holds w × h luma bytes followed by half as many chroma bytes. Filling everything
		// with 255 makes the luma plane white, and only luma pixels are darkened below.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		// The code is centered in upright coordinates. Example: preview 640×480 in portrait gives
		// uw 480, uh 640 and a 460-pixel QR, so left is 10 and top is 90.
		int left = (uw - code.getWidth()) / 2;
		int top = (uh - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					int ux = left + x;
					int uy = top + y;
					// In portrait, the upright point (ux, uy) lands at sensor row h−1−ux, column
					// uy. With w 640 and h 480, upright (0, 0) becomes index 479 × 640. In
					// landscape, rows and columns map directly.
					nv21[portrait ? (h - 1 - ux) * w + uy : uy * w + ux] = 0;
				}
			}
		}
		// The frame goes to the callback the screen registered. Decoding continues on the app's
		// handler thread, so callers poll for its effect.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** The camera sees a barcode of bill, and the scan screen lists the bill. */
	private static void listed(Activity screen, String bill, BarcodeFormat format) throws Exception {
		see(bill, format);
		TextView list = screen.findViewById(R.id.qr_scan_list);
		// Waits up to 5 seconds for the bill to appear in the scan list text.
		assertTrue(TestEnv.idleUntil(5000, () -> list.getText().toString().contains(bill)));
	}

	/**
	 * Pickup bills from the camera (ActivityQRScan) reach TakeAcy; from HomeActivity the app's capture screen reads
	 * each bill once from the camera and hands them to SignAcy (签 收) or AttenList (关注).
	 */
	@Test
	public void cameraAndCaptureScreensHandBillsOn() throws Exception {
		TestEnv.open(com.calvilix.express.quickscan.ScanMainAcy.class, new Intent()).findViewById(R.id.RL_take).performClick();
		ActivityQRScan qr = start(ActivityQRScan.class, TestEnv.nextStarted(2000));
		listed(qr, ScanTest.bill(), BarcodeFormat.QR_CODE);
		qr.findViewById(R.id.qr_scan_done).performClick();
		// The bill scanned on ActivityQRScan reaches TakeAcy through the intent it started.
		TakeAcy take = TestEnv.open(TakeAcy.class, leave(TakeAcy.class));
		assertEquals(1, ((ListView) take.findViewById(R.id.lv_code_atten)).getAdapter().getCount());

		HomeActivity home = TestEnv.open(HomeActivity.class, new Intent(app, HomeActivity.class));
		home.findViewById(R.id.btn_scan).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CaptureActivityPortrait capture = start(CaptureActivityPortrait.class, TestEnv.nextStarted(2000));
		capture.findViewById(R.id.qr_scan_done).performClick();
		// Pressing done with nothing scanned only shows a toast and starts nothing.
		assertEquals("请先扫描运单！", ShadowToast.getTextOfLatestToast());
		String first = ScanTest.bill();
		String second = ScanTest.bill();
		listed(capture, first, BarcodeFormat.QR_CODE);
		listed(capture, second, BarcodeFormat.QR_CODE);
		see(first);
		// Seeing a listed bill again shows a toast and does not add it, so done still hands over
		// two bills.
		assertTrue(TestEnv.idleUntil(5000, () -> "已经扫描过！".equals(ShadowToast.getTextOfLatestToast())));
		capture.findViewById(R.id.qr_scan_done).performClick();
		SignAcy sign = TestEnv.open(SignAcy.class, leave(SignAcy.class));
		ListView lv = sign.findViewById(R.id.lv_code_atten);
		assertEquals(2, lv.getAdapter().getCount());
		// Rows are numbered in scan order, so the second bill is row 1 with prefix "2. ".
		assertEquals("2. " + second, ((TextView) ScanTest.row(lv, 1).findViewById(R.id.billCode)).getText().toString());

		home.findViewById(R.id.btn_query).performClick();
		CaptureActivityPortrait query = start(CaptureActivityPortrait.class, TestEnv.nextStarted(2000));
		String followed = ScanTest.bill();
		listed(query, followed, BarcodeFormat.QR_CODE);
		query.findViewById(R.id.qr_scan_done).performClick();
		// The query capture hands its bills to AttenList as the "num" string list.
		assertEquals(Arrays.asList(followed), leave(AttenList.class).getStringArrayListExtra("num"));
	}

	/** The home tiles' scanner reads the camera: 收件 hands a Code 128 and a QR bill to TakeAcy, 录入 saves its bill. */
	@Test
	public void homeTileScannerReadsCameraFrames() throws Exception {
		HomeActivity home = TestEnv.open(HomeActivity.class, new Intent(app, HomeActivity.class));
		home.findViewById(R.id.tv_sjScan).performClick();
		CaptureActivity scanner = start(CaptureActivity.class, TestEnv.nextStarted(2000));
		assertEquals("收件扫描", ((TextView) scanner.findViewById(R.id.qr_scan_title)).getText().toString());
		// The same scanner accepts both a Code 128 and a QR bill.
		listed(scanner, ScanTest.bill(), BarcodeFormat.CODE_128);
		listed(scanner, ScanTest.bill(), BarcodeFormat.QR_CODE);
		scanner.findViewById(R.id.qr_scan_done).performClick();
		TakeAcy take = TestEnv.open(TakeAcy.class, leave(TakeAcy.class));
		assertEquals(2, ((ListView) take.findViewById(R.id.lv_code_atten)).getAdapter().getCount());

		home.findViewById(R.id.btn_penalty).performClick();
		CaptureActivity input = start(CaptureActivity.class, TestEnv.nextStarted(2000));
		String bill = ScanTest.bill();
		listed(input, bill, BarcodeFormat.CODE_128);
		input.findViewById(R.id.qr_scan_done).performClick();
		// In input mode, done saves the bill to the input records instead of starting another
		// screen. The history then lists it as "1. " followed by the bill.
		assertEquals("已保存到录入记录！", ShadowToast.getTextOfLatestToast());
		InputBillHistoryAcy history = TestEnv.open(InputBillHistoryAcy.class, new Intent(app, InputBillHistoryAcy.class));
		ListView rows = history.findViewById(R.id.lv_code_atten);
		assertEquals("1. " + bill, ((TextView) ScanTest.row(rows, 0).findViewById(R.id.tv_code)).getText().toString());
	}

	/** QuickScan follows a scanned bill with a note on the server, then hands the next bill to QuestionScan, which files it. */
	@Test
	public void quickScanFollowsBillAndFilesProblemParcel() throws Exception {
		TestEnv.open(com.calvilix.express.quickscan.ScanMainAcy.class, new Intent()).findViewById(R.id.RL_question).performClick();
		QuickScan quick = start(QuickScan.class, TestEnv.nextStarted(2000));
		String followed = ScanTest.bill();
		((EditText) quick.findViewById(R.id.et_remark)).setText("先电话");
		see(followed);
		assertTrue(TestEnv.idleUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(followed, ((EditText) quick.findViewById(R.id.et_input_num)).getText().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		DbUtils bills = DbUtils.create(app, Constant.BILL_DB);
		// Following the bill goes through the server before a BillBean row is written, so this
		// waits up to 10 seconds for exactly one row.
		assertTrue(TestEnv.idleUntil(10000, () -> {
			try {
				return bills.findAll(BillBean.class).size() == 1;
			} catch (Exception e) {
				return false;
			}
		}));
		JSONObject again = new JSONObject(ScanTest.post("http://api.example:8080/app/pc_focusremind.php",
				"action=focus&BILL_CODE=" + followed + "&EMPLOYEE_CODE=" + ScanTest.ME + "&NOTE=x&INSTRUCTIONS="));
		// Posting the same follow again must come back as "repeat", which shows the server
		// recorded the first follow.
		assertEquals("repeat", again.getString("type"));

		String problem = ScanTest.bill();
		// Clearing the old dialog makes the next wait see only a dialog raised by the new scan.
		ShadowAlertDialog.reset();
		see(problem);
		assertTrue(TestEnv.idleUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Item 4 hands the bill to QuestionScan in its input field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		QuestionScan question = start(QuestionScan.class, leave(QuestionScan.class));
		assertEquals(problem, ((EditText) question.findViewById(R.id.et_input_num)).getText().toString());
		question.findViewById(R.id.tv_question_yuanyi).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		question.findViewById(R.id.btn_input_num).performClick();
		see("A1");
		// Scanning "A1" on QuestionScan only shows this toast. The container still ends with two
		// rows: the bill entered by the button and the next scanned bill.
		assertTrue(TestEnv.idleUntil(5000, () -> "扫描到的条码是A1".equals(ShadowToast.getTextOfLatestToast())));
		String more = ScanTest.bill();
		see(more);
		LinearLayout rows = question.findViewById(R.id.container);
		assertTrue(TestEnv.idleUntil(5000, () -> rows.getChildCount() == 2));
		QuestionBean saved = DbUtils.create(app, "SCAN_DB.db").findAll(QuestionBean.class).get(1);
		assertEquals(more, saved.getNum());
		assertEquals(more, saved.getId());
		// A problem parcel filed by scanning here stores reason "1", while QuickScan's button path
		// stores the reason text.
		assertEquals("1", saved.getReason());
		QuestionHistoryAcy history = TestEnv.open(QuestionHistoryAcy.class, new Intent(app, QuestionHistoryAcy.class));
		assertEquals(2, ((ListView) history.findViewById(R.id.lv_code_atten)).getAdapter().getCount());
	}

	/** The light button does nothing while no camera is open, as before the preview surface exists. */
	@Test
	public void lightWithoutOpenCameraDoesNothing() {
		// Opened with TestEnv.open rather than start, so surfaceCreated never fires and no camera
		// is open when the light is pressed.
		for (Class<? extends Activity> type : Arrays.asList(QuestionScan.class, QuickScan.class)) {
			TextView light = TestEnv.open(type, new Intent(app, type)).findViewById(R.id.btn_camera_Light);
			light.performClick();
			// The light turning red would mean it acted; the class name labels which screen
			// failed.
			assertFalse(type.getSimpleName(), light.getCurrentTextColor() == Color.RED);
		}
	}

	/** QuickScan saves the bill in its field as a problem parcel with the reason chosen for it. */
	@Test
	public void quickScanSavesProblemParcelWithChosenReason() throws Exception {
		QuickScan quick = TestEnv.open(QuickScan.class, new Intent(app, QuickScan.class));
		String bill = ScanTest.bill();
		((EditText) quick.findViewById(R.id.et_input_num)).setText(bill);
		quick.findViewById(R.id.tv_question_yuanyi).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Saving from the button needs no camera frame; the bill comes from the typed field.
		quick.findViewById(R.id.btn_input_num).performClick();
		// Saved as the user's, where QuestionHistoryAcy lists it.
		QuestionBean saved = DbUtils.create(app, "SCAN_DB.db")
				.findFirst(Selector.from(QuestionBean.class).where("userName", "=", ScanTest.ME).and("id", "=", bill));
		assertEquals("无法联系客户", saved.getReason());
	}
}
