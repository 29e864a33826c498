/*
 * Base for fragments that fetch server data off the main thread and return it through a callback.
 * Each request builds a BaseTask for the shared thread pool, which checks connectivity, posts the
 * RequestVo and sends the outcome as a Message to a BaseHandler. The handler runs on the thread
 * that constructed it, hides the progress dialog and then either calls the DataCallback or shows
 * an error toast.
 */
package com.eltaria.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.eltaria.CallTabAcy;
import com.calvilix.express.R;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ThreadPoolManager;
import com.calvilix.express.utils.ZProgressDialog;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	private ZProgressDialog progress;
	protected ProgressDialog progressDialog;
	protected TextView textShopCarNum;
	protected  CallTabAcy activity;
	
	private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException for any host other than CallTabAcy; requests use this
		// field as their Context, so onAttach must run before any request.
		this.activity = (CallTabAcy) activity;
	}
	
	protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
		BaseHandler handler = new BaseHandler(activity, callBack, reqVo);
		BaseTask taskThread = new BaseTask(activity, reqVo, handler);
		threadPoolManager.addTask(taskThread);
	}
	
	protected void getDataFromServerShowDialog(RequestVo reqVo, DataCallback callBack) {
		// The dialog opens before the task is queued, so the handler's dismissDialog on reply
		// closes it.
		showDialog(reqVo.msg);
		BaseHandler handler = new BaseHandler(activity, callBack, reqVo);
		BaseTask taskThread = new BaseTask(activity, reqVo, handler);
		threadPoolManager.addTask(taskThread);
	}
	
	class BaseHandler extends Handler {
		private DataCallback<Object> callBack;
		private Context context;
		private RequestVo reqVo;
		
		public BaseHandler(Context context, DataCallback<Object> callBack, RequestVo reqVo) {
			this.context = context;
			this.callBack = callBack;
			this.reqVo = reqVo;
		}
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			if (msg.what == 1) {
				if (msg.obj == null) {
					CommonUtil.showToast(context, getString(R.string.server_data_error));
				} else { 
					callBack.processData(msg.obj, true);
				}
			} else if (msg.what == 2) {
				CommonUtil.showToast(context, getString(R.string.net_error));
			}
		}
	}
	
	public interface DataCallback<T> {
		void processData(T data, boolean isSuccess);
	}
	
	class BaseTask implements Runnable {
		private Context context;
		private RequestVo reqVo;
		private Handler handler;

		public BaseTask(Context context, RequestVo reqVo, Handler handler) {
			this.context = context;
			this.reqVo = reqVo;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			Object obj = null;
			Message msg = new Message();
			// Sends what 1 with the post result, which may be null, or what 2 with a null obj when
			// NetUtil reports no network.
			if (NetUtil.hasNetwork(context)) {
				obj = NetUtil.post(reqVo);
				msg.what = 1;
				msg.obj = obj;
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}
	
	// 隐藏进度框
	private void dismissDialog() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	private void showDialog(String msg) {
		// The dialog is built once with the first message; later calls reuse it, so their msg text
		// is not applied.
		if (progress == null) {
			progress = CommonUtil.createProgressDialog(activity, msg);
		}
		if (!progress.isShowing()) {
			progress.show();
		}
	}
}
