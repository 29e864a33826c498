/*
 * Base for screens built on a support FragmentActivity. onCreate runs the subclass hooks in a
 * fixed order and wires the back button in between. getDataFromServer runs a request on a shared
 * thread pool and returns the result through a Handler on the main thread, with a loading dialog
 * shown meanwhile. Views that use this activity as their click listener are routed to
 * onClickEvent. Starting and finishing always use slide animations.
 */
package com.calvilix.express;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ThreadPoolManager;
import com.calvilix.express.utils.ZProgressDialog;

/**
 * BaseActivity for screens that host support Fragments: the same layout steps, back button,
 * server calls and loading dialog, on a FragmentActivity.
 */
@SuppressLint("HandlerLeak")
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	/** 上下文对象，由于方便使用 */
	protected Context context;

	/**
	 * One pool is shared through getInstance, so requests from all screens queue together.
	 */
	private ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();
	/**
	 * Only one dialog at a time is kept; showDialog replaces it only when none is showing.
	 */
	private ZProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the application context, not this activity.
		context = getApplicationContext();
		initView();
	}

	private void initView() {
		// loadViewLayout must set the content view first, because the back button lookup right
		// after needs R.id.backIV in the layout; without it the lookup returns null and the call
		// throws.
		loadViewLayout();
		// 返回按钮
		findViewById(R.id.backIV).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// This is the subclass hook with no arguments, not the platform's id lookup.
		findViewById();
		setListener();
		// Runs last, so views and listeners are ready when the screen's logic starts.
		processLogic();
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	/**
	 * 用户需要重写的方法
	 * */
	protected abstract void onClickEvent(View view);

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public interface DataCallback<T> {
		public void processData(T data, boolean isSuccess);
	}

	/**
	 * Built in getDataFromServer with the calling thread's Looper, so handleMessage runs on that
	 * thread.
	 */
	class BaseHandler extends Handler {
		private Context context;
		private DataCallback<Object> callBack;

		public BaseHandler(Context context, DataCallback<Object> callBack) {
			super();
			this.context = context;
			this.callBack = callBack;
		}

		@Override
		public void handleMessage(Message message) {
			// The dialog closes for every result, success or not.
			dismissDialog();
			// A null result does not reach the callback at all, so processData is only ever called
			// with true.
			if (message.what == 1) { // 成功调用
				if (message.obj != null) {
					callBack.processData(message.obj, true);
				}
			} else if (message.what == 2) {
				// what 2 means no network when the task started; only a toast appears, and the
				// callback is not called.
				CommonUtil.showToast(context, getString(R.string.net_error));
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
			Message msg = new Message();
			// The network check happens once, before posting; whatever NetUtil.post returns
			// becomes obj.
			if (NetUtil.hasNetwork(context)) {
				msg.what = 1;
				msg.obj = NetUtil.post(reqVo);
			} else {
				msg.what = 2;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts reqVo on the thread pool; the result reaches callBack on the main thread. A non-empty
	 * reqVo.msg is shown in the loading dialog meanwhile.
	 */
	protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
		// Only an exactly empty msg skips the dialog; a null msg still shows one.
		if (!"".equals(reqVo.msg)) {
			showDialog(reqVo.msg);
		}
		// The handler takes the current thread's Looper, so call this from the main thread.
		BaseHandler handler = new BaseHandler(this, callBack);
		BaseTask taskThread = new BaseTask(this, reqVo, handler);
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * 隐藏网络加载对话框
	 * */
	public void dismissDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	/**
	 * 显示网络加载对话框
	 * */
	public void showDialog(String message) {
		// If a dialog is already showing, it stays as it is and the new message is not shown.
		if (progress == null || !progress.isShowing()) {
			progress = CommonUtil.createProgressDialog(this, message);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
		}
	}

	/**
	 * Needs R.id.title_tv in the loaded layout.
	 */
	protected void setTitle(String title) {
		((TextView) findViewById(R.id.title_tv)).setText(title);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from a subclass slides in from the right; finish below reverses the motion.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
