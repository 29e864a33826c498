/*
 * Base activity that fixes the setup order for its subclasses and runs network requests off the
 * main thread. onCreate calls loadViewLayout, findViewById, setListener and processLogic in that
 * order, so subclasses look up views only after their layout is set. getDataFromServer shows a
 * progress dialog and queues a BaseTask on the shared ThreadPoolManager. The task answers through
 * a BaseHandler created on the calling thread, which closes the dialog and either hands the data
 * to the DataCallback or shows an error toast. Clicks on views that use this activity as their
 * listener are forwarded to onClickEvent.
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
public abstract class TicketBaseActivity extends Activity implements
		View.OnClickListener {
	/** context 每个acy中都有的一个全局上下文 **/
	protected Context context;

	/** 全局的进度条对象 **/
	protected ProgressDialog progressDialog;

	protected TextView textShopCarNum;
	protected int activityCase;
	private ZProgressDialog progress;
	/** Set in onDestroy; a request answered later no longer reaches the screen. */
	private boolean destroyed;

	protected abstract void loadViewLayout();

	protected abstract void setListener();

	protected abstract void findViewById();

	protected abstract void processLogic();

	protected abstract void onClickEvent(View view);

	private ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is the application context; dialogs are built from the activity itself instead.
		context = getApplicationContext();
		initView();
	}

	/** 初始化页面 **/
	private void initView() {
		// 加载指定的布局文件
		loadViewLayout();
		// 加载底部操作条
		if (isLoadBottomTab()) {
			loadBottomTab();
		}
		findViewById();
		setListener();
		processLogic();
	}

	protected void selectedBottomTab(int buttonId) {
	}

	protected Boolean isLoadBottomTab() {
		return true;
	}

	private void loadBottomTab() {
	}

	/**
	 * 
	 * baseTask 采用线程池的task类，执行加载网络解析工作
	 * 
	 */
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
			Object data = null;
			Message message = new Message();
			// Either branch posts exactly one message: what 1 after a post attempt, whose obj may
			// be null, or what 2 when there is no network.
			if (NetUtil.hasNetwork(context)) {
				// 有网络
				data = NetUtil.post(reqVo);
				message.what = 1;
				message.obj = data;
				handler.sendMessage(message);
			} else {
				// 没有网络链接 提示
				message.what = 2;
				message.obj = data;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 
	 * 获取Task 回调的消息
	 * 
	 */
	class BaseHandler extends Handler {

		private Context context;
		private DataCallback<Object> callBack;
		private RequestVo reqVo;

		public BaseHandler(Context context, DataCallback<Object> callBack,
				RequestVo reqVo) {
			this.context = context;
			this.callBack = callBack;
			this.reqVo = reqVo;
		}

		@Override
		public void handleMessage(Message msg) {
			// Checked before dismissDialog because onDestroy has already dismissed the dialog.
			if (destroyed) {
				return;
			}
			dismissDialog();
			if (msg.what == 1) {
				// 成功
				if (msg.obj == null) {
					// 请求数据错误
					CommonUtil.showToast(context,
							getString(R.string.server_data_error));
				} else {
					// 请求数据成功
					callBack.processData(msg.obj, true);
				}
			} else if (msg.what == 2) {
				// 网络错误，请检查网络
				CommonUtil.showToast(context, getString(R.string.net_error));
			}

		}
	}

	public interface DataCallback<T> {
		public void processData(T data, boolean isSuccess);
	}

	/**
	 * 
	 * getDataFromServer:从服务器请求数据
	 * 
	 * @param reqVo
	 * @param callBack
	 */
	protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
		// The activity holds a single dialog, so overlapping requests share it and the first reply
		// dismisses it.
		showDialog(reqVo.msg);
		// The handler is created on the calling thread, so processData runs on that thread.
		BaseHandler handler = new BaseHandler(this, callBack, reqVo);
		BaseTask taskThread = new BaseTask(this, reqVo, handler);
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * 
	 * onClick外部点击事件处理
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		onClickEvent(view);
	}

	/**
	 * 
	 * onClickBottmBarEvent:底部导航点击事件
	 * 
	 * @param view
	 */
	private boolean onClickBottmBarEvent(View view) {
		boolean isClickBottmBar = true;
		Intent intent = new Intent();
		switch (view.getId()) {
		}
		return isClickBottmBar;
	}

	/**
	 * 
	 * closeProgressDialog:关闭progressDialog
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 
	 * startActivityForTransition:跳转页面
	 * 
	 * @param intent
	 */
	protected void startActivityForTransition(Intent intent) {
		startActivity(intent);
	}

	/**
	 * 
	 * dismissDialog: 取消进度条
	 */
	public void dismissDialog() {
		if (this.progress != null && this.progress.isShowing()) {
			this.progress.dismiss();
		}
	}

	/**
	 * 
	 * showDialog:显示进度条
	 * 
	 * @param message
	 */
	public void showDialog(String message) {
		if (this.progress == null) {
			this.progress = CommonUtil.createProgressDialog(this, message);
			this.progress.setCanceledOnTouchOutside(false);
		}

		// A dialog already on screen keeps its old message; otherwise a new one is built with this
		// message and shown.
		if (!this.progress.isShowing()) {
			this.progress = CommonUtil.createProgressDialog(this, message);
			this.progress.setCanceledOnTouchOutside(false);
			this.progress.show();
		}
	}

	/**
	 * 
	 * @param title
	 */
	protected void setTitle(String title) {
		((TextView) findViewById(R.id.title_tv)).setText(title);
	}

	@Override
	protected void onDestroy() {
		// Set before the dialog is dismissed so that any reply still pending is ignored by
		// BaseHandler.
		destroyed = true;
		dismissDialog();
		super.onDestroy();
	}

}
