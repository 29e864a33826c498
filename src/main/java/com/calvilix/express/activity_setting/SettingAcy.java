/*
 * Settings screen that sends each row tap to another screen, an external page, a version check or
 * the logout flow. Every row uses this activity as its click listener, so all taps arrive in
 * onClickEvent, which switches on the view id. Logout first searches the local scan database for
 * receive, send and question records of the current user still flagged upload = 0. If any exist, a
 * prompt opens instead of exiting; otherwise exitApp cancels alarms, clears login state, stops
 * background services and finishes with result 100.
 */
package com.calvilix.express.activity_setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyService;
import com.calvilix.express.R;
import com.calvilix.express.activity.MyInfoActivity;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.blue.BlueBindAcy;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.service.ProtectService;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.VersionLoadTask;
import com.calvilix.express.worknote.CreateNoteAddress;

import java.util.List;

public class SettingAcy extends BaseActivity {

	/**
	 * 用户注销
	 */
	private Button btn_exit;
	/**
	 * 账号管理
	 */
	private RelativeLayout my_zhanghao;
	/**
	 * 通知设置
	 */
	private RelativeLayout set_tongzhi;
	/**
	 * 版本更新
	 */
	private RelativeLayout version_rel;
	/**
	 * 用户须知
	 */
	private RelativeLayout setting_user_xuzhi;
	/**
	 * 版本加载
	 */
	private VersionLoadTask versionLoadTask;
	/**
	 * 帮助页面的两个显示
	 */
	private View show_icon;
	private View twoCode;
	/**
	 * 个人信息
	 */
	private RelativeLayout rl_myInfo;
	/**
	 * 创建笔记的位置
	 */
	private RelativeLayout rl_create_note_address;

	/**
	 * Holds the pending receive records from the last logout check; only its size is used, to
	 * decide whether to prompt.
	 */
	private List<ReceiveBean> rbs;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void findViewById() {
		btn_exit = (Button) findViewById(R.id.btn_exit);
		my_zhanghao = (RelativeLayout) findViewById(R.id.my_zhanghao);
		set_tongzhi = (RelativeLayout) findViewById(R.id.set_tongzhi);
		setting_user_xuzhi = (RelativeLayout) findViewById(R.id.setting_user_xuzhi);
		rl_myInfo = (RelativeLayout) findViewById(R.id.rl_myInfo);
		version_rel = (RelativeLayout) findViewById(R.id.version_rel);
		// app_help gets its listener here, not in setListener, because it is only a local variable
		// and no field keeps it.
		RelativeLayout app_help = (RelativeLayout) findViewById(R.id.app_help);
		app_help.setOnClickListener(this);
		rl_create_note_address= (RelativeLayout) findViewById(R.id.rl_create_note_address);
		setTitle("设置");
	}

	@Override
	protected void setListener() {
		set_tongzhi.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		my_zhanghao.setOnClickListener(this);
		version_rel.setOnClickListener(this);
		setting_user_xuzhi.setOnClickListener(this);
		rl_myInfo.setOnClickListener(this);
		rl_create_note_address.setOnClickListener(this);
	}

