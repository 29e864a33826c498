/*
 * Runs the signing-scan screen, which collects waybill entries in the in-memory list nums and
 * shows them through SignAdapter. Entries come from the launching intent, from leftover
 * BilltempBean rows in SCAN_DB.db and from scan broadcasts. Rows in the adapter post Handler
 * messages back here to save, delete or open an entry. A name dialog stamps one signer name and
 * the current time on every entry. Upload saves only the named entries to SCAN_DB.db, drops them
 * from the list and starts UploadService when a network is present.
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
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.SignAdapter;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 签收扫描
 */
public class SignAcy extends BaseActivity {

	private ListView lv_code_atten;
	private Button add_atten_code;
	private EditText ET_scan_by_hand;

	private SignAdapter signAdapter;
	private ArrayList<SendBean> nums;
	private Button btn_refresh, btn_deleteALL,btn_modifyName;

	private EditText deleteEditText;
	private AlertDialog.Builder deleteBuilder;

	private MediaPlayer errorPlayer;
	private DbUtils db;
	private DbUtils scan_db;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_scan_list);
		setTitle("签 收 扫 描");
		// The extra "num" may be absent, in which case the cast yields null and an empty list is
		// used instead.
		nums = (ArrayList<SendBean>) getIntent().getSerializableExtra("num");
		if (nums == null) {
			nums = new ArrayList<SendBean>();
		}
		// SignHistoryAcy opens the same SCAN_DB.db file and reads the SendBean rows saved here.
		scan_db = DbUtils.create(this, "SCAN_DB.db");
		try {
			// Each leftover temporary bill becomes a SendBean carrying the current userPhone, so
			// three rows append three entries. The table is then cleared so they are not added
			// again on the next launch. If findAll throws, nothing is deleted and the rows stay
			// for a later launch.
			List<BilltempBean> bills = scan_db.findAll(BilltempBean.class);
			if (bills != null) {
				String userPhone = ConfigManager.getString(this, "userPhone", "");
				for (int i = 0; i < bills.size(); i++) {
					SendBean sb = new SendBean();
					sb.setNum(bills.get(i).getBillNum());
					sb.setUserName(userPhone);
					nums.add(sb);
				}
				scan_db.deleteAll(BilltempBean.class); // 删除临时表
			}
		} catch (DbException e1) {
			e1.printStackTrace();
		}

	}
	@Override
	protected void findViewById() {
		lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
		add_atten_code = (Button) findViewById(R.id.add_atten_code);
		ET_scan_by_hand = (EditText) findViewById(R.id.ET_scan_by_hand);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setText("上传");
		btn_refresh.setVisibility(View.VISIBLE);

		btn_modifyName = (Button) findViewById(R.id.btn_modifyName);
		btn_deleteALL = (Button) findViewById(R.id.btn_deleteALL);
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
		// The isShowBillNUM flag stays true while this screen exists, and onDestroy sets it back
		// to false.
		ConfigManager.put(context, Constant.isShowBillNUM, true);
		// The adapter gets the handler so its rows can post messages with what = 1, 2 or 3.
		signAdapter = new SignAdapter(this, nums, handler);
		lv_code_atten.setAdapter(signAdapter);

		// The receiver registered here is unregistered in onDestroy, so it only adds entries while
		// this screen exists.
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.scanNumReceive);
		registerReceiver(msgReceiver, intentFilter);
		// If loading the raw sound throws IOException, errorPlayer becomes null, and onDestroy
		// checks for null before releasing it.
		errorPlayer = new MediaPlayer();
		errorPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		errorPlayer.setOnCompletionListener(beepListener);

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
		// 接收到广播执行这个方法
		@Override
		public void onReceive(Context context, Intent intent) {
			String num = intent.getStringExtra(Constant.SCANNUM);
			SendBean sb = new SendBean();
			sb.setNum(num);
			sb.setUserName(ConfigManager.getString(context, "userPhone", ""));
			// Duplicate detection relies on SendBean's equals. A scan equal to an existing entry
			// only shows a toast and is not added.
			boolean isContain = nums.contains(sb);

			if (!isContain) {
				nums.add(sb);
				signAdapter.notifyDataSetChanged();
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
	 * Rewinds to the start after each playback so the prepared player can be started again without
	 * another prepare().
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	/**
	 * what 1 saves or updates the bean in scan_db without changing the list. what 2 deletes every
	 * SendBean row with the same num, then removes the entry from the list. what 3 opens
	 * Index_Activity with the bean.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SendBean sb = (SendBean) msg.obj;
				try {
					scan_db.saveOrUpdate(sb);
				} catch (DbException e) {
					CommonUtil.showToast(context, "保存失败！");
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					SendBean num = (SendBean) msg.obj;
					scan_db.delete(SendBean.class,
							WhereBuilder.b("num", "=", num.getNum())); // 删除数据库的
					// Runs only if the database delete did not throw, so a failed delete leaves
					// the entry visible.
					nums.remove(num);
					signAdapter.notifyDataSetChanged();
				} catch (DbException e) {
					CommonUtil.showToast(context, "删除失败！");
					e.printStackTrace();
				}
				break;
			case 3:
				SendBean num = (SendBean) msg.obj;
				Intent i = new Intent(SignAcy.this, Index_Activity.class);
				i.putExtra("SendBean", num);
				startActivity(i);
				break;

			default:
				break;
			}
			super.handleMessage(msg);

		}

	};
	/**
	 * Holds the most recent signer name entered in the name dialog.
	 */
	public String defaultname = "";
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		// Clears only the in-memory list; rows already saved in scan_db are not touched.
		case R.id.btn_deleteALL: // 删除所有
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle("\t\t是否全部删除运单信息？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							nums.clear();
							signAdapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}).show();


			break;

		case R.id.btn_modifyName:
			// A fresh EditText is created each time, because a view can only be placed in one
			// dialog.
			deleteEditText = new EditText(this);
			deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setTitle("请输入签收人姓名").setView(deleteEditText)
					.setNegativeButton("取消", null);
			deleteBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Every entry gets the same name and time, overwriting earlier values.
							// An empty input stores "", which saveSignAndUpload then skips.
							defaultname = deleteEditText.getText().toString();
							for (int j = 0; j < nums.size(); j++) {
								SendBean sb = nums.get(j);
								sb.setName(defaultname);
								sb.setTime(CommonUtil.getCurrentTime());
							}
							signAdapter.notifyDataSetChanged();
							deleteBuilder = null;
						}
					});
			deleteBuilder.show();
			break;

		// Unsaved entries would be lost on leaving, so a non-empty list asks for confirmation
		// first.
		case R.id.backIV:
			if (nums == null) {
				finish();
			} else {
				if (nums.size() != 0) {
					showWarnForBack();
				} else {
					finish();
				}
			}
			break;
		case R.id.btn_RightTwo:
			Intent i = new Intent(SignAcy.this, SignHistoryAcy.class);
			startActivity(i);
			break;
		case R.id.btn_refresh: // 快速上传
			saveSignAndUpload();
			break;
		}
	}

	/**
	 * Saves every entry that has a non-empty signer name. For example, with five entries of which
	 * two are named, two rows are saved and three entries stay in the list. The upload service is
	 * started whether or not the save succeeded.
	 */
	private void saveSignAndUpload() {
		// 保存到当前数据库
		// 1.首先第一步遍历集合，判断是否已有签收人,有签收人就是完成的签收！
		// 没有则不保存！不做任何操作！
		ArrayList<SendBean> sbs = new ArrayList<SendBean>();
		for (SendBean sb : nums) {
			// The "".equals call comes first and returns false for null, so a null name never
			// reaches a method call.
			if (!"".equals(sb.getName()) && sb.getName() != null) {
				sbs.add(sb);
			}
		}
		try {
			// The cursor from this query is not used. A DbException here jumps to the catch,
			// skipping the save, and the list is left unchanged.
			scan_db.execQuery("select * from "+TableUtils.getTableName(SendBean.class));

			scan_db.saveOrUpdateAll(sbs);
			// Entries leave the list only after saveOrUpdateAll has returned without an exception.
			nums.removeAll(sbs);
			signAdapter.notifyDataSetChanged();

		} catch (DbException e) {
			CommonUtil.showToast(context, "保存签收信息失败！");
			e.printStackTrace();
		}
		// Without a network, nothing is started here; the saved rows remain in SCAN_DB.db.
		if (CommonUtil.hasNetwork(context)) {
			Intent ii = new Intent(SignAcy.this, UploadService.class);
			startService(ii);
			CommonUtil.showToast(context, "正在努力上传，稍后在扫描记录中查询是否上传成功！");
		}else {
			CommonUtil.showToast(SignAcy.this,
					"没有网络！！数据保存到本地，稍后没2分钟会上传一次，直到上传成功！",
			 Toast.LENGTH_LONG);
		}
	}

	/**
	 * Confirming closes the screen and discards the current list; cancelling keeps it.
	 */
	private void showWarnForBack() {
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("\t\t  扫描数据将会丢失,是否返回？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				})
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
		// The back key follows the same rule as the back icon. Returning true keeps the default
		// handling from closing the screen behind the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nums != null && nums.size() != 0) {
				showWarnForBack();
			} else {
				finish();
			}
			// consumed, so the default back handling does not close the screen behind the dialog
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Assigned in processLogic and unregistered in onDestroy.
	 */
	private MsgReceiver msgReceiver;

}
