/*
 * Shows monthly scan statistics for the current user from two sources. Server totals are fetched
 * once in processLogic and shown in four labels. Local counts of scanned and uploaded records are
 * read from the SCAN_DB.db tables. getDataFromLocal rereads the local counts on onRestart and
 * whenever an "uploaded.finish" broadcast arrives while the screen is resumed. The four icons open
 * the matching history screens.
 */
package com.calvilix.express.activity_setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.allscanacy.DispatchHistoryAcy;
import com.calvilix.express.allscanacy.QuestionHistoryAcy;
import com.calvilix.express.allscanacy.SignHistoryAcy;
import com.calvilix.express.allscanacy.TakeHistoryAcy;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.parser.CountParser;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CountAcy extends BaseActivity {
	/**
	 * Server-side monthly counts, filled by AllCountBack; these four are looked up by id in
	 * findViewById rather than injected.
	 */
	private TextView tv_questionCount;
	private TextView TV_signCount;
	private TextView takeCount;
	private TextView PJCount;
	@ViewInject(R.id.iv_questionj)
	private ImageView iv_questionj;
	@ViewInject(R.id.iv_sign)
	private ImageView iv_sign;
	@ViewInject(R.id.iv_takej)
	private ImageView iv_takej;
	@ViewInject(R.id.iv_pjCount)
	private ImageView iv_pj;
	/**
	 * Local "uploaded/scanned" labels, written only by getDataFromLocal.
	 */
	@ViewInject(R.id.TV_questionCount_Local)
	private TextView TV_questionCount_Local;
	@ViewInject(R.id.TV_signCount_Local)
	private TextView TV_signCount_Local;
	@ViewInject(R.id.takeCount_Local)
	private TextView takeCount_Local;
	@ViewInject(R.id.PJCount_Local)
	private TextView PJCount_Local;
	/**
	 * Replaced on every onResume and unregistered in onPause, so at most one registration is live
	 * at a time.
	 */
	private MsgReceiver msgReceiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_count);
		// Fills the @ViewInject fields; it has to follow setContentView because the views are
		// looked up in the inflated layout, and setListener needs them to be non-null.
		ViewUtils.inject(this);
	}

	@Override
	protected void findViewById() {
		tv_questionCount = (TextView) findViewById(R.id.TV_questionCount);
		TV_signCount = (TextView) findViewById(R.id.TV_signCount);
		takeCount = (TextView) findViewById(R.id.takeCount);
		PJCount = (TextView) findViewById(R.id.PJCount);
	}

	@Override
	protected void setListener() {
		iv_pj.setOnClickListener(this);
		iv_questionj.setOnClickListener(this);
		iv_sign.setOnClickListener(this);
		iv_takej.setOnClickListener(this);
		// Starting UploadService returns no result here; the local labels change only through
		// onRestart or the uploaded.finish broadcast.
		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Intent intent=new Intent(context,UploadService.class);
				startService(intent);
				
			}
		});

	}

	@Override
	protected void onClickEvent(View view) {
		// Each icon opens its own history screen; the PJ icon goes to DispatchHistoryAcy.
		switch (view.getId()) {
		case R.id.iv_questionj:
			Intent intent = new Intent(this, QuestionHistoryAcy.class);
			startActivity(intent);
			break;
		case R.id.iv_sign:
			Intent intent1 = new Intent(this, SignHistoryAcy.class);
			startActivity(intent1);
			break;
		case R.id.iv_takej:
			Intent intent2 = new Intent(this, TakeHistoryAcy.class);
			startActivity(intent2);
			break;
		case R.id.iv_pjCount:
			Intent intent3 = new Intent(this, DispatchHistoryAcy.class);
			startActivity(intent3);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// Reloads local counts on return from another screen, since the receiver is not registered
		// while the activity is stopped.
		getDataFromLocal();
		super.onRestart();
	}

	@Override
	protected void processLogic() {
		setTitle("业 绩 统 计");
		// Local counts are shown immediately; the server request runs afterwards and fills the
		// other labels when its callback runs.
		getDataFromLocal();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:6189/qyjson/api/qf/statistic/getMonthScanStat";
		HashMap<String, String> allCountMap = new HashMap<>();
		allCountMap.put("dbcode", "21");
		// The month comes from CommonUtil.getMouthTime, and empCode is the stored userPhone,
		// falling back to an empty string when none is saved.
		allCountMap.put("month", CommonUtil.getMouthTime());
		allCountMap.put("empCode",ConfigManager.getString(context, "userPhone", ""));
		vo.requestDataMap = allCountMap;
		vo.context = this;
		vo.msg="正在统计....";
		vo.jsonParser = new CountParser();
		super.getDataFromServer(vo, AllCountBack);
	}

	/**
	 * 从服务端获取的数据回调
	 */
	private DataCallback<HashMap<String, String>> AllCountBack = new DataCallback<HashMap<String, String>>() {

		@Override
		public void processData(HashMap<String, String> hm, boolean isSuccess) {
			// The map from CountParser is read by the keys problem, sign, rec and disp; an empty
			// map leaves the previous label text, and isSuccess is not consulted.
			if (!hm.isEmpty()) {
				tv_questionCount.setText(hm.get("problem"));
				TV_signCount.setText(hm.get("sign"));
				takeCount.setText(hm.get("rec"));
				PJCount.setText(hm.get("disp"));
			}
		}

	};

	// 监听上传完成广播
	@Override
	protected void onResume() {
		// Registration here and unregistration in onPause must stay paired, because unregistering
		// a receiver that was never registered throws IllegalArgumentException.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("uploaded.finish");
		registerReceiver(msgReceiver, intentFilter);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(msgReceiver);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getDataFromLocal();
		}
	}

	/*
	 * 从本地获取数据并赋值
	 */
	private void getDataFromLocal() {
		// For each of the four tables the method runs two COUNT(*) queries, the total and the rows
		// with upload = 1, and writes "uploaded(已上传)/total(已扫描)"; for example 10 rows with 3
		// uploaded give "3(已上传)/10(已扫描)". Each table has its own try block, so a DbException on
		// one still lets the other labels update.
		DbUtils db = DbUtils.create(this, "SCAN_DB.db");
		String loadQuestion = "0";
		try {
			Cursor cursor = null;
			cursor = db.execQuery("SELECT COUNT(*) FROM "
					+ TableUtils.getTableName(QuestionBean.class));
			if (cursor.moveToNext()) {
				long allQuestion = cursor.getLong(0);
				// The first cursor is closed before the variable is reused for the second query;
				// the close after the if then closes the second cursor, or the first one when it
				// returned no row.
				cursor.close();
				cursor = db.execQuery("SELECT COUNT(*) FROM "
						+ TableUtils.getTableName(QuestionBean.class)
						+ " where upload = 1");
				if (cursor.moveToNext()) {
					loadQuestion = cursor.getString(0);
				}
				// If the first query returns no row, this label keeps its previous text.
				TV_questionCount_Local.setText(loadQuestion + "(已上传)/"
						+ allQuestion + "(已扫描)");
			}
			cursor.close();

		} catch (DbException e1) {
			e1.printStackTrace();
		}

		String loadSign = "0";
		try {
			Cursor cursor1 = null;
			cursor1 = db.execQuery("SELECT COUNT(*) FROM "
					+ TableUtils.getTableName(SendBean.class));
			// Same two-count pattern for SendBean, shown in the sign label.
			if (cursor1.moveToNext()) {
				String allSign = cursor1.getString(0);
				cursor1.close();
				cursor1 = db.execQuery("SELECT COUNT(*) FROM "
						+ TableUtils.getTableName(SendBean.class)
						+ " where upload = 1");
				if (cursor1.moveToNext()) {
					loadSign = cursor1.getString(0);
				}
				TV_signCount_Local.setText(loadSign + "(已上传)/" + allSign + "(已扫描)");
			}
			cursor1.close();
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		String loadReceive = "0";
		try {
			Cursor cursor2 = null;
			cursor2 = db.execQuery("SELECT COUNT(*) FROM "
					+ TableUtils.getTableName(ReceiveBean.class));
			// ReceiveBean counts go to the take label.
			if (cursor2.moveToNext()) {
				String allReceive = cursor2.getString(0);
				cursor2.close();
				cursor2 = db.execQuery("SELECT COUNT(*) FROM "
						+ TableUtils.getTableName(ReceiveBean.class)
						+ " where upload = 1");
				if (cursor2.moveToNext()) {
					loadReceive = cursor2.getString(0);
				}
				takeCount_Local.setText(loadReceive + "(已上传)/" + allReceive + "(已扫描)");
			}
			cursor2.close();
		} catch (DbException e1) {
			e1.printStackTrace();
		}

		String loadPJ = "0";
		try {
			Cursor cursor3 = null;
			cursor3 = db.execQuery("SELECT COUNT(*) FROM "
					+ TableUtils.getTableName(PJBean.class));
			// PJBean counts go to the PJ label.
			if (cursor3.moveToNext()) {
				String allPJ = cursor3.getString(0);
				cursor3.close();
				cursor3 = db.execQuery("SELECT COUNT(*) FROM "
						+ TableUtils.getTableName(PJBean.class)
						+ " where upload = 1");
				if (cursor3.moveToNext()) {
					loadPJ = cursor3.getString(0);
				}
				PJCount_Local.setText(loadPJ + "(已上传)/" + allPJ + "(已扫描)");
			}
			cursor3.close();
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}

}
