/*
 * Scan menu screen built on BaseActivity's hooks: loadViewLayout sets the layout and title,
 * findViewById fills the tile fields, setListener registers this activity on them, and
 * onClickEvent routes each tap. The pickup, sign and problem tiles all open
 * CaptureActivityPortrait, and the "scantype" extra tells it which mode to run. The three history
 * tiles open their own history activities.
 */
package com.calvilix.express.scanacy;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.allscanacy.QuestionHistoryAcy;
import com.calvilix.express.allscanacy.SignHistoryAcy;
import com.calvilix.express.allscanacy.TakeHistoryAcy;

public class ScanMainAcy extends BaseActivity {

	private View RL_take_history;
	private View RL_sign_history;
	private View RL_questtion_history;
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
	protected void processLogic() {

	}

	@Override
	protected void findViewById() {
		rL_take = findViewById(R.id.RL_take);
		rL_receive = findViewById(R.id.RL_receive);
		rL_question = findViewById(R.id.RL_question);
		RL_take_history = findViewById(R.id.RL_take_history);
		RL_sign_history = findViewById(R.id.RL_sign_history);
		RL_questtion_history = findViewById(R.id.RL_questtion_history);
		rL_question = findViewById(R.id.RL_question);
	}

	@Override
	protected void setListener() {
		// The fields assigned in findViewById must already be set here, or the listener calls
		// fail.
		rL_take.setOnClickListener(this);
		rL_receive.setOnClickListener(this);
		rL_question.setOnClickListener(this);
		RL_take_history.setOnClickListener(this);
		RL_sign_history.setOnClickListener(this);
		RL_questtion_history.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View view) {
		// All three scan cases start the same activity and differ only in the "scantype" value
		// they pass.
		switch (view.getId()) {
		case R.id.RL_take:
			Intent i = new Intent(getApplicationContext(),CaptureActivityPortrait.class);
			i.putExtra("scantype", "取件");
			startActivity(i);
			break;
		case R.id.RL_receive:
			Intent intent = new Intent(this, CaptureActivityPortrait.class);
			intent.putExtra("scantype", "签收");
			startActivity(intent);
			break;
		case R.id.RL_question:
			Intent questionIntent = new Intent(this,CaptureActivityPortrait.class);
			questionIntent.putExtra("scantype", "问题件");
			startActivity(questionIntent);
			break;
		case R.id.RL_take_history:
			Intent take_history = new Intent(this, TakeHistoryAcy.class);
			startActivity(take_history);
			break;
		case R.id.RL_sign_history:
			Intent sign_history = new Intent(this, SignHistoryAcy.class);
			startActivity(sign_history);
			break;
		case R.id.RL_questtion_history:
			Intent questtion_history = new Intent(this,
					QuestionHistoryAcy.class);
			startActivity(questtion_history);
			break;

		default:
			break;
		}
	}

}
