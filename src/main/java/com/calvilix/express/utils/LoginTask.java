/*
 * Runs the count on a background thread and the decision on the UI thread, since AsyncTask calls
 * onPostExecute there. doInBackground hands back the total number of unsent rows, and
 * onPostExecute either starts the upload service or only reports the result.
 */
package com.calvilix.express.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calvilix.express.bean.PJBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.service.UploadService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 补传: counts the scans in SCAN_DB.db still at upload = 0 and, when there are any and the
 * network is up, starts UploadService, which sends them. With show set, the outcome is also
 * told in a toast.
 */
public class LoginTask extends AsyncTask<Void, Void, Long> {
	/**
	 * The bean classes whose tables hold scans; a class added here is counted as long as its table
	 * has an "upload" column.
	 */
	private static final Class<?>[] SCAN_TABLES = { SendBean.class, ReceiveBean.class,
			PJBean.class, QuestionBean.class };

	private Context context;
	private boolean show;

	public LoginTask(Context context, boolean show) {
		this.context = context;
		this.show = show;
	}

	@Override
	protected Long doInBackground(Void... params) {
		DbUtils db = DbUtils.create(context, "SCAN_DB.db");
		long count = 0;
		for (Class<?> table : SCAN_TABLES) {
			try {
				// A table that fails, for example one not yet created, is logged and skipped, so
				// the total still covers the remaining tables.
				count += db.count(Selector.from(table).where("upload", "=", "0"));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	@Override
	protected void onPostExecute(Long count) {
		// With count 3 and a network the service starts and the toast reads "正在补传3条未上传数据". With
		// count 3 and no network only "没有网络，稍后补传" is shown, and with count 0 "没有需要补传的数据".
		if (count > 0 && NetUtil.hasNetwork(context)) {
			context.startService(new Intent(context, UploadService.class));
			if (show) {
				CommonUtil.showToast(context, "正在补传" + count + "条未上传数据");
			}
		} else if (show) {
			CommonUtil.showToast(context, count > 0 ? "没有网络，稍后补传" : "没有需要补传的数据");
		}
	}
}
