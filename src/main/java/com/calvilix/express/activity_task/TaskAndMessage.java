/*
 * Menu screen with two rows: one opens TaskMenuAcy and the other opens MessageMenuAcy. Both rows
 * use the activity itself as click listener, and onClickEvent chooses the target screen by view
 * id. MobclickAgent is told about resume and pause so that Umeng analytics can track this screen.
 */
package com.calvilix.express.activity_task;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.acy_mess.MessageMenuAcy;
import com.umeng.analytics.MobclickAgent;

public class TaskAndMessage extends BaseActivity{

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.acy_taskandmessage);
	}


	@Override
	protected void findViewById() {
		this.setTitle("任 务 通 知");

		// Click wiring happens here; setListener is left empty.
		View rl_task_menu = this.findViewById(R.id.rl_task_menu);
		rl_task_menu.setOnClickListener(this);

		View rl_message_menu = this.findViewById(R.id.rl_message_menu);
		rl_message_menu.setOnClickListener(this);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.rl_task_menu:
			Intent i = new Intent(this, TaskMenuAcy.class);
			startActivity(i);
			break;
		case R.id.rl_message_menu:
			Intent i1 = new Intent(this, MessageMenuAcy.class);
			startActivity(i1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below to close the analytics session.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
