/*
 * Fetches the current user's delivery records from the server, lists them, and lets the user open
 * one record's details or pass collected bill numbers on to AddBillACY for supplementary entry.
 * processLogic sends the request, DayCountCallBack builds the list from the parsed reply and
 * shares nums with DayCountAdapter, and the 补录 button forwards nums.
 */
package com.calvilix.express.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.DayCountAdapter;
import com.calvilix.express.bean.CountBillBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.DayCountParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DayCountAcy extends BaseActivity {

	/**
	 * Bill numbers handed to DayCountAdapter along with the records; whatever this list holds when
	 * 补录 is tapped is sent as the billList extra, and an empty list only shows a toast.
	 */
	private ArrayList<String> nums = new ArrayList<String>();

	private ListView lv_code_atten;
	private LinearLayout lv_header;
	private TextView dayCountWarn, message_num;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list_his);
		setTitle("来自K8的消息");
	}

	@Override
	protected void findViewById() {
		lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
		dayCountWarn = (TextView) findViewById(R.id.dayCountWarn);
		message_num = (TextView) findViewById(R.id.message_num);
		lv_header = (LinearLayout) findViewById(R.id.lv_header);

		// The refresh button is reused as the 补录 action and the upload button is hidden, so
		// onClickEvent only has to handle btn_refresh.
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setText("补录");
		findViewById(R.id.btn_upload).setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// finish() after starting AddBillACY means leaving that screen does not come back to
			// this list.
			if (nums.size() > 0) {
				Intent i = new Intent(DayCountAcy.this, AddBillACY.class);
				i.putExtra("billList", nums);
				startActivity(i);
				finish();
			} else {
				CommonUtil.showToast(DayCountAcy.this, "没有需要补录的运单！");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://app.example:8080/app/pc_delivery_contrast.php";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "delivery");
		// The query is scoped by the stored userPhone setting; if it was never saved, an empty
		// code is sent.
		map.put("scan_man_code",
				ConfigManager.getString(context, "userPhone", ""));
		vo.requestDataMap = map;
		vo.context = this;
		vo.msg = "正在查询....";
		vo.jsonParser = new DayCountParser();
		super.getDataFromServer(vo, DayCountCallBack);
	}

	private DataCallback<ArrayList<CountBillBean>> DayCountCallBack = new DataCallback<ArrayList<CountBillBean>>() {

		@Override
		public void processData(final ArrayList<CountBillBean> cbbs, boolean flag) {
			if (cbbs.size() > 0) {
				message_num.setText("共有" + cbbs.size() + "信息！");
				lv_header.setVisibility(View.VISIBLE);
				lv_code_atten.setAdapter(new DayCountAdapter(cbbs,
						DayCountAcy.this, nums));
				lv_code_atten
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								AlertDilogDetail(cbbs.get(position).getBillNum());
							}
						});
				lv_code_atten.setVisibility(View.VISIBLE);
				dayCountWarn.setVisibility(View.GONE);
			} else {
				dayCountWarn.setVisibility(View.VISIBLE);
				lv_code_atten.setVisibility(View.GONE);
			}

		}
	};
	
	/**
	 * Asks before navigating: only the positive button opens BillDetailAcy with the bill code, and
	 * cancel just dismisses the dialog.
	 */
	private void AlertDilogDetail(final String billCode){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请否查看 "+billCode+" 详情？");
		
		builder.setPositiveButton("立即", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(DayCountAcy.this, BillDetailAcy.class);
				i.putExtra("billCode", billCode);
				startActivity(i);
			}
		});
		builder.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
