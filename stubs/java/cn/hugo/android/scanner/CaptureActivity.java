/*
 * Stand-in for a camera scanning library's capture screen (cn.hugo.android.scanner.CaptureActivity).
 * There is no camera: the user types the code the camera would have read, and the app's
 * ScanHandOn hands the codes on for the "scantype" the screen is started with (收件, 派件, 签收,
 * 问题件, 关注, 录入, 录入2, 抛货).
 */
package cn.hugo.android.scanner;

import android.app.Activity;
import android.os.Bundle;

import com.calvilix.express.AllScan.ScanHandOn;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScanHandOn.showInput(this, getIntent().getStringExtra("scantype"));
	}
}
