/*
 * Lists the current user's stored scan records of beanType from SCAN_DB.db and shows them with
 * TakeHisAdapter. The list loads in processLogic and again on each "uploaded.finish" broadcast
 * received while the screen is resumed. The delete button removes only uploaded rows and closes
 * the screen. The upload button starts UploadService again.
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
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.TakeHisAdapter;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.ScanRecord;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.LogUtil;

import java.util.List;

/**
 * 收件扫描记录界面
 */
public class TakeHistoryAcy extends BaseActivity {
	private ListView lv_code_atten;
	private DbUtils db;
	/**
	 * Holds the last query result; it keeps its old value if a later query throws.
	 */
	private List<? extends ScanRecord> rbs;
	private MsgReceiver msgReceiver;
	/** The scans listed and their title; DispatchHistoryAcy sets PJBean's. */
	protected Class<? extends ScanRecord> beanType = ReceiveBean.class;
	protected String title = "收 件 扫 描 记 录";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list_his);
		setTitle(title);
		// Same database file TakeAcy and UploadService use, so rows saved there appear here.
		db = DbUtils.create(TakeHistoryAcy.this, "SCAN_DB.db");
	}

	@Override
	protected void findViewById() {
		lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setText("删除记录");
		findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UploadService.class);
				startService(intent);
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onResume() {
		// A new receiver is made and registered on every resume and unregistered in onPause, so
		// list refreshes happen only while the screen is visible.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("uploaded.finish");
		registerReceiver(msgReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(msgReceiver);
		super.onPause();
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			try {
				// Only rows with upload = "1" are deleted. Rows still waiting stay, so
				// UploadService can still send them.
				List<?> deleteRbs = db.findAll(Selector.from(
						beanType).where("upload", "=", "1"));
				db.deleteAll(deleteRbs);
				CommonUtil.showToast(TakeHistoryAcy.this, "删除成功！");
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
			// Filters by userName equal to the stored phone, the same value TakeAcy writes into
			// each ReceiveBean.
			rbs = db.findAll(Selector.from(beanType).where("userName", "=", ConfigManager.getString(context, "userPhone", "")));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// An empty or failed query leaves the list and dayCountWarn views as the layout set them.
		if (rbs != null && rbs.size() > 0) {
			for (int i = 0; i < rbs.size(); i++) {
				if (rbs.get(i) == null) {
					rbs.remove(i);
				}
			}
			lv_code_atten.setAdapter(new TakeHisAdapter(this, rbs));
			lv_code_atten.setVisibility(View.VISIBLE);
			findViewById(R.id.dayCountWarn).setVisibility(View.GONE);
		}
	}

}
