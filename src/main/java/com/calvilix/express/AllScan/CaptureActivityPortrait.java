package com.calvilix.express.AllScan;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's own capture screen for the scantypes 取件, 签收, 问题件 and 关注 (extra "scantype").
 * There is no camera here, so the user types the code the camera would have read; ScanHandOn
 * hands the codes on to the screen of the scantype.
 */
public class CaptureActivityPortrait extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScanHandOn.showInput(this, getIntent().getStringExtra("scantype"));
	}
}
