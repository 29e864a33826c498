/*
 * Home screen for a courier app that shows today's dispatch progress and routes each tile to a
 * scan, history or tool screen. On every resume it checks the device clock against network time,
 * starts a LoginTask and BluebindService, reloads the bound device MAC and registers a
 * connectivity receiver that keeps the online icon current; onPause cancels the task and
 * unregisters the receiver. A pull-to-refresh, also fired once during view setup, posts the user's
 * phone to the server. DayCountCallBack then counts signed and problem items and redraws a JDView
 * progress bar. Scan tiles open the generic CaptureActivity with a scantype extra when no MAC is
 * stored, and a dedicated screen otherwise.
 */
package com.calvilix.express;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.activity.AttenList;
import com.calvilix.express.activity_setting.CountAcy;
import com.calvilix.express.activity_setting.SettingAcy;
import com.calvilix.express.activity_task.TaskAndMessage;
import com.calvilix.express.activity_task.ToolsAcy;
import com.calvilix.express.acy_calllist.MailListAcy;
import com.calvilix.express.allscanacy.DispatchAcy;
import com.calvilix.express.allscanacy.DispatchHistoryAcy;
import com.calvilix.express.allscanacy.QuestionAcy;
import com.calvilix.express.allscanacy.QuestionHistoryAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.allscanacy.SignHistoryAcy;
import com.calvilix.express.allscanacy.TakeAcy;
import com.calvilix.express.bean.CountBillBean;
import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.parser.DayCountParser;
import com.calvilix.express.parser.HomeClickParser;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.soundrecode.SoundListAcy;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.LoginTask;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.view.JDView;
import com.calvilix.express.worknote.NoteTabAcy;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private AlertDialog builder;
	private View v;
	/**
	 * Holds the intent last built for the photo-receiver tile; the other branches of onClickEvent
	 * use locals instead.
	 */
	private Intent scan;

	@ViewInject(R.id.ll_jd)
	private LinearLayout ll_jd;

	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	/**
	 * Network-state icon; its view id is iv_netState, which onClickEvent answers with an online or
	 * offline toast, and both onResume and myNetReceiver swap its background.
	 */
	@ViewInject(R.id.iv_netState)
	private ImageView backIV;
	// 统计控件

	@ViewInject(R.id.tv_signNum)
	private TextView tv_signNum;
	@ViewInject(R.id.tv_questionNum)
	private TextView tv_questionNum;
	@ViewInject(R.id.tv_pjNum)
	private TextView tv_pjNum;
	/**
	 * The three counters are rewritten only by DayCountCallBack and only when the server returns
	 * at least one record.
	 */
	private int PjNum = 0;
	private int signNum = 0;
	private int questionNum = 0;
	private TextView task_num;

	// 补传
	private LoginTask loginTask;
	/**
	 * Reloaded from ConfigManager on every onResume; an empty string means no device is bound,
	 * which sends the scan tiles to CaptureActivity instead of the dedicated scan screens.
	 */
	private String bindMac;

	@ViewInject(R.id.framell)
	private FrameLayout framell;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Local scan database opened in loadViewLayout and read by getDataFromLocal.
	 */
	private DbUtils db;

	@ViewInject(R.id.tv_sjScan)
	private View tv_sjScan;
	@ViewInject(R.id.tv_pjScan)
	private View tv_pjScan;
	@ViewInject(R.id.tv_sign)
	private View tv_sign;
	@ViewInject(R.id.tv_question)
	private View tv_question;
	@ViewInject(R.id.tv_genzong)
	private View tv_genzong;
	@ViewInject(R.id.tv_K8)
	private View tv_K8;
	@ViewInject(R.id.tv_note)
	private View tv_note;
	@ViewInject(R.id.tv_sound)
	private View tv_sound;
	@ViewInject(R.id.tv_penalty)
	private View tv_penalty;
	@ViewInject(R.id.rl_photoReceiver)
	private RelativeLayout rl_photoReceiver;
	@ViewInject(R.id.tv_jd)
	private TextView tv_jd;
	@ViewInject(R.id.iv_jdY)
	private View iv_jdY;

	@Override
	protected void loadViewLayout() {
		// The layout must be set before ViewUtils.inject, because the injection fills the
		// @ViewInject fields by looking the ids up in this layout.
		setContentView(R.layout.activity_home);
		ViewUtils.inject(this); // 注入控件
		MobclickAgent.setDebugMode(true); // 友盟后台监测
		db = DbUtils.create(this, "SCAN_DB.db");
	}

	@Override
	protected void processLogic() {
		setTitle(" " + ConfigManager.getString(context, "userName", ""));
		backIV.setOnClickListener(this);
	}

	/**
	 * Receives the parsed result of getbillState. Every record counts toward the dispatch total; a
	 * record with sign "1" counts as signed, otherwise one with problem "1" counts as a problem,
	 * so sign wins when both are set. Example: five records, two signed and one problem, give 5, 2
	 * and 1, and the bar gets 2, 1 and 5 - 2 - 1 = 2 not done.
	 */
	private DataCallback DayCountCallBack = new DataCallback<ArrayList<CountBillBean>>() {
		@Override
		public void processData(ArrayList<CountBillBean> cbbs, boolean isSuccess) {
			// Runs on every callback, success or not, so the pull spinner stops before the
			// 30-second fallback in getbillState.
			mSwipeLayout.setRefreshing(false);// 停止下拉刷新动画
			// On an empty list the counters are not reset and keep the values from the previous
			// refresh, which are then displayed again.
			if (cbbs.size() > 0) {
				PjNum = 0;
				signNum = 0;
				questionNum = 0;
				PjNum = cbbs.size();
				for (CountBillBean cbb : cbbs) {
					if ("1".equals(cbb.getSign())) {
						signNum = signNum + 1;
					} else if ("1".equals(cbb.getProblem())) {
						questionNum = questionNum + 1;
					}
				}

			}
			tv_pjNum.setText(PjNum + "");
			tv_signNum.setText(signNum + "");
			tv_questionNum.setText(questionNum + "");

			if (PjNum != 0) {

				// The third segment is whatever is neither signed nor a problem.
				addTaskSchedule(signNum, questionNum, PjNum - signNum - questionNum);
			} else {
				// With no records the bar is drawn as one unit in the first segment rather than
				// three zeros.
				addTaskSchedule(1, 0, 0);

			}
		}
	};

	/** 添加一个任务进度 */
	private void addTaskSchedule(int sigNum, int questionNum, int NodoNum) {

		// Example: a screen height of 1920 gives 1920 × 0.02 = 38.4, truncated to 38, passed to
		// JDView with a width of MyApplication.width - 100.
		int d = (int) (MyApplication.height * 0.02);
		JDView jdview = new JDView(this, sigNum, questionNum, NodoNum, MyApplication.width - 100, d);
		// Clearing first makes each refresh replace the old bar instead of stacking a new one
		// under it.
		framell.removeAllViews();
		framell.addView(jdview);
		jdview.setPadding(5, 10, 0, 10);
		// Tapping the bar opens the same CountAcy statistics screen as tv_jd and btn_performance.
		jdview.setOnClickListener(new View.OnClickListener() {
			private Intent i;

			@Override
			public void onClick(View arg0) {
				i = new Intent(HomeActivity.this, CountAcy.class);
				startActivity(i);
			}
		});
		ll_jd.setGravity(Gravity.CENTER);

	}

	@Override
	protected void onResume() {
		// Set before anything else on each resume; the shown code only sets it.
		Constant.isfirstdialog = true; // 开启检查升级
		checkTime(); // 检查系统时间，与网络时间对比
		// A new LoginTask is built each time because onPause cancels the previous one.
		loginTask = new LoginTask(this, false); // 补传
		loginTask.execute();
		bindMac = ConfigManager.getString(getApplicationContext(), "mac", "");

		Intent i = new Intent(this, BluebindService.class);
		startService(i);
		// 显示网络状态
		if (CommonUtil.hasNetwork(context)) {
			backIV.setBackgroundResource(R.drawable.iv_online);
		} else {
			backIV.setBackgroundResource(R.drawable.iv_no_line);
		}
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on every resume and unregistered in onPause, so each registration is paired
		// with one removal.
		registerReceiver(myNetReceiver, mFilter);
		// iv_jdY is hidden on every resume; no shown code makes it visible again.
		iv_jdY.setVisibility(View.GONE);
		// super.onResume runs after this screen's setup, and the analytics resume call comes after
		// it.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void checkTime() {
		// The network call runs on its own thread because a blocking connect on the UI thread is
		// not allowed.
		MyThread my = new MyThread();
		my.start();
	}

	/**
	 * Uses the Date header of the HTTP response as network time and compares it with the device
	 * clock. A difference over 60 × 60 × 1000 = 3,600,000 ms, one hour, shows a toast and finishes
	 * the activity. Looper.prepare is needed because a toast shown from a background thread
	 * requires a looper, and Looper.loop keeps the thread alive so the toast can be displayed. IO
	 * errors are only printed, so without network the activity stays open.
	 */
	public class MyThread extends Thread {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			try {
				URL url = new URL("http://www.beijing-time.org/time.asp");
				URLConnection uc = url.openConnection();
				uc.connect();
				long netTime = uc.getDate();
				if (Math.abs(netTime - System.currentTimeMillis()) > 60 * 60 * 1000) {
					Looper.prepare();
					CommonUtil.showToast(HomeActivity.this, "时间和网络时间差距太大，请调整手机时间！", Toast.LENGTH_LONG);
					finish();
					Looper.loop();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void findViewById() {
		// Hides the title bar's back view, since this is the home screen.
		findViewById(R.id.backIV).setVisibility(View.INVISIBLE);
		// The title bar's refresh button is blanked and given a settings icon; onClickEvent sends
		// it to SettingAcy together with btn_setting.
		Button btn_refresh = (Button) findViewById(R.id.btn_refresh); // 页面刷新
		btn_refresh.setText("");
		btn_refresh.setVisibility(View.VISIBLE);
		btn_refresh.setBackgroundResource(R.drawable.index_set_d);
		btn_refresh.setOnClickListener(this);
		tv_jd.setOnClickListener(this);
		// 下拉刷新控件
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The listener is attached before the first onRefresh call; the colors and size are set
		// afterward.
		mSwipeLayout.setOnRefreshListener(this);
		// Performs the first load of today's counts when the views are set up.
		onRefresh(); // 刷新当天统计信息
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mSwipeLayout.setDistanceToTriggerSync(200);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		mSwipeLayout.setProgressBackgroundColor(R.color.red);
		mSwipeLayout.setSize(SwipeRefreshLayout.LARGE);
	}

	@Override
	protected void setListener() {
		// Every tile, counter and bottom button uses this activity as its listener, so all clicks
		// end up in the single switch in onClickEvent.
		tv_sign.setOnClickListener(this);
		tv_question.setOnClickListener(this);
		tv_genzong.setOnClickListener(this);
		tv_K8.setOnClickListener(this);
		tv_note.setOnClickListener(this);
		tv_sound.setOnClickListener(this);
		tv_penalty.setOnClickListener(this);
		tv_pjNum.setOnClickListener(this);
		tv_signNum.setOnClickListener(this);
		tv_questionNum.setOnClickListener(this);
		tv_pjScan.setOnClickListener(this);
		tv_sjScan.setOnClickListener(this);
		rl_photoReceiver.setOnClickListener(this);
		int[] buttons = { R.id.btn_K8, R.id.btn_penalty, R.id.btn_performance, R.id.btn_scan, R.id.btn_query,
				R.id.btn_tools, R.id.btn_calllist, R.id.btn_task, R.id.btn_setting };
		// The nine bottom buttons are not injected fields, so each is looked up by id in this
		// loop.
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	// 下拉刷新历史派件扫描记录
	private void getbillState() {
		// Posts action "delivery" and scan_man_code, the userPhone stored in ConfigManager.
		// DayCountParser parses the response and the result reaches DayCountCallBack.
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:8080/app/pc_delivery_contrast.php";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "delivery");
		map.put("scan_man_code", ConfigManager.getString(context, "userPhone", ""));
		vo.requestDataMap = map;
		vo.context = this;
		vo.msg = "";
		vo.jsonParser = new DayCountParser();
		super.getDataFromServer(vo, DayCountCallBack);
		// 打开定时器，执行操作
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// 30s后执行代码
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}
			}
		}, 30000);// 设置延迟时间，此处是30S
	}

	@Override
	protected void onClickEvent(View v) {
		Intent i;
		Intent atten;
		// Dispatches on view id; stacked case labels share one action, as tv_pjNum and btn_K8 both
		// open the dispatch history.
		switch (v.getId()) {
		case R.id.tv_pjNum:
		case R.id.btn_K8:
			Intent count = new Intent(this, DispatchHistoryAcy.class);// 派件统计
			startActivity(count);
			break;
		case R.id.tv_signNum:
			i = new Intent(this, SignHistoryAcy.class);// 签收补传历史
			startActivity(i);
			break;
		case R.id.tv_questionNum:
			i = new Intent(this, QuestionHistoryAcy.class);
			startActivity(i);
			break;
		case R.id.tv_jd:
			i = new Intent(this, CountAcy.class);
			startActivity(i);
			break;
		// Example: with bindMac empty this opens CaptureActivity carrying a scantype extra; with a
		// stored MAC it opens TakeAcy directly. The pjScan, sign, question and genzong cases
		// follow the same pattern.
		case R.id.tv_sjScan:
			if ("".equals(bindMac)) {
				i = new Intent(getApplicationContext(), CaptureActivity.class);
				i.putExtra("scantype", "收件");
				startActivity(i);
			} else {
				atten = new Intent(this, TakeAcy.class);
				startActivity(atten);
			}
			break;
		case R.id.tv_pjScan:
			if ("".equals(bindMac)) {
				i = new Intent(getApplicationContext(), CaptureActivity.class);
				i.putExtra("scantype", "派件");
				startActivity(i);
			} else {
				atten = new Intent(this, DispatchAcy.class);
				startActivity(atten);
			}
			break;
		case R.id.tv_sign:
			if ("".equals(bindMac)) {
				i = new Intent(getApplicationContext(), CaptureActivity.class);
				i.putExtra("scantype", "签收");
				startActivity(i);
			} else {
				i = new Intent(this, SignAcy.class);
				startActivity(i);
			}
			break;
		case R.id.tv_question:
			if ("".equals(bindMac)) {
				i = new Intent(getApplicationContext(), CaptureActivity.class);
				i.putExtra("scantype", "问题件");
				startActivity(i);
			} else {
				i = new Intent(this, QuestionAcy.class);
				startActivity(i);
			}
			break;
		case R.id.tv_penalty:
		case R.id.btn_penalty:
			// This local shadows the scan field; only the rl_photoReceiver case stores its intent
			// in the field.
			Intent scan = new Intent(getApplicationContext(), CaptureActivity.class);
			scan.putExtra("scantype", "录入");
			startActivity(scan);
			break;
		case R.id.tv_K8:
			Intent u = new Intent(this, CaptureActivity.class);
			u.putExtra("scantype", "抛货");
			startActivity(u);
			break;
		case R.id.tv_sound:
			i = new Intent(this, SoundListAcy.class);
			startActivity(i);
			break;
		case R.id.tv_genzong:
			if ("".equals(bindMac)) {
				i = new Intent(getApplicationContext(), CaptureActivity.class);
				i.putExtra("scantype", "关注");
				startActivity(i);
			} else {
				atten = new Intent(this, AttenList.class);
				startActivity(atten);
			}
			break;
		case R.id.tv_note:
			i = new Intent(this, NoteTabAcy.class);
			startActivity(i);
			break;
		case R.id.rl_photoReceiver:
			this.scan = new Intent(getApplicationContext(), CaptureActivity.class);
			this.scan.putExtra("scantype", "录入2");
			startActivity(this.scan);
			break;
		case R.id.btn_performance:
			i = new Intent(this, CountAcy.class);
			startActivity(i);
			break;
		case R.id.btn_scan:
			String[] spType = { "签 收", "问题件" };
			// Single-choice dialog with the first item preselected. Tapping an item starts
			// CaptureActivityPortrait at once with the extra for that index and dismisses the
			// dialog; an index other than 0 or 1 starts it with no scantype extra.
			new AlertDialog.Builder(this).setTitle("选择").setSingleChoiceItems(spType, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent scan = new Intent(getApplicationContext(), CaptureActivityPortrait.class);
					switch (which) {
					case 0:
						scan.putExtra("scantype", "签收");
						break;
					case 1:
						scan.putExtra("scantype", "问题件");
						break;
					default:
						break;
					}
					startActivity(scan);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.btn_query:
			Intent scan1 = new Intent(getApplicationContext(), CaptureActivityPortrait.class);
			scan1.putExtra("scantype", "关注");
			startActivity(scan1);
			break;
		case R.id.btn_tools:
			i = new Intent(this, ToolsAcy.class);
			startActivity(i);
			break;
		case R.id.btn_calllist:
			Intent i1 = new Intent(this, MailListAcy.class);
			startActivity(i1);
			break;
		case R.id.btn_task:
			i = new Intent(this, TaskAndMessage.class);
			startActivity(i);
			break;
		case R.id.btn_setting:
		// The title bar button and btn_setting both open settings with request code 6 and a slide
		// animation; onActivityResult handles what comes back.
		case R.id.btn_refresh:
			i = new Intent(this, SettingAcy.class);
			startActivityForResult(i, 6);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.iv_netState:
			if (CommonUtil.hasNetwork(context)) {
				CommonUtil.showToast(context, "当前APP在线");
			} else {
				CommonUtil.showToast(context, "当前APP离线，请检查网络！");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 退出程序
		if (resultCode == 100) {
			finish();
		}
	}

	// 未完成任务数与消息数之和
	private void showTaskNum() {
		DbUtils db_new = DbUtils.create(this, "NEW_TASK_DB.db");
		long taskCount = 0;
		try {
			taskCount = db_new.count(Selector.from(UserTask.class).where("state", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		DbUtils db_undone = DbUtils.create(this, "NEW_NOTITATION_DB.db");
		long mesCount = 0;
		try {
			mesCount = db_undone.count(Selector.from(UserTask.class).where("state", "=", 0));
		} catch (DbException e) {
			e.printStackTrace();
		}
		task_num.setText((taskCount + mesCount) + "");
	}

	// 未读消息数
	private void showNotiyNum() {
	}

	// statistics 统计
	private void sendStatisticsHome(int times, String module) {
		if (!NetUtil.hasNetwork(this)) { // 没有网络
			int oldTimes = ConfigManager.getInt(this, module, 0);
			ConfigManager.put(this, module, times + oldTimes);
		} else {
			new homeThread(module, ConfigManager.getInt(this, module, 0) + times).start();
		}
	}

	/**
	 * Posts employee_code, module and times, with 15000 passed to NetUtil.post as its timeout.
	 * HomeClickParser turns the reply into an Integer: 1 clears the stored count, any other value
	 * is logged, and null is logged as an interface error.
	 */
	private class homeThread extends Thread {
		private String module;
		private int times;

		public homeThread(String module, int times) {
			this.module = module;
			this.times = times;
		}

		public void run() {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "http://api.example:8080/app/pc_homecount.php";
			HashMap<String, String> loginMap = new HashMap<String, String>();
			loginMap.put("employee_code", ConfigManager.getString(HomeActivity.this, "userPhone", ""));
			loginMap.put("module", module);
			loginMap.put("times", times + "");
			vo.requestDataMap = loginMap;
			vo.context = HomeActivity.this;
			vo.msg = "";
			vo.jsonParser = new HomeClickParser();
			Integer success = (Integer) NetUtil.post(vo, 15000);
			if (success != null) {
				if (success == 1) { // 成功
					ConfigManager.put(HomeActivity.this, module, 0);
				} else {
					LogUtil.e("home fail click!");
				}
			} else {
				LogUtil.e("home Click interface  error！");
			}
			super.run();
		}
	}

	/**
	 * Called by a pull gesture and once from findViewById. Without network it only shows a toast
	 * and does not send the request.
	 */
	@Override
	public void onRefresh() {
		if (CommonUtil.hasNetwork(context)) {
			getbillState();
		} else {
			CommonUtil.showToast(context, "没有网络！~");
		}
	}

	/**
	 * Calls a two-boolean setRefreshing through reflection. getDeclaredMethod searches only the
	 * runtime class itself, not its superclasses, so a subclass instance fails with
	 * NoSuchMethodException, which is caught and printed like the other reflection errors.
	 */
	public void setRefreshing(SwipeRefreshLayout refreshLayout, final boolean refreshing, final boolean notify) {
		Class<? extends SwipeRefreshLayout> refreshLayoutClass = refreshLayout.getClass();
		if (refreshLayoutClass != null) {
			Method setRefreshing;
			try {
				setRefreshing = refreshLayoutClass.getDeclaredMethod("setRefreshing", new Class[] { Boolean.TYPE, Boolean.TYPE });
				setRefreshing.setAccessible(true);
				setRefreshing.invoke(refreshLayout, new Object[] { refreshing, notify });
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}

		}

	}

	// 本地数据库中未上传记录数
	private long getDataFromLocal() {
		long count1 = 0;
		try {
			Cursor c1 = db.execQuery("SELECT COUNT(*) FROM " + TableUtils.getTableName(QuestionBean.class) + " where upload = 0");
			if (c1.moveToNext()) {
				count1 = c1.getLong(0); // 取出记录数
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		long count2 = 0;
		try {
			Cursor c2 = db.execQuery("SELECT COUNT(*) FROM " + TableUtils.getTableName(SendBean.class) + " where upload = 0");
			if (c2.moveToNext()) {
				count2 = c2.getLong(0); // 取出记录数
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		long count3 = 0;
		try {
			Cursor c2 = db.execQuery("SELECT COUNT(*) FROM " + TableUtils.getTableName(ReceiveBean.class) + " where upload = 0");
			if (c2.moveToNext()) {
				count3 = c2.getLong(0); // 取出记录数
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		long count4 = 0;
		try {
			Cursor c2 = db.execQuery("SELECT COUNT(*) FROM " + TableUtils.getTableName(PJBean.class) + " where upload = 0");
			if (c2.moveToNext()) {
				count4 = c2.getLong(0); // 取出记录数
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count4 + count3 + count2 + count1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the LoginTask started in the matching onResume.
		loginTask.cancel(true);
		if (myNetReceiver != null) { // 注销网络广播
			unregisterReceiver(myNetReceiver);
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * On each connectivity broadcast, an available Wi-Fi, Ethernet or mobile network shows the
	 * online icon, and a missing or unavailable active network shows the offline icon. An
	 * available network of any other type leaves the icon unchanged.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		private NetworkInfo netInfo;
		private ConnectivityManager mConnectivityManager;

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					String name = netInfo.getTypeName();
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						backIV.setBackgroundResource(R.drawable.iv_online);
						// WiFi网络
					} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						backIV.setBackgroundResource(R.drawable.iv_online);
						// 有线网络
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						backIV.setBackgroundResource(R.drawable.iv_online);
						// 移动网络
					}
				} else {
					backIV.setBackgroundResource(R.drawable.iv_no_line);
				}
			}
		}
	};

}
