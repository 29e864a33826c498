/*
 * Robolectric tests for following waybills and reading their history, run against the servers
 * reached by URL and the app's local bill database. Each test seeds data in two ways: upload()
 * puts scans on the server, and keep() writes BillBean rows straight into the database. It then
 * drives the screens through clicks, broadcasts, dialog answers and raw touch events. Results are
 * read back from toasts, started intents, notifications and saved() rows. Every test takes fresh
 * numbers from bill(), so rows left by one test never match another test's numbers.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.activity.AttenList;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.activity.MyBrowser;
import com.calvilix.express.activity_task.HomeQuery;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.ticket.Ticket;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9: followed waybills (AttenList, Ticket, UploadService's refresh) and the waybill detail. */
@RunWith(RobolectricTestRunner.class)
public class WaybillTest {

	/**
	 * Written as the user phone in setUp, and sent as the employee code in every upload and follow
	 * post, so server data and app requests belong to the same user.
	 */
	private static final String ME = "100000.001";
	/**
	 * Static, so it keeps counting across all tests run in the same JVM.
	 */
	private static int next;
	private Application app;

	@Before
	public void setUp() {
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		ConfigManager.put(app, "userPhone", ME);
	}

	/** A waybill number no other test uses. */
	private static String bill() {
		// Gives "77", the last eight digits of the clock and one digit of the counter, 11 digits
		// in all. For example, with the clock at 1700000012345 ms and next at 3, the result is
		// "77000123453". Two calls in the same millisecond differ in the last digit until the
		// counter wraps after ten calls.
		return String.format("77%08d%d", System.currentTimeMillis() % 100000000L, next++ % 10);
	}

