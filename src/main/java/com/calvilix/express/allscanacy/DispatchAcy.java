package com.calvilix.express.allscanacy;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.PJAdapter;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.EmployeeBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.YWYInfoParser;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 派件扫描. Bills come from the scanner ("num"), the gun (Constant.scanNumReceive) and the
 * temporary table. Each row gets a dispatcher code, which PJAdapter looks up in EmployeeBean;
 * 上传 saves the assigned bills to SCAN_DB and starts UploadService.
 */
public class DispatchAcy extends BaseActivity {
	private ListView lv_code_atten;
	private Button btn_modifyName, btn_deleteALL, btn_refresh;
	private EditText deleteEditText;
	/** The dispatcher code every row starts with; PJAdapter reads it. */
	public String defaultname = "";
	private ArrayList<PJBean> nums;
	private PJAdapter pjAdapter;
	private DbUtils scan_db;
	private MsgReceiver msgReceiver;
	private Handler handler = new Handler();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list);
		setTitle("派 件 扫 描");
		nums = (ArrayList<PJBean>) getIntent().getSerializableExtra("num");
		if (nums == null) {
			nums = new ArrayList<PJBean>();
		}
		scan_db = DbUtils.create(this, "SCAN_DB.db");
		try {
			List<BilltempBean> bills = scan_db.findAll(BilltempBean.class);
			if (bills != null) {
				String userPhone = ConfigManager.getString(this, "userPhone", "");
				for (int i = 0; i < bills.size(); i++) {
					PJBean pj = new PJBean();
					pj.setNum(bills.get(i).getBillNum());
					pj.setUserName(userPhone);
					nums.add(pj);
				}
				scan_db.deleteAll(BilltempBean.class);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void findViewById() {
		lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
		btn_modifyName = (Button) findViewById(R.id.btn_modifyName);
		btn_deleteALL = (Button) findViewById(R.id.btn_deleteALL);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setText("上传");
		btn_refresh.setVisibility(View.VISIBLE);
		Button btn_RightTwo = (Button) findViewById(R.id.btn_RightTwo);
		btn_RightTwo.setOnClickListener(this);
		btn_RightTwo.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		btn_refresh.setOnClickListener(this);
		btn_deleteALL.setOnClickListener(this);
		btn_modifyName.setOnClickListener(this);
		findViewById(R.id.backIV).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		ConfigManager.put(context, Constant.isShowBillNUM, true);
		pjAdapter = new PJAdapter(this, nums, handler);
		lv_code_atten.setAdapter(pjAdapter);
		if (!ConfigManager.getBoolean(context, "DOWNYWY_INFO", false))
			getYwyInfo();
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.scanNumReceive);
		registerReceiver(msgReceiver, intentFilter);
	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String num = intent.getStringExtra(Constant.SCANNUM);
			PJBean pj = new PJBean();
			pj.setNum(num);
			pj.setUserName(ConfigManager.getString(context, "userPhone", ""));
			if (!nums.contains(pj)) {
				nums.add(pj);
				pjAdapter.notifyDataSetChanged();
			} else {
				CommonUtil.showToast(context, "已经扫描过！");
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(msgReceiver);
		ConfigManager.put(getApplicationContext(), Constant.isShowBillNUM,
				false);
		super.onDestroy();
	}

	private DataCallback<ArrayList<EmployeeBean>> ywyCallBack = new DataCallback<ArrayList<EmployeeBean>>() {
		@Override
		public void processData(ArrayList<EmployeeBean> ebs, boolean isSuccess) {
			if (ebs.size() > 0) {
				ConfigManager.put(context, "DOWNYWY_INFO", true);
			}
		}
	};

	private void getYwyInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:6189/qyjson/api/qf/employee/getEmployeeList";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("dbcode", "21");
		map.put("empCode", ConfigManager.getString(context, "userPhone", ""));
		vo.requestDataMap = map;
		vo.context = this;
		vo.msg = "正在下载相关业务员信息……";
		vo.jsonParser = new YWYInfoParser(this);
		super.getDataFromServer(vo, ywyCallBack);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_deleteALL:
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle("\t\t是否全部删除运单信息？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									nums.clear();
									pjAdapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.btn_modifyName:
			deleteEditText = new EditText(this);
			deleteEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			new AlertDialog.Builder(this).setTitle("请输入派件人编号")
					.setView(deleteEditText)
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// every row is drawn again and looks the new code up, in place of its own
									defaultname = deleteEditText.getText().toString().trim();
									for (PJBean pj : nums)
										pj.setPjcode(null);
									pjAdapter.notifyDataSetChanged();
								}
							}).show();
			break;
		case R.id.backIV:
			if (nums.size() != 0)
				showWarnForBack();
			else
				finish();
			break;
		case R.id.btn_RightTwo:
			startActivity(new Intent(this, DispatchHistoryAcy.class));
			break;
		case R.id.btn_refresh:
			saveScandata();
			break;
		}
	}

	/**
	 * Saves the bills that have a dispatcher (pjcode) and takes them off the list, then uploads.
	 */
	private void saveScandata() {
		ArrayList<PJBean> pjs = new ArrayList<PJBean>();
		for (PJBean pj : nums) {
			if (pj.getPjcode() != null && !"".equals(pj.getPjcode()))
				pjs.add(pj);
		}
		try {
			scan_db.saveOrUpdateAll(pjs);
			nums.removeAll(pjs);
			pjAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			CommonUtil.showToast(context, "保存派件信息失败！");
			e.printStackTrace();
		}
		if (CommonUtil.hasNetwork(context)) {
			startService(new Intent(this, UploadService.class));
			CommonUtil.showToast(context, "正在上传，稍后在扫描记录中查询是否上传成功！");
		} else
			CommonUtil.showToast(this,
					"没有网络！！数据保存到本地，稍后没2分钟会上传一次，直到上传成功！", Toast.LENGTH_LONG);
	}

	private void showWarnForBack() {
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("\t\t  扫描数据将会丢失,是否返回？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nums.size() == 0)
				finish();
			else
				showWarnForBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
