/*
 * Shows a fixed penalty warning. When opened without the "liji" flag, it also plays the bundled
 * beep once and vibrates for 200 ms. The player created for the beep is kept in a field so that
 * onDestroy can release it.
 */
package com.calvilix.express.activity;

import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;

/**
 * 罚款预警
 * 
 * Opened by the penalty alarms (PenaltySetAcy, CommonUtil.setAlam and setAlamMessage) with no
 * extra, and by PenaltyMenuAcy with "liji" = true for a check at once. It shows the warning; an
 * alarm also beeps and vibrates, the check at once does not.
 */
public class PenaltyAlarmActivity extends BaseActivity {
	private TextView tv_penalty_warn;
	private MediaPlayer mediaPlayer;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_penalty_alarm);
		setTitle("罚款预警");
	}

	@Override
	protected void findViewById() {
		tv_penalty_warn = (TextView) findViewById(R.id.tv_penalty_warn);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		tv_penalty_warn.setText("请及时处理将被罚款的运单！");
		// The extra defaults to false, so an alarm that sends nothing always beeps.
		if (!getIntent().getBooleanExtra("liji", false)) {
			playBeepSoundAndVibrate();
		}
	}

	@Override
	protected void onClickEvent(View view) {

	}

	/**
	 * 播放提示音并震动
	 */
	private void playBeepSoundAndVibrate() {
		mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		// create gives null when the sound cannot be prepared.
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A single 200 ms pulse.
		vibrator.vibrate(200L);
	}

	@Override
	protected void onDestroy() {
		// Null when no beep was played or the player could not be created; release frees the
		// player's native resources.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
