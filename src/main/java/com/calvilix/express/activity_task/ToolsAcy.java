/*
 * Menu screen with three rows that open SoundListAcy, NoteTabAcy and ExamMenuAcy. The activity
 * registers itself as the click listener for each row in findViewById, and onClickEvent starts the
 * screen chosen by the view id. MobclickAgent resume and pause calls let Umeng analytics track the
 * time spent on this screen.
 */
package com.calvilix.express.activity_task;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.acy_exam.ExamMenuAcy;
import com.calvilix.express.soundrecode.SoundListAcy;
import com.calvilix.express.worknote.NoteTabAcy;
import com.umeng.analytics.MobclickAgent;

public class ToolsAcy extends BaseActivity{

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.acy_tools);
	}

	@Override
	protected void findViewById() {
		this.setTitle("工 具");
		// Listeners are attached here; setListener and processLogic have nothing to do.
		View rl_soundrecord = this.findViewById(R.id.rl_soundrecord);
		rl_soundrecord.setOnClickListener(this);

		View rl_note = this.findViewById(R.id.rl_note); 
		rl_note.setOnClickListener(this);

		View rl_exam = this.findViewById(R.id.rl_exam);
		rl_exam.setOnClickListener(this);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onClickEvent(View v) {
		// Any click from a view other than the three rows falls through and does nothing.
		switch (v.getId()) {
		case  R.id.rl_soundrecord:
			Intent i = new Intent(this, SoundListAcy.class);
			startActivity(i);
			break;
		case R.id.rl_note:
			Intent i1 = new Intent(this, NoteTabAcy.class);
			startActivity(i1);
			break;
		case R.id.rl_exam:
			Intent i2 = new Intent(this, ExamMenuAcy.class);
			startActivity(i2);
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
		// Must stay paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