	/**
	 * Nothing to load: the screen stays static until a row is tapped.
	 */
	@Override
	protected void processLogic() {

	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.rl_myInfo:
				Intent i=new Intent(SettingAcy.this, MyInfoActivity.class);
				startActivity(i);
				break;
			case R.id.my_zhanghao:
				Intent ii = new Intent(SettingAcy.this, BlueBindAcy.class);
				startActivity(ii);
				break;
			case R.id.set_tongzhi:
				Intent set_tongzhi = new Intent(SettingAcy.this,
						NotifySetAcy.class);
				startActivity(set_tongzhi);
				break;
			case R.id.rl_create_note_address:
				Intent CreateNoteAddress=new Intent(getApplicationContext(), CreateNoteAddress.class);
				startActivity(CreateNoteAddress);
				break;
			case R.id.setting_user_xuzhi:
				Uri uri = Uri
						.parse("http://www.express-app.example/apimanage/webpage/workTohtml/qyzc.html");
				// Opens the user notice in whatever external app the system picks for this http
				// URI, not inside this app.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
			case R.id.version_rel:
				// A new task is built on each tap because an AsyncTask instance can be executed
				// only once.
				versionLoadTask = new VersionLoadTask(SettingAcy.this, true);
				versionLoadTask.execute();
				break;
			case R.id.app_help:
				String[] naArr = {"QQ二维码下载", "使用须知"};
				new AlertDialog.Builder(SettingAcy.this, AlertDialog.THEME_HOLO_LIGHT).setItems(naArr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The item index follows the order of naArr: 0 opens Qrcode, 1 opens
						// UserInfoAcy.
						switch (item) {
							case 0:
								Intent Qrcode = new Intent(SettingAcy.this, Qrcode.class);
								SettingAcy.this.startActivity(Qrcode);
								break;
							case 1:
								Intent show_icon = new Intent(SettingAcy.this, UserInfoAcy.class);
								SettingAcy.this.startActivity(show_icon);
								break;

						}

					}
				}).show();
				break;
			case R.id.btn_exit:
				// All three queries below filter on the phone stored under userPhone, so pending
				// records of other accounts on the device never block this logout.
				DbUtils db = DbUtils.create(this,
						"SCAN_DB.db");
				try {
					rbs = db.findAll(Selector
							.from(ReceiveBean.class)
							.where("userName", "=",
									ConfigManager
											.getString(
													context,
													"userPhone",
													""))
							.and("upload", "=", "0"));
					// Tables are checked in the order receive, send, question, stopping at the
					// first one with pending rows; the break leaves the switch, so exitApp is
					// skipped and the prompt decides.
					if (rbs.size() > 0) {
						startUpload();
						break;
					}
					List<SendBean> sbs = db.findAll(Selector
							.from(SendBean.class)
							.where("userName", "=",
									ConfigManager
											.getString(
													context,
													"userPhone",
													""))
							.and("upload", "=", "0"));
					if (sbs.size() > 0) {
						startUpload();
						break;
					}
					List<QuestionBean> qbs = db.findAll(Selector
							.from(QuestionBean.class)
							.where("userName", "=",
									ConfigManager
											.getString(
													context,
													"userPhone",
													""))
							.and("upload", "=", "0"));
					if (qbs.size() > 0) {
						startUpload();
						break;
					}
				} catch (DbException e) {
					// A query failure only shows a toast and then falls through to exitApp, so
					// logout goes ahead without the pending-data check.
					CommonUtil.showToast(context, "查询未上传失败！");
					e.printStackTrace();
				}
				// 没有未上传数据时直接退出
				exitApp();
				break;
		}
	}

	/**
	 * 退出应用
	 */
	private void exitApp() {
		// Cancels the alarms held under these five ids before the session flags are reset.
		CommonUtil.CancleAlarm(this, 111);
		CommonUtil.CancleAlarm(this, 222);
		CommonUtil.CancleAlarm(this, 333);
		CommonUtil.CancleAlarm(this, 444);
		CommonUtil.CancleAlarm(this, 555);
		// isLogin false and lasttime 0 leave the stored session in its logged-out state for the
		// next launch.
		ConfigManager.put(this, "isLogin", false);
		ConfigManager.put(this, "lasttime", 0L);

		// Each service is stopped separately; stopService on a service that is not running just
		// returns false, so the order of these stops does not matter.
		Intent intentService = new Intent(this, ShowLocationService.class);
		this.stopService(intentService);
		/**
		 *蓝牙服务
		 */
		Intent blue = new Intent(SettingAcy.this,
				BluebindService.class);
		this.stopService(blue);
		Intent iii = new Intent(SettingAcy.this, UpdateService.class);
		this.stopService(iii);
		Intent iv = new Intent(SettingAcy.this, ProtectService.class);
		this.stopService(iv);
		/**
		 * 上传服务
		 */
		Intent ii = new Intent(SettingAcy.this, UploadService.class);
		this.stopService(ii);
		//悬浮窗的关闭
		Intent intent=new Intent(SettingAcy.this,MyService.class);
		this.stopService(intent);
		// 100 is the logout signal, and onActivityResult relays the same code from child screens,
		// so it bubbles up through stacked screens.
		setResult(100);
		finish();
	}

	private void startUpload() {
		// Both buttons dismiss the dialog, but only 取消 goes on to exitApp; 确定 either reports no
		// network or starts UploadService, and in both cases this screen stays open and the user
		// stays logged in.
		new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
				.setTitle("\t\t  有未上传数据是否现在上传？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {
								dialog.dismiss();
								exitApp();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
							                    int which) {

								// With no network nothing starts, so the records stay flagged
								// upload = 0.
								if (!NetUtil.hasNetwork(SettingAcy.this)) {
									CommonUtil.showToast(context, "没有网络！");
								} else {
									CommonUtil.showToast(context,
											"请稍后查询上传历史，上传成功后退出！");
									Intent ii = new Intent(SettingAcy.this, UploadService.class);
									SettingAcy.this.startService(ii);
								}
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child finishing with 100, the same code exitApp sets, closes this screen too and
		// passes 100 on to whoever opened it.
		if (resultCode == 100) {
			setResult(100);
			finish();
		}
	}

}
