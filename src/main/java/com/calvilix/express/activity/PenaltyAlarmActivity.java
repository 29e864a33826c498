package com.calvilix.express.activity;

import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.PenaltyBillpaser;
import com.calvilix.express.utils.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 罚款预警
 * 
 * Opened by the penalty alarms (PenaltySetAcy, CommonUtil.setAlam and setAlamMessage) with no
 * extra, and by PenaltyMenuAcy with "liji" = true for a check at once. It gets the bills the
 * server holds for penalty and lists their codes. An alarm also beeps and vibrates; the check at
 * once does not.
 */
public class PenaltyAlarmActivity extends BaseActivity {
	private TextView tv_penalty_warn;
	private ListView lv_penalty_bill;
	private MediaPlayer mediaPlayer;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_penalty_alarm);
		setTitle("罚款预警");
	}

	@Override
	protected void findViewById() {
		tv_penalty_warn = (TextView) findViewById(R.id.tv_penalty_warn);
		lv_penalty_bill = (ListView) findViewById(R.id.lv_penalty_bill);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		tv_penalty_warn.setText("请及时处理将被罚款的运单！");
		if (!getIntent().getBooleanExtra("liji", false)) {
			playBeepSoundAndVibrate();
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:8080/app/pc_penalty_bill.php";
		HashMap<String, String> penaltyMap = new HashMap<String, String>();
		penaltyMap.put("employee_code",
				ConfigManager.getString(this, "userPhone", ""));
		vo.requestDataMap = penaltyMap;
		vo.context = this;
		vo.msg = "获取服务器罚款信息....";
		vo.jsonParser = new PenaltyBillpaser();
		super.getDataFromServer(vo, PenaltyBillCallBack);
	}

	private DataCallback<ArrayList<String>> PenaltyBillCallBack = new DataCallback<ArrayList<String>>() {

		@Override
		public void processData(ArrayList<String> bills, boolean paramBoolean) {
			if (bills.size() > 0) {
				tv_penalty_warn.setText("以下" + bills.size()
						+ "个运单将被罚款，请及时处理！");
			} else {
				tv_penalty_warn.setText("暂无将被罚款的运单。");
			}
			lv_penalty_bill.setAdapter(new ArrayAdapter<String>(
					PenaltyAlarmActivity.this,
					android.R.layout.simple_list_item_1, bills));
		}
	};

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
		vibrator.vibrate(200L);
	}

	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
