/*
 * Shows every ThrowBean row stored in SCAN_DB.db with ThrowHisAdapter and lets the user delete
 * them all. The upload button is hidden because this screen starts no upload. The list loads once
 * in processLogic. onResume and onPause report the screen's session to MobclickAgent.
 */
package com.calvilix.express.allscanacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.ThrowHisAdapter;
import com.calvilix.express.bean.ThrowBean;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 抛货记录界面
 */
public class ThrowHistoryAcy extends BaseActivity {
	private ListView lv_code_atten;
	private DbUtils db;
	private List<ThrowBean> rbs;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list_his);
		setTitle("抛 货  记 录");
		db = DbUtils.create(ThrowHistoryAcy.this, "SCAN_DB.db");
	}

	@Override
	protected void findViewById() {
		lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setText("删除记录");
		// Hidden because this screen offers no upload action.
		findViewById(R.id.btn_upload).setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so each visible period is reported as one
		// session.
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			try {
				// Removes every ThrowBean row, uploaded or not and for every user, unlike
				// TakeHistoryAcy, which deletes only uploaded rows. The screen closes only after
				// the delete succeeds.
				db.deleteAll(ThrowBean.class);
				CommonUtil.showToast(ThrowHistoryAcy.this, "删除成功！");
				finish();
			} catch (DbException e) {
				e.printStackTrace();
				LogUtil.e(e.toString());
			}
			break;
		}
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	}

	@Override
	protected void processLogic() {
		getData();
	}

	private void getData() {
		try {
			// Loads all rows with no user filter, so records of every account on the device
			// appear.
			rbs = db.findAll(ThrowBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// With no rows, the list and dayCountWarn views keep the state the layout gave them.
		if (rbs != null && rbs.size() > 0) {
			lv_code_atten.setAdapter(new ThrowHisAdapter(this, rbs));
			lv_code_atten.setVisibility(View.VISIBLE);
			findViewById(R.id.dayCountWarn).setVisibility(View.GONE);
		}
	}

}
