/*
 * Base screen for the app's activities that fixes the setup order and runs server requests off the
 * main thread. onCreate calls loadViewLayout, wires the backIV view to finish(), then calls
 * findViewById, setListener and processLogic in that order, so subclasses can rely on the layout
 * being set before they look up views. A request goes from getDataFromServer to a BaseTask on the
 * shared thread pool, which posts a Message to a BaseHandler. The handler closes the progress
 * dialog and passes a non-null result to the caller's DataCallback. Clicks are forwarded to
 * onClickEvent, and screen changes get slide animations.
 */
package com.calvilix.express;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ThreadPoolManager;
import com.calvilix.express.utils.ZProgressDialog;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	protected int activityCase;
	/** 上下文对象，由于方便使用 */
	protected Context context;

	/**
	 * One pool from ThreadPoolManager.getInstance(); every request this activity makes is queued
	 * on it rather than run on the UI thread.
	 */
	private ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();
	/** 购物车需要显示的数字 */
	protected TextView textShopCarNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		initView();

	}

	private void initView() {

		// Must call setContentView, because the next line looks up backIV and a layout without
		// that id makes it throw.
		loadViewLayout();
		// 返回按钮
		findViewById(R.id.backIV).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 加载底部导航栏
		if (isLoadBottomTab()) {
			loadBottomTab();
		}

		findViewById();
		setListener();
		processLogic();

	}

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected abstract void loadViewLayout();

	/**
	 * 是否加载底部导航栏
	 * 
	 * @return
	 */
	protected Boolean isLoadBottomTab() {
		return true;
	}

	public interface DataCallback<T> {
		public void processData(T data, boolean isSuccess);
	}

	class BaseHandler extends Handler {
		private Context context;
		private DataCallback<Object> callBack;
		private RequestVo reqVo;

		public BaseHandler(Context context, DataCallback<Object> callBack,
				RequestVo reqVo) {
			super();
			this.context = context;
			this.callBack = callBack;
			this.reqVo = reqVo;
		}

		@Override
		public void handleMessage(Message message) {

			// Runs on the thread that built the handler, which is the UI thread in
			// getDataFromServer, and closes the dialog before looking at the outcome so both cases
			// clear it. A what of 1 with a null obj calls nothing; a what of 2 shows a toast and
			// never calls back, so callers get no failure notice.
			dismissDialog();
			if (message.what == 1) { // 成功调用
				if (message.obj != null) {
					callBack.processData(message.obj, true);
				}
			} else if (message.what == 2) {
				CommonUtil.showToast(context,
						getString(R.string.net_error));
			}

		}
	}

	class BaseTask implements Runnable {

		private Context context;
		private RequestVo reqVo;
		private Handler handler;

		public BaseTask(Context context, RequestVo reqVo, Handler handler) {
			super();
			this.context = context;
			this.reqVo = reqVo;
			this.handler = handler;
		}

		@Override
		public void run() {
			Object dataObj = null;
			Message msg = new Message();
			// what is 1 whenever a network is present, even if post returned null; 2 means no
			// network, and obj stays null.
			if (NetUtil.hasNetwork(context)) {
				dataObj = NetUtil.post(reqVo);
				msg.what = 1;
				msg.obj = dataObj;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				msg.obj = dataObj;
				handler.sendMessage(msg);
			}
		}

	};

	protected void getDataFromServer(RequestVo reqVo,
			DataCallback callBack) {
		// An empty msg skips the dialog; the handler still calls dismissDialog, which closes any
		// earlier one.
		if (!"".equals(reqVo.msg)) {
			showDialog(reqVo.msg);
		}

		BaseHandler handler = new BaseHandler(this, callBack, reqVo);
		BaseTask taskThread = new BaseTask(this, reqVo, handler);
		threadPoolManager.addTask(taskThread);

	}

	/**
	 * Same path as getDataFromServer, but it never shows a progress dialog.
	 */
	protected void getDataFromServerForTicket(RequestVo reqVo,
			DataCallback callBack) {

		BaseHandler handler = new BaseHandler(this, callBack, reqVo);
		BaseTask taskThread = new BaseTask(this, reqVo, handler);
		threadPoolManager.addTask(taskThread);

	}

	/**
	 * 统一加载底部tab栏，在initView中调用
	 * */
	private void loadBottomTab() {

	}

	/**
	 * 选中底部checkbox的不同处理
	 * */
	protected void selectedBottomTab(int id) {

	}

	/**
	 * 用户需要重写的方法
	 * */
	protected abstract void onClickEvent(View view);

	@Override
	public void onClick(View v) {
		// Subclasses register this activity as the listener and handle their clicks in
		// onClickEvent.
		onClickEvent(v);

	}

	/** 底部栏点击事件处理，目前始终返回true */
	private boolean onClickBottmBarEvent(View v) {
		boolean isBar = true;
		Intent it = new Intent();
		return isBar;
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {// 关闭进度对话框
			progressDialog.dismiss();
		}
	}

	protected void startActivityForTransition(Intent it) {

		startActivity(it);

	}

	protected ProgressDialog progressDialog;
	private ZProgressDialog progress;

	/**
	 * 隐藏网络加载对话框
	 * */
	public void dismissDialog() {
		if (progress != null) {
			if (progress != null || progress.isShowing()) {
				progress.dismiss();
			}
		}

	}

	/**
	 * 显示网络加载对话框
	 * */
	public void showDialog(String message) {
		if (progress == null) {
			progress = CommonUtil.createProgressDialog(this, message);
			progress.setCanceledOnTouchOutside(false);
		}
		// Whenever the current dialog is not showing, a new one is built, so its text follows the
		// latest message.
		if (!progress.isShowing()) {
			progress = CommonUtil.createProgressDialog(this, message);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}

	}

	protected void setTitle(String title) {
		((TextView) findViewById(R.id.title_tv)).setText(title);
	}

	@Override
	protected void onDestroy() {

		this.findViewById(R.id.backIV).setVisibility(View.INVISIBLE);
		// a request still running must not leave its progress window behind the closed screen
		dismissDialog();

		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Placed after super so the slide animation applies to the transition just started;
		// startActivityForTransition gets it too, since it calls this override.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

}
