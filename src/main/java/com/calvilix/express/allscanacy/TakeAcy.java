/*
 * Collects waybill numbers scanned at pickup into the in-memory list nums, which TakeAdapter
 * shows, and then stores the rows that have a receive name and starts UploadService to send them.
 * The list starts from the intent's "num" extra plus any BilltempBean rows left in SCAN_DB.db. New
 * numbers arrive as broadcasts on Constant.scanNumReceive. TakeAdapter gets the handler, so it can
 * save one row (what 1) or hide the keyboard (what 2). processLogic builds the adapter from nums
 * and chaoQu, so loadViewLayout must have set them first.
 */
package com.calvilix.express.allscanacy;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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
import com.calvilix.express.adapter.TakeAdapter;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.CountBillBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.YWYInfoParser;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收件扫描
 */
public class TakeAcy extends BaseActivity {
	private ListView lv_code_atten;
	private Button add_atten_code, btn_modifyName, btn_deleteALL, btn_refresh;
	private AlertDialog.Builder deleteBuilder;
	private EditText deleteEditText;
	public String defaultname = "";
	private DbUtils db;
	private EditText ET_scan_by_hand;
	private MediaPlayer errorPlayer;
	private MsgReceiver msgReceiver;
	/**
	 * Rewinds the player to the start when a sound ends, so the same prepared player can play
	 * again without being prepared again.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	/**
	 * Scans not yet stored by saveScandata. MsgReceiver keeps duplicates out with contains, so the
	 * check depends on ReceiveBean.equals.
	 */
	private ArrayList<ReceiveBean> nums;
	/**
	 * Comes from the intent's "chao" extra and is only passed on to TakeAdapter.
	 */
	private HashMap<String, String> chaoQu;
	private TakeAdapter takeAdapter;
	private DbUtils scan_db;
	/**
	 * Runs on the main thread for messages posted by TakeAdapter. Case 1 writes a single row at
	 * once, so that row can be in SCAN_DB while still in nums.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ReceiveBean sb = (ReceiveBean) msg.obj;
				try {
					scan_db.saveOrUpdate(sb);
				} catch (DbException e) {
					CommonUtil.showToast(context, "保存失败！");
					e.printStackTrace();
				}
				break;
			case 2:
				CommonUtil.closeBoard(context);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list);
		setTitle("收 件 扫 描");
		// Both extras may be missing, which gives null. They are replaced below with empty
		// collections, so later code never sees null.
		nums = (ArrayList<ReceiveBean>) getIntent()
				.getSerializableExtra("num");
		chaoQu = (HashMap<String, String>) getIntent().getSerializableExtra(
				"chao");
		if (nums == null) {
			nums = new ArrayList<ReceiveBean>();
		}
		if (chaoQu == null) {
			chaoQu = new HashMap<String, String>();
		}
		// Moves leftover BilltempBean rows into the list, then deletes them so they are not loaded
		// twice. If findAll throws, nothing is added and the rows wait for the next visit. If only
		// deleteAll throws, the rows are added now and also stay in the table, so they load again
		// on the next visit.
		scan_db = DbUtils.create(this, "SCAN_DB.db");
		try {
			List<BilltempBean> bills = scan_db.findAll(BilltempBean.class);
			if (bills != null) {
				// Read once for all leftover rows. It is an empty string when no phone is stored,
				// the same default MsgReceiver uses.
				String userPhone = ConfigManager.getString(this, "userPhone", "");
				for (int i = 0; i < bills.size(); i++) {
					ReceiveBean sb = new ReceiveBean();
					sb.setNum(bills.get(i).getBillNum());
					sb.setUserName(userPhone);
					nums.add(sb);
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
		add_atten_code = (Button) findViewById(R.id.add_atten_code);
		btn_modifyName = (Button) findViewById(R.id.btn_modifyName);
		btn_deleteALL = (Button) findViewById(R.id.btn_deleteALL);
		ET_scan_by_hand = (EditText) findViewById(R.id.ET_scan_by_hand);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		// The reused refresh button now works as "upload" and leads to saveScandata through
		// onClickEvent.
		btn_refresh.setText("上传");
		btn_refresh.setVisibility(View.VISIBLE);
		Button btn_RightTwo = (Button) findViewById(R.id.btn_RightTwo);
		btn_RightTwo.setOnClickListener(this);
		btn_RightTwo.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		add_atten_code.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		btn_deleteALL.setOnClickListener(this);
		btn_modifyName.setOnClickListener(this);
		findViewById(R.id.backIV).setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Set to true while this screen exists and back to false in onDestroy.
		ConfigManager.put(context, Constant.isShowBillNUM, true);
		defaultname = ConfigManager.getString(context, "userName", "");
		takeAdapter = new TakeAdapter(this, nums, handler, chaoQu);
		lv_code_atten.setAdapter(takeAdapter);
		// Downloads only until a download succeeds. ywyCallBack sets DOWNYWY_INFO only when the
		// list is non-empty, so an empty result tries again the next time the screen opens.
		if (!ConfigManager.getBoolean(context, "DOWNYWY_INFO", false))
			getYwyInfo();
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.scanNumReceive);
		// Registered here and unregistered in onDestroy, so scans still arrive while the screen is
		// paused.
		registerReceiver(msgReceiver, intentFilter);
		errorPlayer = new MediaPlayer();
		errorPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		errorPlayer.setOnCompletionListener(beepListener);

		// The descriptor is closed once setDataSource has it. On IOException errorPlayer becomes
		// null, which is why onDestroy checks it before release.
		AssetFileDescriptor file = getResources().openRawResourceFd(
				R.raw.scaned);
		try {
			errorPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			errorPlayer.setVolume(1.0f, 1.0f);
			errorPlayer.prepare();
		} catch (IOException e) {
			errorPlayer = null;
		}

	}

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String num = intent.getStringExtra(Constant.SCANNUM);
			ReceiveBean sb = new ReceiveBean();
			sb.setNum(num);
			sb.setUserName(ConfigManager.getString(context, "userPhone", ""));
			// A number already in nums, as judged by ReceiveBean.equals, only shows a toast and is
			// not added twice.
			if (!nums.contains(sb)) {
				nums.add(sb);
				takeAdapter.notifyDataSetChanged();
			} else {
				CommonUtil.showToast(context, "已经扫描过！");
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(msgReceiver);
		if (errorPlayer != null)
			errorPlayer.release();
		ConfigManager.put(getApplicationContext(), Constant.isShowBillNUM,
				false);
		super.onDestroy();
	}

	/**
	 * Only the list size is read; isSuccess is not checked.
	 */
	private DataCallback ywyCallBack = new DataCallback<ArrayList<CountBillBean>>() {

		public void processData(ArrayList<CountBillBean> cbbs,
				boolean isSuccess) {
			if (cbbs.size() > 0) {
				ConfigManager.put(context, "DOWNYWY_INFO", true);
			}
		}

	};

