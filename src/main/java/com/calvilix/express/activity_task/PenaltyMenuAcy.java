/*
 * Menu screen with two rows. One opens PenaltySetAcy; the other opens PenaltyAlarmActivity with
 * the "liji" flag set to true. The activity registers itself as the click listener for both rows,
 * and onClickEvent routes each click by view id. The onResume and onPause overrides pair
 * MobclickAgent calls so that Umeng analytics records the time spent on this screen.
 */
package com.calvilix.express.activity_task;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.activity.PenaltyAlarmActivity;
import com.calvilix.express.activity_setting.PenaltySetAcy;
import com.umeng.analytics.MobclickAgent;

public class PenaltyMenuAcy extends BaseActivity{

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.acy_penalty);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with the MobclickAgent.onPause call below, or the analytics session is
		// left open.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void findViewById() {
		this.setTitle("罚款预警");
		
		// Listeners are attached here rather than in setListener, which is empty.
		View rl_penalty_set = this.findViewById(R.id.rl_penalty_set);
		rl_penalty_set.setOnClickListener(this);        
		
		View rl_penalty_now = this.findViewById(R.id.rl_penalty_now);
		rl_penalty_now.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.rl_penalty_set:
			Intent penalty_set = new Intent(this, PenaltySetAcy.class);
			startActivity(penalty_set);
			break;
		case R.id.rl_penalty_now:
			Intent intent = new Intent(this, PenaltyAlarmActivity.class);
			// The boolean "liji" extra is passed as true to the alarm screen.
			intent.putExtra("liji", true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		
	}

}
