/*
 * Query menu screen with two entries: one opens the portrait barcode scanner with scan type "关注",
 * the other opens the Ticket screen.
 */
package com.calvilix.express.activity_task;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.ticket.Ticket;

/**
 * 查询页
 */
public class HomeQuery extends BaseActivity {

	protected void loadViewLayout() {
		setContentView(R.layout.acy_query);
	}

	/**
	 * Both rows get their click listeners here rather than in setListener, and both are routed to
	 * onClickEvent by view id.
	 */
	protected void findViewById() {
		setTitle("查  询");
		View rl_bill_query = findViewById(R.id.rl_bill_query);
		rl_bill_query.setOnClickListener(this);
		View rl_bill_atten = findViewById(R.id.rl_bill_atten);
		rl_bill_atten.setOnClickListener(this);
	}

	protected void setListener() {
	}

	protected void processLogic() {
	
	}

	protected void onClickEvent(View view) {
		switch (view.getId()) {
		// 查询
		case R.id.rl_bill_query:
			Intent scan = new Intent(getApplicationContext(), CaptureActivityPortrait.class);
			scan.putExtra("scantype", "关注");
			startActivity(scan);
			break;
		// 关注单
		case R.id.rl_bill_atten:
			Intent i = new Intent(this, Ticket.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
