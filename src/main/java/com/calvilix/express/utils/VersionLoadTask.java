/*
 * Checks the server for a newer client version in the background and reacts on the main thread.
 * onPreExecute may show a progress dialog. doInBackground fetches the server version, compares it
 * with the installed one and returns one of four result codes. onPostExecute dismisses the dialog,
 * then offers the update, toasts an error, or reports that the version is current. serverVersion
 * is written in the background and read afterwards to build the update dialog.
 */
package com.calvilix.express.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calvilix.express.MyApplication;
import com.calvilix.express.bean.ClientVersion;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.ClientVersionParser;

/**
 * 获取版本信息
 */
public class VersionLoadTask extends
		AsyncTask<Void, Void, Integer>{

	private static final int SERVER_ERROR = 3;
	private static final int VERSION_NEW = 1;
	private static final int VERSION_NOT_UPDATE = 2 ;
	private static final int NET_ERROR = 4;

	private Activity activity;
	private ZProgressDialog dialog;
	private String curVersion;
	private ClientVersion serverVersion;
	/**
	 * When false the check runs quietly: no progress dialog, and no toast when already current;
	 * network and server errors still toast.
	 */
	private boolean show = true ;//是否显示迷你进度条

	public VersionLoadTask(Activity activity,boolean show) {
		this.activity = activity;
		this.show = show;
	}

	@Override
	protected void onPreExecute() {
		if(show){
			dialog = CommonUtil.createProgressDialog(activity, "获取新版本");
			dialog.show();
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer result = 0;
		try {
			curVersion = MyApplication.getInstance().getVersion();
			RequestVo reqVo = new RequestVo();
			reqVo.context = activity;
			reqVo.requestUrl = "http://api.example:8080/express/index.php/index/version/VERSION_TYPE/6/VERSION_ID/1";
			reqVo.jsonParser = new ClientVersionParser();
			if(NetUtil.hasNetwork(activity)){
				// A null response counts as no update rather than as an error.
				serverVersion = (ClientVersion) NetUtil.post(reqVo, 10000);
				if(serverVersion != null){
					String serviceVer = serverVersion.getVersion();
					// The versions are compared part by part as numbers, so "1.9" installed against
					// "1.10" on the server is reported as new.
					if(serverVersion != null && serverVersion.getVersion() != null&&isOlder(curVersion, serviceVer)){
						result = VERSION_NEW;
					}else{
						result = VERSION_NOT_UPDATE;
					}
				}else{
					result = VERSION_NOT_UPDATE;
				}
			}else{
				result = NET_ERROR;
			}
		} catch (Exception e) {
			result = SERVER_ERROR;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (dialog != null) {
			dialog.dismiss();
		}
		switch (result) {
		case VERSION_NEW:
			new VersionUpdateTask(activity).showUpdateDialog(serverVersion);
			break;
		case NET_ERROR:
			CommonUtil.showToast(activity, "请检查网络！");
			break;
		case SERVER_ERROR:
			CommonUtil.showToast(activity, "服务器异常，请重试", Toast.LENGTH_LONG);
			break;
		default:
			if(show){
				toNextScreen();
			}
			break;
		}
	}

	/** True when dotted version a is below b; digits alone count in each part, and a missing part is 0. */
	private static boolean isOlder(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < x.length || k < y.length; k++) {
			// The "0" prefix lets a part with no digits parse as 0; for example "1.2b" against
			// "1.3" compares 2 with 3 and returns true.
			long p = k < x.length ? Long.parseLong("0" + x[k].replaceAll("\\D", "")) : 0;
			long q = k < y.length ? Long.parseLong("0" + y[k].replaceAll("\\D", "")) : 0;
			if (p != q) {
				return p < q;
			}
		}
		// Reached when all parts match, so "2.0" against "2.0.0" is not older.
		return false;
	}

	private void toNextScreen() {
		CommonUtil.showToast(activity, "已经是最新版本！" + curVersion, Toast.LENGTH_SHORT);
	}
	
}