	/**
	 * Requests the employee list for the logged-in phone through BaseActivity.getDataFromServer.
	 * YWYInfoParser parses the reply, and the parsed list goes to ywyCallBack.
	 */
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
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears only the in-memory list. Rows already written through
									// handler case 1 stay in SCAN_DB.
									nums.clear();
									takeAdapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.btn_modifyName:
			deleteEditText = new EditText(this);
			deleteBuilder = new AlertDialog.Builder(this);

			deleteBuilder.setTitle("请输入K8帐号").setView(deleteEditText)
					.setNegativeButton("取消", null);
			deleteBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							defaultname = deleteEditText.getText().toString();
							// every row is drawn again and looks the new name up, in place of its own
							for (ReceiveBean rb : nums)
								rb.setReceiveName(null);
							takeAdapter.notifyDataSetChanged();
							deleteBuilder = null;
						}
					});
			deleteBuilder.show();
			break;
		case R.id.backIV:
			// Shares its behaviour with onKeyDown: leave at once on an empty list, otherwise ask
			// first.
			if (nums.size() != 0)
				showWarnForBack();
			else
				finish();
			break;
		case R.id.btn_RightTwo:
			Intent intent = new Intent(this, TakeHistoryAcy.class);
			startActivity(intent);
			break;
		case R.id.btn_refresh:
			saveScandata();
			break;
		}
	}

	/**
	 * Stores only rows with a non-empty receive name and removes them from the list. For example,
	 * with 5 scans of which 3 have names, 3 are stored and 2 stay on screen. If the save throws,
	 * nothing is removed. The upload starts only when a network is present; otherwise the rows
	 * simply stay stored.
	 */
	private void saveScandata() {
		ArrayList<ReceiveBean> rbs = new ArrayList<ReceiveBean>();
		for (ReceiveBean rb : nums) {
			// "".equals(null) is false, so a null name reaches the second test and is excluded
			// without an exception.
			if (!"".equals(rb.getReceiveName()) && rb.getReceiveName() != null)
				rbs.add(rb);
		}
		try {
			scan_db.saveOrUpdateAll(rbs);
			// removeAll matches with ReceiveBean.equals, so it drops exactly the rows that were
			// just saved.
			nums.removeAll(rbs);
			takeAdapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (CommonUtil.hasNetwork(context)) {
			Intent uploadIntent = new Intent(this, UploadService.class);
			startService(uploadIntent);
			CommonUtil.showToast(context, "正在上传，稍后在扫描记录中查询是否上传成功！");
		} else
			CommonUtil.showToast(this,
					"没有网络！！数据保存到本地，稍后没2分钟会上传一次，直到上传成功！", Toast.LENGTH_LONG);
	}

	/**
	 * Confirms before leaving, because unsaved rows in nums are lost when the screen closes.
	 */
	private void showWarnForBack() {
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("\t\t  扫描数据将会丢失,是否返回？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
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
			// consumed so the default back handling does not close the screen behind the dialog
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
