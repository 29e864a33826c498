/*
 * Shows the SendBean rows in SCAN_DB.db whose userName equals the stored userPhone. The list
 * reloads when an "uploaded.finish" broadcast arrives while the screen is resumed. One button
 * starts UploadService. The other deletes every row whose upload column is "1" and closes the
 * screen.
 */
package com.calvilix.express.allscanacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.SignHisAdapter;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *签收历史记录
 */
public class SignHistoryAcy extends BaseActivity {
	private ListView lv_code_atten;
	private SignHisAdapter signHisAdapter;

	private DbUtils db;
	private List<SendBean> sbs;
	private MsgReceiver msgReceiver;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list_his);
		setTitle("签 收 记 录");
		db = DbUtils.create(this, "SCAN_DB.db");
	}
	@Override
	protected void findViewById() {
		lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setText("删除记录");
		findViewById(R.id.btn_upload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(context, UploadService.class);
						startService(i);
					}
				});
	}
	@Override
	protected void onResume() {
		// The receiver is registered in onResume and unregistered in onPause, so broadcasts sent
		// while the screen is paused do not trigger a reload.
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
		//接收到广播执行这个方法
		@Override
		public void onReceive(Context context, Intent intent) {
			getDataFromLocal();
		}
	}

	@Override
	protected void setListener() {
	}
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			List<SendBean> deleteSbs;
			try {
				// Deletes each row found by its num, so any other row sharing that num is removed
				// too. The toast and finish run even when no row matched. If a delete throws
				// partway, earlier deletions remain and the screen stays open.
				deleteSbs = db
						.findAll(Selector.from(SendBean.class).where("upload", "=", "1"));
				if(deleteSbs!=null){
			for (int i = 0; i < deleteSbs.size(); i++) {
				db.delete(SendBean.class, WhereBuilder.b("num", "=",
						deleteSbs.get(i).getNum())); // 删除这个数据
			}
				}
				CommonUtil.showToast(this, "删除成功！");
				finish();
			} catch (DbException e) {
				e.printStackTrace();
			} // 查询已上传的数据
			break;
		}
	}
	@Override
	protected void processLogic() {
		getDataFromLocal();
	}
	private void getDataFromLocal() {
		try {
			// If findAll throws, sbs keeps whatever the previous load produced.
			sbs = db.findAll(Selector.from(SendBean.class).where("userName", "=",ConfigManager.getString(context, "userPhone", "")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (sbs != null) {
			// The loop walks backwards so that removing index i does not shift an unvisited
			// element into a slot already passed.
			for (int i = sbs.size()-1; i >=0; i--) {
				if (sbs.get(i)==null) {
					sbs.remove(i);
				}
			}
		}
		// The adapter is rebuilt on each load. When the result is empty, the list and the
		// dayCountWarn view keep their current visibility.
		if (sbs != null && sbs.size()>0) {
			lv_code_atten.setVisibility(View.VISIBLE);
			signHisAdapter = new SignHisAdapter(this, sbs);
			lv_code_atten.setAdapter(signHisAdapter);
			findViewById(R.id.dayCountWarn).setVisibility(View.GONE);
		}
	}
}
