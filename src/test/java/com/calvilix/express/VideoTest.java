/*
 * Robolectric tests that drive the video screens against the stub server. They cover logging in to
 * the video platform, listing a day's handover and dispatch scans and playing video around them,
 * paging through cameras, retrying failed player port opens, closing record streams, the SDK test
 * screen and the bill JSON parser. Before each test the shared server is started and a phone
 * number and site name are stored through ConfigManager. Each test steers screens by clicking
 * views and confirming the date picker, then polls with TestEnv until the asynchronous results
 * arrive. Two shadow classes, used in one test only, replace static player and platform calls so
 * that failures can be forced and closing threads recorded.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calvilix.express.bean.JJBILLBean;
import com.calvilix.express.myjiao.FragmentHisJJ;
import com.calvilix.express.myjiao.HisPlayVideoAcyJJ;
import com.calvilix.express.parser.JJBillParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.video.HisPlayVideoAcy;
import com.calvilix.express.video.HisPlayVideoDialog;
import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.TestDpsdkCoreActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 15: recorded video of handovers on the Dahua stand-in (DPSDK and PlaySDK). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private Application app;

	@Before
	public void setUp() {
		// The server must already be up before any screen sends a request.
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		ConfigManager.put(app, "userPhone", "100000.001");
		ConfigManager.put(app, Constant.SITENAME, "杭州西湖站");
	}

	@Test
	public void videoPlatformLoginStoresTheHandle() {
		// Zeroing the handle first means the wait below can only end when this login sets it.
		MyApplication.dpsHandler = 0;
		LoginDHAcy screen = TestEnv.open(LoginDHAcy.class, new Intent(app, LoginDHAcy.class));
		assertTrue(TestEnv.idleUntil(5000, () -> MyApplication.dpsHandler != 0));
		// The stored handle must match the login result in LoginDHAcy, the screen must stay open
		// and no error toast may appear.
		assertEquals(LoginDHAcy.m_ReValue.nReturnValue, MyApplication.dpsHandler);
		assertEquals(1, LoginDHAcy.m_loginHandle);
		assertFalse(screen.isFinishing());
		assertNull(ShadowToast.getLatestToast());

		DialogActivity menu = TestEnv.open(DialogActivity.class, new Intent(app, DialogActivity.class));
		// Setting -1 before LoginDH lets the assertion show that the call rewrote the handle from
		// getDpsdkHandle.
		MyApplication.dpsHandler = -1;
		menu.LoginDH();
		assertEquals(1, DialogActivity.m_loginHandle);
		assertEquals(DialogActivity.getDpsdkHandle(), MyApplication.dpsHandler);
	}

	@Test
	public void handoversAndDispatchesListTheDaysScansAndPlayAroundThem() throws Exception {
		// The scan time is kept to the second, and the same string is used later to find the
		// uploaded scan in the list.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The bill codes come from the clock so each run uploads fresh ones. For example, a clock
		// ending in 67890123 gives "78" followed by 67890123, and sent adds a trailing 1 to that.
		String taken = "78" + System.currentTimeMillis() % 100000000L;
		String sent = taken + "1";
		// Uploads two comma-separated records, one marked s and one marked p, both carrying the
		// current time.
		WaybillTest.upload(app, taken + ",s,002,0.0,1," + now, sent + ",p,002," + now);
		// Each case holds the isJJ extra, the bill that must be listed and the two camera ids
		// expected on the first page.
		String[][] cases = { { "0", taken, "1000001$1$0$0", "1000001$1$0$1" }, { "1", sent, "1000001$1$0$2", "1000001$1$0$3" } };
		for (String[] c : cases) {
			HisPlayVideoAcyJJ screen = TestEnv.open(HisPlayVideoAcyJJ.class,
					new Intent(app, HisPlayVideoAcyJJ.class).putExtra("isJJ", Integer.parseInt(c[0])));
			assertTrue(TestEnv.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
			assertEquals("获取摄头成功！", ShadowToast.getTextOfLatestToast());
			((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(TestEnv.idleUntil(10000, () -> screen.getSupportFragmentManager().findFragmentByTag("0") != null));
			FragmentHisJJ page = (FragmentHisJJ) screen.getSupportFragmentManager().findFragmentByTag("0");
			assertEquals(Arrays.asList(c[2], c[3]), page.getArguments().getStringArrayList("camIds"));
			JJBILLBean first = screen.JJbbs.get(0);
			// Both panes are given the time of the first listed scan.
			assertEquals(Arrays.asList(first.getSCAN_DATE(), first.getSCAN_DATE()), page.getArguments().getStringArrayList("times"));
			boolean listed = false;
			for (JJBILLBean b : screen.JJbbs) {
				listed |= c[1].equals(b.getBILL_CODE()) && now.equals(b.getSCAN_DATE());
			}
			assertTrue(listed);

			// A condition that never holds makes this a 300 ms pause, letting pending work settle
			// before the taps.
			TestEnv.idleUntil(300, () -> false);
			View pane = page.getView().findViewById(R.id.sv_player_jj);
			// Each tap's 500 ms undo thread sleeps on Robolectric's clock, so it may run before the
			// second tap: tap twice until both count together, as a double tap on a device does.
			Intent big = null;
			// This tries up to 20 pairs of taps, and waits up to 300 ms for a started screen after
			// each pair.
			for (int tries = 0; big == null && tries < 20; tries++) {
				pane.performClick();
				pane.performClick();
				big = TestEnv.nextStarted(300);
			}
			assertEquals(HisPlayVideoDialog.class.getName(), big.getComponent().getClassName());
			assertEquals(c[2], big.getStringExtra("cameraID"));
			// startTime must equal getDateSecondsTwo of the first scan divided by 1000.
			assertEquals(CommonUtil.getDateSecondsTwo(first.getSCAN_DATE()) / 1000, big.getLongExtra("startTime", 0));
			assertEquals(screen.endTime, big.getLongExtra("endTime", 0));
			// The whole scan list travels as a serializable extra and must compare equal to the
			// screen's own list.
			assertEquals(screen.JJbbs, big.getSerializableExtra("jjbbs"));
		}
	}

	/** Opens the handover playback on a scan of now, with these cameras (null: the site's), up to its first page. */
	private ActivityController<HisPlayVideoAcyJJ> firstPage(ArrayList<String> cameras) throws Exception {
		// The scan is uploaded with the current time so that it falls on the day the picker
		// confirms.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		WaybillTest.upload(app, "78" + System.currentTimeMillis() % 100000000L + ",s,002,0.0,1," + now);
		ActivityController<HisPlayVideoAcyJJ> c = Robolectric.buildActivity(HisPlayVideoAcyJJ.class,
				new Intent(app, HisPlayVideoAcyJJ.class).putExtra("isJJ", 0)).setup();
		assertTrue(TestEnv.idleUntil(10000, () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog));
		// The camera list is swapped in after the picker appears and before it is confirmed, so
		// the pages are built from the given list.
		if (cameras != null) {
			ReflectionHelpers.setField(c.get(), "cameraIDs", cameras);
		}
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestEnv.idleUntil(10000, () -> c.get().getSupportFragmentManager().findFragmentByTag("0") != null));
		// Returns the controller so callers can drive the lifecycle afterwards.
		return c;
	}

	@Test
	public void seventeenCamerasPageOnToTheFifthPage() throws Exception {
		ArrayList<String> cameras = new ArrayList<String>();
		// Builds 17 ids, ending in 0 through 16.
		for (int i = 0; i < 17; i++) {
			cameras.add("1000001$1$0$" + i);
		}
		HisPlayVideoAcyJJ screen = firstPage(cameras).get();
		// Four clicks move from the page tagged 0 to the page tagged 4. Because that page holds
		// only index 16, each page holds four cameras: 16 on the first four pages and one on the
		// last.
		for (int page = 1; page <= 4; page++) {
			screen.findViewById(R.id.nextCamera).performClick();
			TestEnv.idleUntil(100, () -> false);
		}
		FragmentHisJJ last = (FragmentHisJJ) screen.getSupportFragmentManager().findFragmentByTag("4");
		assertEquals(Arrays.asList("1000001$1$0$16"), last.getArguments().getStringArrayList("camIds"));
		// A click past the last page only shows the last-page toast.
		screen.findViewById(R.id.nextCamera).performClick();
		assertEquals("已经是最后一页！", ShadowToast.getTextOfLatestToast());
	}

	/** The player, whose port opens fail while failOpens counts down. */
	@Implements(IPlaySDK.class)
	public static class FailingPlayer {
		/**
		 * Lowered on every open; opens fail while it is still positive.
		 */
		static int failOpens;

		@Implementation
		protected static int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
			// Post-decrement: with failOpens at 1, the first call sees 1 and returns 0, and the
			// second call sees 0 and returns 1. Integer.MAX_VALUE makes every open in the test
			// fail.
			return failOpens-- > 0 ? 0 : 1;
		}
	}

	/** The platform, noting the thread of each record stream close. */
	@Implements(IDpsdkCore.class)
	public static class ClosingPlatform {
		/**
		 * Closes can arrive from background threads while the test thread reads the list, hence
		 * the copy-on-write list.
		 */
		static final List<Thread> closers = new CopyOnWriteArrayList<Thread>();

		@Implementation
		protected static int DPSDK_CloseRecordStreamBySeq(int nPDLLHandle, int nSeq, int nTimeout) {
			closers.add(Thread.currentThread());
			return 0;
		}
	}

	private static int requests() {
		// The tests count record-stream requests by taking the difference in this static field
		// before and after.
		return ReflectionHelpers.getStaticField(IDpsdkCore.class, "nextSeq");
	}

	@Test
	@Config(instrumentedPackages = { "com.company.PlaySDK", "com.dh.DpsdkCore" }, shadows = { FailingPlayer.class, ClosingPlatform.class })
	public void aFailedPortOpenIsTriedOnceMoreAndStreamsCloseOffTheMainThread() throws Exception {
		ActivityController<HisPlayVideoAcyJJ> c = null;
		// Every open fails, or the first only: each of the site's two cameras is still asked for once.
		for (int fails : new int[] { Integer.MAX_VALUE, 1 }) {
			FailingPlayer.failOpens = fails;
			int before = requests();
			c = firstPage(null);
			// Waits until at least two requests have been made, then pauses 300 ms so that any
			// late extra request would break the exact count that follows.
			assertTrue(TestEnv.idleUntil(5000, () -> requests() - before >= 2));
			TestEnv.idleUntil(300, () -> false);
			assertEquals(2, requests() - before);
		}
		// Clearing the list here means only closes caused by the stop below are counted.
		ClosingPlatform.closers.clear();
		c.pause().stop();
		// Waits for four closes, then checks that none of them ran on the main looper thread.
		assertTrue(TestEnv.idleUntil(5000, () -> ClosingPlatform.closers.size() == 4));
		assertFalse(ClosingPlatform.closers.contains(Looper.getMainLooper().getThread()));
		int before = requests();
		// Resuming the screen must request two streams again.
		c.start().resume();
		assertTrue(TestEnv.idleUntil(5000, () -> requests() - before == 2));
	}

	private static long closes() {
		// Counts the success log lines written under the tag xss.
		return ShadowLog.getLogsForTag("xss").stream().filter(l -> l.msg.equals("DPSDK_CloseRecordStreamBySeq success!")).count();
	}

	@Test
	public void playbackOfOneCameraPlaysTheRecordAndBackCloses() {
		// The times are in seconds, so playback covers the last 600 seconds.
		long now = System.currentTimeMillis() / 1000;
		Intent play = new Intent(app, HisPlayVideoAcy.class)
				.putExtra("cameraID", "1000001$1$0$0").putExtra("startTime", now - 600).putExtra("endTime", now);
		ActivityController<HisPlayVideoAcy> c = Robolectric.buildActivity(HisPlayVideoAcy.class, play).setup();
		HisPlayVideoAcy screen = c.get();
		assertNotNull(ShadowDialog.getLatestDialog());
		// The dialog shown on open must close once the record is playing, with no error toast.
		assertTrue(TestEnv.idleUntil(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_player).getVisibility());
		// The title bar's back arrow closes the record stream and the player, as the Back key does.
		screen.findViewById(R.id.backIV).performClick();
		assertTrue(screen.isFinishing());
		// Exactly one close results from the back arrow.
		assertEquals(1, closes());
		c.pause().stop().destroy();
		// A screen ended otherwise (a rotation, the system) closes its stream when destroyed.
		ActivityController<HisPlayVideoAcy> other = Robolectric.buildActivity(HisPlayVideoAcy.class, play).setup();
		assertTrue(TestEnv.idleUntil(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		other.pause().stop().destroy();
		// After reaching two closes, the 200 ms pause shows that destroy adds no further close.
		assertTrue(TestEnv.idleUntil(3000, () -> closes() == 2));
		TestEnv.idleUntil(200, () -> false);
		assertEquals(2, closes());
	}

	@Test
	public void sdkTestScreenLogsInAndSendsItsCommands() {
		TestDpsdkCoreActivity screen = TestEnv.open(TestDpsdkCoreActivity.class, new Intent(app, TestDpsdkCoreActivity.class));
		assertTrue(screen.findViewById(R.id.btn_login).isShown());
		screen.findViewById(R.id.btn_login).performClick();
		// A click with empty fields leaves the handle at 0.
		assertEquals(0L, (long) ReflectionHelpers.getStaticField(TestDpsdkCoreActivity.class, "m_loginHandle"));
		((EditText) screen.findViewById(R.id.addressufetView)).setText("video.example");
		((EditText) screen.findViewById(R.id.portufetView)).setText("9000");
		((EditText) screen.findViewById(R.id.userufetView)).setText("admin");
		((EditText) screen.findViewById(R.id.pwdufetView)).setText("secret");
		screen.findViewById(R.id.btn_login).performClick();
		screen.findViewById(R.id.btn_login).performClick();
		// After the fields are filled and the button is clicked twice, the handle is 1.
		assertEquals(1L, (long) ReflectionHelpers.getStaticField(TestDpsdkCoreActivity.class, "m_loginHandle"));
	}

	@Test
	public void jjBillParserReadsEveryScanNewestFirst() throws Exception {
		String one = "{\"success\":true,\"data\":[{\"BILL_CODE\":\"A\",\"SCAN_DATE\":\"2026-01-05 09:00:00\",\"WEIGHT\":\"1\"}]}";
		ArrayList<JJBILLBean> single = new JJBillParser().parseJSON(one);
		assertEquals(1, single.size());
		assertEquals("A", single.get(0).getBILL_CODE());
		// Appends bills B and C after A. Their SCAN_DATE values are not dates.
		String three = one.replace("}]}", "},{\"BILL_CODE\":\"B\",\"SCAN_DATE\":\"x\",\"WEIGHT\":\"2\"},"
				+ "{\"BILL_CODE\":\"C\",\"SCAN_DATE\":\"y\",\"WEIGHT\":\"3\"}]}");
		ArrayList<JJBILLBean> all = new JJBillParser().parseJSON(three);
		// The result order C, B, A is the reverse of the order in the input.
		assertEquals(Arrays.asList("C", "B", "A"),
				Arrays.asList(all.get(0).getBILL_CODE(), all.get(1).getBILL_CODE(), all.get(2).getBILL_CODE()));
	}
}
