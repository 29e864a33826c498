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
import com.dh.DpsdkCore.TestDpsdkCoreActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		TestEnv.server();
		app = RuntimeEnvironment.getApplication();
		ConfigManager.put(app, "userPhone", "100000.001");
		ConfigManager.put(app, Constant.SITENAME, "杭州西湖站");
	}

	@Test
	public void videoPlatformLoginStoresTheHandle() {
		MyApplication.dpsHandler = 0;
		LoginDHAcy screen = TestEnv.open(LoginDHAcy.class, new Intent(app, LoginDHAcy.class));
		assertTrue(TestEnv.idleUntil(5000, () -> MyApplication.dpsHandler != 0));
		assertEquals(LoginDHAcy.m_ReValue.nReturnValue, MyApplication.dpsHandler);
		assertEquals(1, LoginDHAcy.m_loginHandle);
		assertFalse(screen.isFinishing());
		assertNull(ShadowToast.getLatestToast());

		DialogActivity menu = TestEnv.open(DialogActivity.class, new Intent(app, DialogActivity.class));
		MyApplication.dpsHandler = -1;
		menu.LoginDH();
		assertEquals(1, DialogActivity.m_loginHandle);
		assertEquals(DialogActivity.getDpsdkHandle(), MyApplication.dpsHandler);
	}

	@Test
	public void handoversAndDispatchesListTheDaysScansAndPlayAroundThem() throws Exception {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String taken = "78" + System.currentTimeMillis() % 100000000L;
		String sent = taken + "1";
		WaybillTest.upload(app, taken + ",s,002,0.0,1," + now, sent + ",p,002," + now);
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
			assertEquals(Arrays.asList(first.getSCAN_DATE(), first.getSCAN_DATE()), page.getArguments().getStringArrayList("times"));
			boolean listed = false;
			for (JJBILLBean b : screen.JJbbs) {
				listed |= c[1].equals(b.getBILL_CODE()) && now.equals(b.getSCAN_DATE());
			}
			assertTrue(listed);

			TestEnv.idleUntil(300, () -> false);
			View pane = page.getView().findViewById(R.id.sv_player_jj);
			// Each tap's 500 ms undo thread sleeps on Robolectric's clock, so it may run before the
			// second tap: tap twice until both count together, as a double tap on a device does.
			Intent big = null;
			for (int tries = 0; big == null && tries < 20; tries++) {
				pane.performClick();
				pane.performClick();
				big = TestEnv.nextStarted(300);
			}
			assertEquals(HisPlayVideoDialog.class.getName(), big.getComponent().getClassName());
			assertEquals(c[2], big.getStringExtra("cameraID"));
			assertEquals(CommonUtil.getDateSecondsTwo(first.getSCAN_DATE()) / 1000, big.getLongExtra("startTime", 0));
			assertEquals(screen.endTime, big.getLongExtra("endTime", 0));
			assertEquals(screen.JJbbs, big.getSerializableExtra("jjbbs"));
		}
	}

	@Test
	public void playbackOfOneCameraPlaysTheRecordAndBackCloses() {
		long now = System.currentTimeMillis() / 1000;
		HisPlayVideoAcy screen = TestEnv.open(HisPlayVideoAcy.class, new Intent(app, HisPlayVideoAcy.class)
				.putExtra("cameraID", "1000001$1$0$0").putExtra("startTime", now - 600).putExtra("endTime", now));
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(TestEnv.idleUntil(5000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_player).getVisibility());
		// The title bar's back arrow closes the record stream and the player, as the Back key does.
		screen.findViewById(R.id.backIV).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("xss").stream().anyMatch(l -> l.msg.equals("DPSDK_CloseRecordStreamBySeq success!")));
	}

	@Test
	public void sdkTestScreenLogsInAndSendsItsCommands() {
		TestDpsdkCoreActivity screen = TestEnv.open(TestDpsdkCoreActivity.class, new Intent(app, TestDpsdkCoreActivity.class));
		assertTrue(screen.findViewById(R.id.btn_login).isShown());
		screen.findViewById(R.id.btn_login).performClick();
		assertEquals(0L, (long) ReflectionHelpers.getStaticField(TestDpsdkCoreActivity.class, "m_loginHandle"));
		((EditText) screen.findViewById(R.id.addressufetView)).setText("video.example");
		((EditText) screen.findViewById(R.id.portufetView)).setText("9000");
		((EditText) screen.findViewById(R.id.userufetView)).setText("admin");
		((EditText) screen.findViewById(R.id.pwdufetView)).setText("secret");
		screen.findViewById(R.id.btn_login).performClick();
		screen.findViewById(R.id.btn_login).performClick();
		assertEquals(1L, (long) ReflectionHelpers.getStaticField(TestDpsdkCoreActivity.class, "m_loginHandle"));
	}

	@Test
	public void jjBillParserReadsEveryScanNewestFirst() throws Exception {
		String one = "{\"success\":true,\"data\":[{\"BILL_CODE\":\"A\",\"SCAN_DATE\":\"2026-01-05 09:00:00\",\"WEIGHT\":\"1\"}]}";
		ArrayList<JJBILLBean> single = new JJBillParser().parseJSON(one);
		assertEquals(1, single.size());
		assertEquals("A", single.get(0).getBILL_CODE());
		String three = one.replace("}]}", "},{\"BILL_CODE\":\"B\",\"SCAN_DATE\":\"x\",\"WEIGHT\":\"2\"},"
				+ "{\"BILL_CODE\":\"C\",\"SCAN_DATE\":\"y\",\"WEIGHT\":\"3\"}]}");
		ArrayList<JJBILLBean> all = new JJBillParser().parseJSON(three);
		assertEquals(Arrays.asList("C", "B", "A"),
				Arrays.asList(all.get(0).getBILL_CODE(), all.get(1).getBILL_CODE(), all.get(2).getBILL_CODE()));
	}
}