	/** Uploads scan lines for ME the way UploadService does (NetUtil.uploadCustomerFile to AcceptWapFile). */
	static void upload(Context ctx, String... lines) throws Exception {
		File f = File.createTempFile("scan", ".csv");
		f.deleteOnExit();
		// A header line carrying ME comes first, then one line per scan, each ended with CRLF.
		// upload(ctx) with no lines sends only the header.
		Files.write(f.toPath(), ("45,350000000006656," + ME + "\r\n" + String.join("\r\n", lines) + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		// The test fails at once unless the server answers exactly "true", so later asserts never
		// run against data that was not stored.
		assertEquals("true", NetUtil.uploadCustomerFile("http://upload.example:7128/qywapwar/AcceptWapFile", f, ctx, ME));
	}

	private static BillBean saved(Context ctx, String num) throws Exception {
		// Looks up the first row with this number and gives null when there is none, which the
		// long-press delete check relies on.
		return DbUtils.create(ctx, Constant.BILL_DB).findFirst(Selector.from(BillBean.class).where("billNum", "=", num));
	}

	private static void keep(Context ctx, String num, String date, String remarks) throws Exception {
		BillBean bb = new BillBean();
		bb.setBillNum(num);
		bb.setDate(date);
		bb.setRemarks(remarks);
		// A null date is stored as given, so a later refresh has no old date to compare with.
		DbUtils.create(ctx, Constant.BILL_DB).saveOrUpdate(bb);
	}

	private static Adapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Positions must count data rows only; on a list with header views, the outer adapter
		// would shift each index by the header count.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static View row(ListView list, int position) {
		// Builds a new row with no recycled view. The row is detached from the list, so only
		// listeners the adapter sets on its children respond to clicks on it.
		return rows(list).getView(position, null, list);
	}

	/** Types text into the latest AlertDialog's EditText and presses 确定. */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		// Pressing the positive button runs the dialog's click handler on the spot; the wait that
		// follows lets any request it starts finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition never holds, so nothing ends the wait early and it serves as a fixed
		// pause.
		TestEnv.idleUntil(300, () -> false);
	}

	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Posts a follow as the app does; the answer tells whether the server already holds it. */
	private static String follow(String num) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8080/app/pc_focusremind.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("action=focus&BILL_CODE=" + num + "&EMPLOYEE_CODE=" + ME + "&NOTE=x&INSTRUCTIONS=").getBytes(StandardCharsets.UTF_8));
		}
		// The raw response body. The tests look only for "repeat" in it, as a sign the server
		// already held this follow.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void attenListCollectsCodesFollowsWithNoteAndOpensDetail() throws Exception {
		String scanned = bill();
		String gun = bill();
		String typed = bill();
		AttenList screen = TestEnv.open(AttenList.class,
				new Intent(app, AttenList.class).putStringArrayListExtra("num", new ArrayList<>(Arrays.asList(scanned))));
		ListView list = screen.findViewById(R.id.lv_code_atten);
		assertTrue(ConfigManager.getBoolean(app, Constant.isShowBillNUM, false));

		app.sendBroadcast(new Intent(Constant.scanNumReceive).putExtra(Constant.SCANNUM, gun));
		TestEnv.idleUntil(500, () -> false);
		// Sends the same number a second time; the screen must refuse it with a toast and keep
		// three rows in the end, not four.
		app.sendBroadcast(new Intent(Constant.scanNumReceive).putExtra(Constant.SCANNUM, gun));
		TestEnv.idleUntil(500, () -> false);
		assertEquals("已经扫描过！", ShadowToast.getTextOfLatestToast());
		EditText hand = screen.findViewById(R.id.ET_scan_by_hand);
		// Six digits is too short, so this entry is refused and adds no row.
		hand.setText("123456");
		screen.findViewById(R.id.add_atten_code).performClick();
		assertEquals("请输入7-23位运单号！", ShadowToast.getTextOfLatestToast());
		hand.setText(typed);
		screen.findViewById(R.id.add_atten_code).performClick();
		assertEquals(3, rows(list).getCount());
		// Rows keep the order in which numbers arrived: intent extra, then broadcast, then typed.
		assertEquals(Arrays.asList(scanned, gun, typed), Arrays.asList(rows(list).getItem(0), rows(list).getItem(1), rows(list).getItem(2)));

		View second = row(list, 1);
		second.findViewById(R.id.btn_atten_add).performClick();
		TestEnv.idleUntil(300, () -> false);
		// A note of only spaces counts as empty and is refused.
		answer("  ");
		assertEquals("未输入关注内容,关注失败！", ShadowToast.getTextOfLatestToast());
		second.findViewById(R.id.btn_atten_add).performClick();
		TestEnv.idleUntil(300, () -> false);
		answer("门卫代收");
		assertTrue(TestEnv.idleUntil(10000, () -> toast("关注运单成功！")));
		assertEquals("门卫代收", saved(app, gun).getRemarks());
		// The follow was stored both in the local database (the remark) and on the server (the
		// repeat answer).
		assertTrue(follow(gun).contains("repeat"));

		second.findViewById(R.id.btn_atten_detail).performClick();
		Intent detail = TestEnv.nextStarted(2000);
		assertEquals(BillDetailAcy.class.getName(), detail.getComponent().getClassName());
		assertEquals(gun, detail.getStringExtra("billCode"));
	}

	@Test
	public void ticketRefreshUpdatesRowsMarksNewAndDeletesOnLongPress() throws Exception {
		String moved = bill();
		String unknown = bill();
		// Two scans for moved; unknown gets none, so the refresh finds nothing for it.
		upload(app, moved + ",s,002,0.0,1,2026-01-05 09:00:00", moved + ",p,002,2026-01-05 10:00:00");
		// A null date means any newest scan date counts as a change for moved.
		keep(app, moved, null, "a");
		keep(app, unknown, null, "b");
		Ticket screen = TestEnv.open(Ticket.class, new Intent(app, Ticket.class));
		PullToRefreshListView pull = screen.findViewById(R.id.pull_refresh_list);
		assertEquals(2, rows(pull.getRefreshableView()).getCount());

		pullToRefresh(pull);
		BillBean row = saved(app, moved);
		assertEquals("2026-01-05 10:00:00", row.getDate());
		assertEquals("派件【杭州西湖站】", row.getInfo());
		assertTrue(row.isUpdate());
		assertEquals("a", row.getRemarks());
		ListView list = pull.getRefreshableView();
		// The list order after refresh is not fixed here, so the test finds which position holds
		// moved.
		int at = moved.equals(((BillBean) rows(list).getItem(0)).getBillNum()) ? 0 : 1;
		// Only the bill whose data changed shows its update mark; the other row keeps the mark
		// hidden.
		assertEquals(View.VISIBLE, row(list, at).findViewById(R.id.tv_ticket_update).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1 - at).findViewById(R.id.tv_ticket_update).getVisibility());

		// Lets the list lay out its children, which getChildAt needs before the touch events.
		TestEnv.idleUntil(200, () -> false);
		// getChildAt counts header views, so adding the header count to 1 - at picks unknown's
		// live row. A live row is needed because touch handling works only on attached views.
		View pressed = list.getChildAt(list.getHeaderViewsCount() + 1 - at);
		long down = SystemClock.uptimeMillis();
		pressed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holds the press for a second of main looper time, longer than the long-press timeout,
		// before letting go.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pressed.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// the long press asks to delete and does not also open the bill as a tap
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestEnv.idleUntil(300, () -> false);
		// Confirming the dialog removes the bill from both the database and the list.
		assertNull(saved(app, unknown));
		assertEquals(1, rows(list).getCount());

		screen.findViewById(R.id.btn_refresh).performClick();
		Intent scan = TestEnv.nextStarted(2000);
		assertEquals(CaptureActivityPortrait.class.getName(), scan.getComponent().getClassName());
		assertEquals("关注", scan.getStringExtra("scantype"));
	}

	/** Pulls the list down past its header and lets go, then waits for the refresh to end. */
	private static void pullToRefresh(PullToRefreshListView pull) {
		// Gives any media source a 100 ms info entry, so a sound the screen prepares during
		// refresh has known media info under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		TestEnv.idleUntil(200, () -> false);
		long t = SystemClock.uptimeMillis();
		// Every event shares time t, and y runs 10, 40, 50, 400: a single pull of 390 px, far
		// beyond any trigger distance.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 40 },
				{ MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
		}
		// Refreshing must already be set when the finger lifts; the next line then waits up to 10
		// s for it to end.
		assertTrue(pull.isRefreshing());
		assertTrue(TestEnv.idleUntil(10000, () -> !pull.isRefreshing()));
	}

	/** A ticket refresh with the server out of reach ends and keeps the rows. */
	@Test
	public void ticketRefreshWithServerOutOfReachKeepsRows() throws Exception {
		String kept = bill();
		keep(app, kept, "2026-01-05 09:00:00", "a");
		Ticket screen = TestEnv.open(Ticket.class, new Intent(app, Ticket.class));
		PullToRefreshListView pull = screen.findViewById(R.id.pull_refresh_list);
		// Saved so the finally block can restore it for the tests that follow.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket broken = new ServerSocket(0)) {
			// The HTTP proxy port now points at a local socket that accepts one connection and
			// closes it, so the request fails.
			System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
			new Thread(() -> {
				try {
					broken.accept().close();
				} catch (java.io.IOException e) {
					// the test ends
				}
			}).start();
			pullToRefresh(pull);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Even after the failed request, the bill kept before the refresh is still the first row.
		assertEquals(kept, ((BillBean) rows(pull.getRefreshableView()).getItem(0)).getBillNum());
	}

	/** The smallest ticket screen: it asks the server about a bill as it opens. */
	public static class Asking extends TicketBaseActivity {
		/**
		 * Set by the callback; it stays null unless the base class delivers an answer.
		 */
		Object answer;

		@Override
		protected void loadViewLayout() {
			setContentView(new View(this));
		}

		@Override
		protected void processLogic() {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "http://api.example:8080/app/pc_focusremind.php";
			vo.msg = "正在查询....";
			// Runs while the activity is being set up, so the request and its progress dialog
			// start as the screen opens.
			getDataFromServer(vo, (o, ok) -> answer = o);
		}

		@Override
		protected void setListener() {
		}

		@Override
		protected void findViewById() {
		}

		@Override
		protected void onClickEvent(View view) {
		}
	}

	/** A ticket screen closed while its request runs takes its progress dialog down and hears no answer. */
	@Test
	public void closedTicketScreenDropsItsRequest() throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket slow = new ServerSocket(0)) {
			// Nothing accepts on this socket until later, so the request hangs while the screen is
			// torn down.
			System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
			ActivityController<Asking> run = Robolectric.buildActivity(Asking.class).setup();
			// The progress dialog from processLogic is up while the request hangs.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			run.pause().stop().destroy();
			// Destroying the activity must dismiss its progress dialog.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The pending connection is accepted and closed only now, after the screen is gone, so
			// the request ends with the activity already destroyed.
			slow.accept().close();
			// False means that within 3 s neither the callback ran nor a toast appeared.
			assertFalse(TestEnv.idleUntil(3000, () -> run.get().answer != null || ShadowToast.shownToastCount() > 0));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The rule: a bill whose newest scan is 签收 is signed; a changed newest date marks it updated, an unchanged one not. */
	@Test
	public void uploadServiceRefreshMarksSignedAndUpdatedAndNotifies() throws Exception {
		String signed = bill();
		String same = bill();
		// signed ends with a scan the asserts show as 签收. same gets one scan whose time equals the
		// date kept for it below.
		upload(app, signed + ",p,002,2026-01-06 09:00:00", signed + ",q,本人,2026-01-06 11:00:00",
				same + ",s,002,0.0,1,2026-01-06 08:00:00");
		keep(app, signed, "2026-01-06 09:00:00", "");
		keep(app, same, "2026-01-06 08:00:00", "");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The service is created and its start command is called directly, with no real service
		// binding.
		UploadService service = Robolectric.buildService(UploadService.class, new Intent()).create().get();
		service.onStartCommand(new Intent(), 0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 15 s for the background refresh to post any notification.
		assertTrue(TestEnv.idleUntil(15000, () -> shadowOf(nm).getAllNotifications().size() > 0));
		assertEquals("关注票件更新", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
		// The notification text starts with the signed number, and only that bill changed.
		assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString().startsWith(signed));
		assertTrue(saved(app, signed).isSign());
		assertTrue(saved(app, signed).isUpdate());
		assertEquals("签收【杭州西湖站】", saved(app, signed).getInfo());
		assertFalse(saved(app, same).isSign());
		// same's newest date matches its kept date, so it is marked neither signed nor updated.
		assertFalse(saved(app, same).isUpdate());
		((Timer) ReflectionHelpers.getField(service, "timer")).cancel();
		// The service's Timer is cancelled first, so scheduled runs don't outlive this test.
		service.onDestroy();
	}

	@Test
	public void billDetailShowsNoteTracesPhotosAndShares() throws Exception {
		String num = bill();
		upload(app, num + ",s,002,0.0,1,2026-01-07 09:00:00", num + ",p,003,2026-01-07 10:30:00");
		keep(app, num, null, "易碎");
		BillDetailAcy screen = TestEnv.open(BillDetailAcy.class, new Intent(app, BillDetailAcy.class).putExtra("billCode", num));
		ListView list = screen.findViewById(R.id.lv_bill);
		// The adapter and both header views, the note and the photo block, appear only after the
		// detail request answers.
		assertTrue(TestEnv.idleUntil(10000, () -> list.getAdapter() != null && list.getHeaderViewsCount() == 2));
		assertEquals("有1张到件照片！", ShadowToast.getTextOfLatestToast());
		// The two uploaded scans give two trace rows, and row 0 below is the newer one.
		assertEquals(2, rows(list).getCount());
		View newest = row(list, 0);
		assertEquals("10:30:00", ((TextView) newest.findViewById(R.id.tv_time_seconds)).getText().toString());
		assertEquals("【杭州西湖站】派件员【王五】正在派件", ((TextView) newest.findViewById(R.id.tv_bill_info)).getText().toString());
		// On the header adapter, positions 0 and 1 are the two header views, not trace rows.
		View note = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		assertEquals("备注：易碎", ((TextView) note.findViewById(R.id.tiketRemark)).getText().toString());

		View photos = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);
		TextView site = photos.findViewById(R.id.siteName);
		assertEquals("杭州西湖站", site.getText().toString());
		site.performClick();
		Intent browser = TestEnv.nextStarted(2000);
		assertEquals(MyBrowser.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://photo.express.example/app/photo/100000.png", browser.getStringExtra("photoUrl"));

		photos.findViewById(R.id.shareImageTicket).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView shares = (ListView) pop.getContentView();
		View share = shares.getAdapter().getView(0, null, shares);
		share.findViewById(R.id.pop_share_qq).performClick();
		// The test expects the next started intent after all three clicks to be the SENDTO one
		// from the message button.
		share.findViewById(R.id.pop_share_weixin).performClick();
		share.findViewById(R.id.pop_share_mess).performClick();
		Intent sms = TestEnv.nextStarted(2000);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The message text is the bill number, a colon and the newest trace line.
		assertEquals(num + ":【杭州西湖站】派件员【王五】正在派件", sms.getStringExtra("sms_body"));

		screen.findViewById(R.id.btn_refresh).performClick();
		// The detail screen's refresh button asks for a note and follows the bill, as on
		// AttenList.
		answer("周末派送");
		assertTrue(TestEnv.idleUntil(10000, () -> toast("关注运单成功！")));
		assertEquals("周末派送", saved(app, num).getRemarks());
		assertTrue(follow(num).contains("repeat"));
	}

	@Test
	public void billDetailWithoutNumberAsksForOneAndRefusesEmpty() throws Exception {
		// An empty number makes the screen ask for one in a dialog, right after opening.
		BillDetailAcy screen = TestEnv.open(BillDetailAcy.class, new Intent(app, BillDetailAcy.class).putExtra("billCode", ""));
		ListView list = screen.findViewById(R.id.lv_bill);
		answer(" ");
		assertEquals("未输入运单号", ShadowToast.getTextOfLatestToast());
		// A blank answer is refused before any request, so no header views are added.
		assertEquals(0, list.getHeaderViewsCount());
		answer(bill());
		// A fresh number has no scans on the server, so the list is hidden and given no adapter.
		assertTrue(TestEnv.idleUntil(10000, () -> list.getVisibility() == View.GONE));
		assertNull(list.getAdapter());
	}

	@Test
	public void homeQueryOpensScannerForFollowingAndTicket() {
		String num = bill();
		HomeQuery screen = TestEnv.open(HomeQuery.class, new Intent(app, HomeQuery.class));
		screen.findViewById(R.id.rl_bill_query).performClick();
		Intent scan = TestEnv.nextStarted(2000);
		assertEquals("关注", scan.getStringExtra("scantype"));
		CaptureActivityPortrait capture = TestEnv.open(CaptureActivityPortrait.class, scan);
		((EditText) capture.findViewById(R.id.et_input_num)).setText(num);
		capture.findViewById(R.id.btn_input_num).performClick();
		// The typed number is added to the scan list first; 完成 then hands the list on to
		// AttenList.
		capture.findViewById(R.id.qr_scan_done).performClick();
		Intent atten = TestEnv.nextStarted(2000);
		assertEquals(AttenList.class.getName(), atten.getComponent().getClassName());
		assertEquals(Arrays.asList(num), atten.getStringArrayListExtra("num"));

		screen.findViewById(R.id.rl_bill_atten).performClick();
		Intent ticket = TestEnv.nextStarted(2000);
		assertNotNull(ticket);
		assertEquals(Ticket.class.getName(), ticket.getComponent().getClassName());
	}
}
