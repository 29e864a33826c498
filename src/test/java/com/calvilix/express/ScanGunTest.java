/*
 * Drives the scanner gun end to end under Robolectric with a bonded shadow Bluetooth device. The
 * bind screen starts a device picker for a result, and the picked address starts BluebindService.
 * A device-name message then makes the bind screen store the MAC and close. Once bound, CR LF
 * lines written into the shadow socket feed the service: with no scan screen open they are held in
 * the BilltempBean table until a sign screen takes them, and while one is open they reach its list
 * directly.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.blue.BlueBindAcy;
import com.calvilix.express.blue.DeviceListActivity;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.lidroid.xutils.DbUtils;

import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 8, the scanner gun: a bonded shadow Bluetooth device whose socket the run feeds with "code\r\n" lines. */
@RunWith(RobolectricTestRunner.class)
public class ScanGunTest {

	private static final String MAC = "00:11:22:33:44:55";

	private Application app;

	@Before
	public void setUp() {
		TestEnv.server();
		// ShadowMediaPlayer needs media info for every data source; this gives each one a 100 ms
		// duration and no preparation delay, so playback started by the screens does not throw.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		app = RuntimeEnvironment.getApplication();
		ConfigManager.put(app, "userPhone", ScanTest.ME);
		// linked is static, so a value left by an earlier test in the same JVM would carry over;
		// each test starts with it false.
		MyApplication.linked = false;
	}

	/** A gun picked from the list and then named by the screen's own link is bound with its MAC. */
	@Test
	public void pickedGunNamedByTheLinkIsBoundWithItsMac() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ActivityController<BlueBindAcy> bind = Robolectric.buildActivity(BlueBindAcy.class).setup();
		// With Bluetooth enabled, setup() makes the bind screen start the picker for a result;
		// keeping that intent lets receiveResult match its request code.
		Intent pick = shadowOf(bind.get()).getNextStartedActivityForResult().intent;
		shadowOf(bind.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, MAC));
		// The screen's private handler is fetched by reflection so the test can post the
		// device-name message itself, without a real connection.
		Handler link = ReflectionHelpers.getField(bind.get(), "handler");
		Message named = link.obtainMessage(BlueBindAcy.MESSAGE_DEVICE_NAME);
		named.getData().putString(BlueBindAcy.DEVICE_NAME, "枪-01");
		named.sendToTarget();
		// The posted message is only handled once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bind.get().isFinishing());
		assertEquals(MAC, ConfigManager.getString(app, "mac", ""));
	}

	/** On a device without Bluetooth the bind screen says so and closes. */
	@Test
	public void bindScreenWithoutBluetoothCloses() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Only create() is run, because the screen must already be finishing by the end of
		// onCreate.
		ActivityController<BlueBindAcy> bind = Robolectric.buildActivity(BlueBindAcy.class).create();
		assertTrue(bind.get().isFinishing());
		assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
		bind.destroy();
	}

	/** Pick the bonded gun, bind it through BluebindService, read scans with and without a scan screen open, unbind. */
	@Test
	public void gunIsBoundReadsScansAndIsUnbound() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice gun = adapter.getRemoteDevice(MAC);
		shadowOf(gun).setName("枪-01");
		// The gun must be bonded so the picker's paired list has exactly one row to click.
		shadowOf(adapter).setBondedDevices(Collections.singleton(gun));

		ActivityController<BlueBindAcy> bind = Robolectric.buildActivity(BlueBindAcy.class).setup();
		Intent pick = shadowOf(bind.get()).getNextStartedActivityForResult().intent;
		DeviceListActivity list = TestEnv.open(DeviceListActivity.class, pick);
		ListView devices = list.findViewById(R.id.lv_paired_devices);
		devices.performItemClick(ScanTest.row(devices, 0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(bind.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		// The result starts BluebindService rather than connecting in the activity; Robolectric
		// does not run started services, so the test builds it from the recorded intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BluebindService.class.getName(), service.getComponent().getClassName());
		ServiceController<BluebindService> link = Robolectric.buildService(BluebindService.class, service).create()
				.startCommand(0, 1);
		// Waits up to 10 seconds of idling for the service's name report to close the bind screen.
		assertTrue(TestEnv.idleUntil(10000, () -> bind.get().isFinishing()));
		assertEquals(MAC, ConfigManager.getString(app, "mac", ""));
		assertEquals("枪-01", ConfigManager.getString(app, Constant.BindDeviceName, ""));

		// The feeder is the stream that supplies the shadow socket's input; each scan is written
		// as one line ending in CR LF.
		OutputStream trigger = shadowOf(gun.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
		String first = ScanTest.bill();
		trigger.write((first + "\r\n").getBytes());
		trigger.flush();
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		// With no scan screen open, the first line must end up as exactly one held row.
		assertTrue(TestEnv.idleUntil(5000, () -> {
			try {
				return db.findAll(BilltempBean.class).size() == 1;
			} catch (Exception e) {
				return false;
			}
		}));
		SignAcy sign = TestEnv.open(SignAcy.class, new Intent(app, SignAcy.class));
		ListView rows = sign.findViewById(R.id.lv_code_atten);
		// Opening the sign screen moves the held row into its list under the logged-in phone.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(ScanTest.ME, ((SendBean) rows.getAdapter().getItem(0)).getUserName());
		String second = ScanTest.bill();
		trigger.write((second + "\r\n").getBytes());
		trigger.flush();
		assertTrue(TestEnv.idleUntil(5000, () -> rows.getAdapter().getCount() == 2));
		// The held table is empty again, so the row taken by the screen is not kept twice.
		assertEquals(0, db.findAll(BilltempBean.class).size());
		link.destroy();

		BlueBindAcy bound = Robolectric.buildActivity(BlueBindAcy.class).setup().get();
		bound.findViewById(R.id.btn_JieBingMac).performClick();
		// The default "x" tells an empty stored value apart from a missing key, so unbinding must
		// have written an empty MAC.
		assertEquals("", ConfigManager.getString(app, "mac", "x"));
		assertEquals("解绑成功！", ShadowToast.getTextOfLatestToast());
	}
}
