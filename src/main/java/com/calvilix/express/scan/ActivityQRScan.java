/*
 * Runs a camera preview, decodes barcodes through CaptureActivityHandler and collects bill numbers
 * in nums, which are also shown in qr_scan_list. The camera opens only once a surface exists:
 * onResume either opens it at once or waits for surfaceCreated. onPause stops the handler before
 * it closes the camera. Each decoded barcode ends that handler's round, so handleDecode opens a
 * fresh one. InactivityTimer closes the screen when nothing is decoded for a while, and every
 * decode restarts its countdown.
 */
package com.calvilix.express.scan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.Result;
import com.calvilix.express.AllScan.ScanHandOn;
import com.calvilix.express.R;
import com.calvilix.express.scanacy.CaptureActivityHandler;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.Constant;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera scan for pickups ("isTake" true) or signings ("isTake" false), or for the "scantype" it is
 * started with. Bill numbers come from the camera or are typed; Constant.SCANNUM, when given, is
 * the first one. 完成 hands them on with ScanHandOn, e.g. to the pickup or sign scan screen, where
 * the taker or signer is filled in and the bills are uploaded.
 */
public class ActivityQRScan extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		CaptureActivityHandler.Host {

	private static final long VIBRATE_DURATION = 200L;

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private SurfaceHolder surfaceHolder;
	private EditText et_input_num;
	private TextView qr_scan_list;
	private String scantype;
	private ArrayList<String> nums = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		// CameraManager keeps one instance for the whole process; later calls keep the first one,
		// which is made with the application context.
		CameraManager.init(getApplication());
		scantype = getIntent().getStringExtra("scantype");
		if (scantype == null) {
			// A given scantype wins. Otherwise the boolean picks between the two texts, and a
			// missing isTake counts as a signing.
			scantype = getIntent().getBooleanExtra("isTake", false) ? "收件" : "签收";
		}
		((TextView) findViewById(R.id.qr_scan_title)).setText(scantype + "扫描");
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		et_input_num = (EditText) findViewById(R.id.et_input_num);
		qr_scan_list = (TextView) findViewById(R.id.qr_scan_list);
		findViewById(R.id.btn_input_num).setOnClickListener(this);
		findViewById(R.id.qr_scan_done).setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		String num = getIntent().getStringExtra(Constant.SCANNUM);
		if (num != null && !"".equals(num.trim())) {
			ScanHandOn.addNum(this, nums, num.trim(), qr_scan_list);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// After a pause the surface can still exist, and then surfaceCreated will not fire again,
		// so the camera is opened directly here.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler goes first because it stops the preview and its decode thread. Only then
			// does closeDriver release the camera.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Without a usable camera no handler is made, and numbers can still be typed.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		handler = new CaptureActivityHandler(this, null, null);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			// The flag keeps a repeated surfaceCreated from opening a second handler;
			// surfaceDestroyed clears it.
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		// Scanned and typed numbers both go through ScanHandOn.addNum, which updates nums and the
		// visible list.
		ScanHandOn.addNum(this, nums, result.getText(), qr_scan_list);
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_DURATION);
		// a new handler scans the next barcode
		initCamera(surfaceHolder);
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_input_num:
			String num = et_input_num.getText().toString().trim();
			if ("".equals(num)) {
				CommonUtil.showToast(this, "请输入运单号！");
			} else {
				ScanHandOn.addNum(this, nums, num, qr_scan_list);
				et_input_num.setText("");
			}
			break;
		case R.id.qr_scan_done:
			// Handing on an empty list is refused, and the screen stays open for scanning.
			if (nums.size() == 0) {
				CommonUtil.showToast(this, "请先扫描运单！");
				return;
			}
			// The screen then closes, and nums is not kept.
			ScanHandOn.handOn(this, scantype, nums);
			finish();
			break;
		default:
			break;
		}
	}
}
