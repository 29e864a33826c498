/*
 * Scan menu that sends its three entries to the scan screens: problem pieces to QuickScan, and
 * collect and sign-for to ActivityQRScan with isTake true or false.
 */
package com.calvilix.express.quickscan;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.scan.ActivityQRScan;

public class ScanMainAcy extends BaseActivity{

	private View rL_take;
	private View rL_receive;
	private View rL_question;
	private View rL_track;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_main);
		setTitle("扫描");
	}

	@Override
	protected void findViewById() {
		// Only these three rows are looked up, and each gets this screen as its click listener in
		// setListener.
		rL_take = findViewById(R.id.RL_take);
		rL_receive = findViewById(R.id.RL_receive);
		rL_question = findViewById(R.id.RL_question);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		rL_take.setOnClickListener(this);
		rL_receive.setOnClickListener(this);
		rL_question.setOnClickListener(this);
		// rL_track is never looked up, so it may still be null here
		if (rL_track != null) {
			rL_track.setOnClickListener(this);
		}
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.RL_question:
			Intent QuestionsIntent = new Intent(ScanMainAcy.this, QuickScan.class);
			startActivity(QuestionsIntent);
			break;
		case R.id.RL_take:
			// Collect and sign-for open the same scan screen, and the isTake flag tells them
			// apart.
			Intent take = new Intent(ScanMainAcy.this, ActivityQRScan.class);
			take.putExtra("isTake", true);
			startActivity(take);
			break;
			
		case R.id.RL_receive:
			Intent receive = new Intent(ScanMainAcy.this, ActivityQRScan.class);
			receive.putExtra("isTake", false);
			startActivity(receive);
			break;

		default:
			break;
		}
	}

	
}
