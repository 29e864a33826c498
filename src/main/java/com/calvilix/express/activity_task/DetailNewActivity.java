/*
 * Shows one task or notice passed in the starting intent and lets the user reply to it, marking it
 * read or done on the server and moving it between local xUtils databases. processLogic reads the
 * "currentpage" and "mytask" extras and fills the views. It stamps a read time if none is set and
 * picks a layout mode by currentPage (0 new task, 2 finished task, 3 unread notice, 4 read
 * notice). Button clicks build a request map and hand it to FinishTask, which posts it off the
 * main thread, moves the record to another database on success, then reports back or closes the
 * screen. The attached image is cached on external storage under the MD5 of its URL and kept in
 * drawable for the full-size view.
 */
package com.calvilix.express.activity_task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.UserTask;
import com.calvilix.express.parser.ReplayTaskpaser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DetailNewActivity extends BaseActivity {
	private TextView detail_send_title;
	private TextView detail_send_phone;
	private TextView detail_send_name;
	private TextView detail_send_detail;
	private ImageView detail_send_image;
	private EditText new_detail_finish_content;
	/**
	 * Last decoded attachment image; stays null until loadForDrawable has decoded or downloaded
	 * it, and the thumbnail click only enlarges it when non-null.
	 */
	private Bitmap drawable;
	private ImageView big_image;
	private ImageView new_detail_done;
	private ImageView new_detail_transpond;
	private UserTask userTask;
	private EditText new_detail_back_edit;
	/**
	 * Which list opened this screen; it chooses the layout mode in processLogic, which request the
	 * done button sends, which databases FinishTask updates and whether the screen closes after
	 * success.
	 */
	private int currentPage;
	private View new_notity_detail_done;
	/**
	 * Created on the main thread, so runnables posted from the download thread in loadForDrawable
	 * run where views may be updated.
	 */
	private Handler mHandler = new Handler();
	private TextView new_detail_finish_time;
	private TextView new_detail_finish_name;
	private View new_detail_bottom_finish;
	private View new_detail_bottom_unfinish;
	private TextView detail_send_image_refine;
	private TextView detail_send_detail_refine;
	private TextView detail_send_title_refine;
	private View detail_send_image_lin;
	private View new_notity_bottom_finish;
	private Button btn_task_share;
	private View detail_comment_pen;
	
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_detai_new);
	}

	@Override
	protected void findViewById() {
		detail_comment_pen=findViewById(R.id.detail_comment_pen);
		detail_send_title = (TextView) findViewById(R.id.detail_send_title);
		detail_send_phone = (TextView) findViewById(R.id.detail_send_phone);
		detail_send_name = (TextView) findViewById(R.id.detail_send_name);
		detail_send_detail = (TextView) findViewById(R.id.detail_send_detail);
		new_detail_finish_content = (EditText) findViewById(R.id.new_detail_finish_content);
		big_image = (ImageView) findViewById(R.id.big_image);
		new_detail_done = (ImageView) findViewById(R.id.new_detail_done);
		new_detail_transpond = (ImageView) findViewById(R.id.new_detail_transpond);
		new_detail_back_edit = (EditText) findViewById(R.id.new_detail_back_edit);
		new_detail_bottom_finish=findViewById(R.id.new_detail_bottom_finish);
		new_detail_bottom_unfinish = findViewById(R.id.new_detail_bottom_unfinish);
		new_detail_finish_time = (TextView) findViewById(R.id.new_detail_finish_time);
		new_detail_finish_name = (TextView) findViewById(R.id.new_detail_finish_name);
		detail_send_image_refine= (TextView) findViewById(R.id.detail_send_image_refine);
		detail_send_detail_refine=(TextView) findViewById(R.id.detail_send_detail_refine);
		detail_send_title_refine=(TextView) findViewById(R.id.detail_send_title_refine);
		detail_send_image_lin=findViewById(R.id.detail_send_image_lin);
		new_notity_bottom_finish=findViewById(R.id.new_notity_bottom_finish);
		new_notity_detail_done=findViewById(R.id.new_notity_detail_done);
		detail_send_image= (ImageView) findViewById(R.id.detail_send_image);
		btn_task_share= (Button) findViewById(R.id.btn_task_share);
	}

	@Override
	protected void setListener() {
		detail_send_image.setOnClickListener(this);
		new_detail_done.setOnClickListener(this);
		new_detail_transpond.setOnClickListener(this);
		new_notity_detail_done.setOnClickListener(this);
		detail_send_phone.setOnClickListener(this);
		detail_comment_pen.setOnClickListener(this);
		big_image.setOnClickListener(this);
		btn_task_share.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		// A missing extra defaults to 0, the new-task mode.
		currentPage = intent.getIntExtra("currentpage", 0);
		userTask = (UserTask) intent.getSerializableExtra("mytask");
		if (userTask != null) {
			detail_send_title.setText(userTask.getTaskTitle());
			detail_send_phone.setText(userTask.getPublishPhone());
			detail_send_name.setText(userTask.getPublishName());
			detail_send_detail.setText(userTask.getTaskDetail());
			// A read time must exist before the switch below, because requestForNotity and
			// requestForTask take its first ten characters.
			String readTime = userTask.getReadTime();
			if (readTime==null || "".equals(readTime)) {
				long currentTimeMillis = System.currentTimeMillis();
				// Stored as a millisecond count in text; e.g. "1400000000123" later yields
				// "1400000000", the seconds part, when cut to ten characters.
				userTask.setReadTime(currentTimeMillis+"");
				LogUtil.i(DetailNewActivity.class, "currentTimeMillis" + currentTimeMillis);
			}
			String imageUrl = userTask.getImageUrl();
			// A blank or whitespace-only URL counts as no image and hides the whole image row.
			if (imageUrl != null && !"".equals(imageUrl.trim())) {
				detail_send_image.setVisibility(View.VISIBLE);
				LogUtil.i(DetailNewActivity.class, "imageUrl    " + imageUrl);
				// The MD5 of the URL becomes the cache file name, so the same URL always maps to
				// the same file.
				String md5 = NetUtil.md5(imageUrl);
				LogUtil.i(DetailNewActivity.class, "path    " + getApplicationContext().getExternalCacheDir().getAbsolutePath());
				loadForDrawable(imageUrl,
						getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/", md5);
			}else{
				detail_send_image_lin.setVisibility(View.GONE);
			}
		}
		setTitle("任务详情");
		switch (currentPage) {
		// 我的任务
		case 0:
			operateForNew();
			break;
		case 2:
			operateForFinish();
			break;
		case 3:
			operateForUnNotity();
			// An unread notice is reported as read as soon as it is opened, without waiting for a
			// button press.
			requestForNotity();
			break;
		// 已读通知
		case 4:
			operateForNotity();
			break;
		default:
			break;

		}
	}

	/**
	 * Unread notice: shows the notice's own done bar in place of the task reply bar and relabels
	 * the fields for a notice.
	 */
	private void operateForUnNotity() {
		setTitle("通知详情");
		new_notity_bottom_finish.setVisibility(View.VISIBLE);
		new_detail_bottom_unfinish.setVisibility(View.GONE);
		detail_send_image_refine.setText("通知图片");
		detail_send_detail_refine.setText("通知详情");
		detail_send_title_refine.setText("通知标题");
	}

	/**
	 * 已读通知
	 */
	private void operateForNotity() {
		setTitle("通知详情");
		new_detail_bottom_unfinish.setVisibility(View.GONE);
		detail_send_image_refine.setText("通知图片");
		detail_send_detail_refine.setText("通知详情");
		detail_send_title_refine.setText("通知标题");
	}

	/**
	 * 已完成事件
	 */
	private void operateForFinish() {
		// The finisher shown is the logged-in user's stored name, not a value taken from the task.
		String name=ConfigManager.getString(this, "userName", "");
		new_detail_bottom_finish.setVisibility(View.VISIBLE);
		new_detail_bottom_unfinish.setVisibility(View.GONE);
		new_notity_bottom_finish.setVisibility(View.GONE);
		String doneTime = userTask.getDoneTime();
		String returnContent = userTask.getReturnContent();
		if(doneTime!=null){
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// doneTime holds the server reply stored by FinishTask, in seconds; appending "000"
			// turns it into milliseconds, e.g. "1400000000" becomes 1400000000000.
			Date curDate = new Date(Long.parseLong(doneTime + "000"));
			String Standby = formatter.format(curDate);
			new_detail_finish_time.setText(Standby);
			new_detail_finish_content.setText(returnContent);
		}
			new_detail_finish_content.setText(returnContent);
			new_detail_finish_name.setText(name);
	}

	/**
	 * 未完成事件
	 */
	private void operateForOld() {
	}

	/**
	 * 接收事件
	 */
	private void operateForNew() {
		setTitle("任务详情");
		//从新任务库中移除
		DbUtils db_new = DbUtils.create(context, "NEW_TASK_DB.db");
		userTask.getNumber();
		try {
			db_new.delete(userTask);
		} catch (DbException e) {
			e.printStackTrace();
		}
		//插入未完成任务
		DbUtils db_old = DbUtils.create(context, "UNDONE_TASK_DB.db");
		// Overwrites the read time set in processLogic with the current moment.
		userTask.setReadTime(System.currentTimeMillis() + "");
		try {
			db_old.saveBindingId(userTask);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		// 快速回复
		case R.id.detail_comment_pen:
			// The last entry is the cancel item; only the other replies are appended to whatever
			// is already typed in the reply box.
			final String[] commentStr={"已读，会尽快处理","已读，同意","已读，不同意","取消"};
			new AlertDialog.Builder(this)
			.setTitle("快速回复")
			.setItems(commentStr, new DialogInterface.OnClickListener() { 
			    public void onClick(DialogInterface dialog, int which) { 
			        // The 'which' argument contains the index position 
			        // of the selected item 
			    	dialog.dismiss();
			    	if(which!=commentStr.length-1){
			    		new_detail_back_edit.setText(new_detail_back_edit.getText().toString()+commentStr[which]);
			    	}
			    } 
			}).show();
		
			break;
		// 转发
		case R.id.new_detail_transpond:
			Intent intent = new Intent(getApplicationContext(), SendActivity.class);
			intent.putExtra("transtask", userTask);
			LogUtil.i(DetailNewActivity.class, "userTask=  " + userTask);
			startActivity(intent);
			break;
		// 电话
		case R.id.detail_send_phone:
			CommonUtil.callPhone(this, detail_send_phone.getText().toString());
			break;
		// 提交
		case R.id.new_detail_done:
			// Pages 0 and 1 send a task reply; page 3 sends the notice read report; other pages
			// ignore the button.
			switch (currentPage) {
			case 0:
			case 1:
				requestForTask();
				break;
			case 3:
				requestForNotity();
				break;
			default:
				break;
			}
			break;
		case R.id.new_notity_detail_done:
			requestForNotity();
			break;
		case R.id.big_image:
			big_image.setVisibility(View.GONE);
			break;
		case R.id.detail_send_image:
			if (drawable != null) {
				big_image.setImageBitmap(drawable);
				big_image.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送任务请求
	 */
	private void requestForTask() {
		// An empty or whitespace-only reply is refused with a toast and nothing is sent.
		if("".equals(new_detail_back_edit.getText().toString().trim())){
			CommonUtil.showToast(getApplicationContext(), "请先输入回复内容", Toast.LENGTH_SHORT);
		}else {
			RequestVo reqVo = new RequestVo();
			String phone = ConfigManager.getString(this, "userName", "");
			String token = ConfigManager.getString(this, "tokey", "");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("EMPLOYEE_CODE", phone);
			map.put("TASK_ID", userTask.getNumber() + "");
			map.put("TOKEN", token);
			//完成任务
			map.put("STATE", "1");
			userTask.setReturnContent(new_detail_back_edit.getText().toString().trim());
			map.put("TASK_RESTORE", new_detail_back_edit.getText().toString().trim());
			// Sends only the first ten characters of the millisecond read time, the whole-seconds
			// part.
			map.put("TASK_READ_TIME", userTask.getReadTime().substring(0, 10));
			reqVo.context = context;
			reqVo.requestUrl = "http://api.example:8080/express_20141008/index.php/task/reply";
			reqVo.jsonParser = new ReplayTaskpaser();
			reqVo.requestDataMap = map;
			new FinishTask(userTask).execute(reqVo);
		}

	}

	/**
	 * 发送通知请求
	 */
	private void requestForNotity() {
		RequestVo reqVo = new RequestVo();
		String phone = ConfigManager.getString(this, "userName", "");
		String token = ConfigManager.getString(this, "tokey", "");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("EMPLOYEE_CODE", phone);
		map.put("MESSAGE_ID", userTask.getNumber() + "");
		map.put("TOKEN", token);
		//0：已读，1：已回复
		map.put("STATE", "0");
		map.put("MESSAGE_READ_TIME", userTask.getReadTime().substring(0, 10));
		reqVo.context = context;
		reqVo.requestUrl = "http://api.example:8080/express_20141008/index.php/message/reply";
		reqVo.jsonParser = new ReplayTaskpaser();
		reqVo.requestDataMap = map;
		new FinishTask(userTask).execute(reqVo);
	}

	/**
	 * Posts one request and maps the outcome to a code for onPostExecute: -2 no network, -1
	 * exception or null reply, 0 a reply of "-1", 1 success after moving the record between
	 * databases.
	 */
	class FinishTask extends AsyncTask<RequestVo, Void, Integer> {
		private String time;
		private UserTask userTask;

		public FinishTask(UserTask userTask) {
			this.userTask = userTask;
		}

		@Override
		protected Integer doInBackground(RequestVo... params) {
			if (NetUtil.hasNetwork(context)) {
				try {
					// The reply string is kept as the done time on success; 15000 is handed to
					// NetUtil.post with the request.
					time = (String) NetUtil.post(params[0], 15000);
				} catch (Exception e) {
					return -1;
				}
				if (time == null) {
					return -1;
				} else if ("-1".equals(time)) {
					return 0;
				} else {//发送成功
					DbUtils db_old;
					// Notices (page 3) move from the new-notice database to the done-notice one;
					// every other page moves a task from the undone to the done database. Database
					// errors are only printed, so 1 is still returned.
					if (currentPage == 3) {
						db_old = DbUtils.create(context, "NEW_NOTITATION_DB.db");
						DbUtils db = DbUtils.create(context, "DONE_NOTITATION_DB.db");
						try {
							db_old.delete(userTask);
							LogUtil.i(DetailNewActivity.class, "userTask=" + userTask);
							userTask.setDoneTime(time);
							userTask.setState(1);
							db.saveBindingId(userTask);
						} catch (DbException e) {
							e.printStackTrace();
						}
						return 1;
					} else {
						db_old = DbUtils.create(context, "UNDONE_TASK_DB.db");
						DbUtils db = DbUtils.create(context, "DONE_TASK_DB.db");
						try {
							db_old.delete(userTask);
							userTask.setDoneTime(time);
							userTask.setState(1);
							userTask.setReturnContent(new_detail_back_edit.getText().toString().trim());
							db.saveBindingId(userTask);
						} catch (DbException e) {
							e.printStackTrace();
						}
						return 1;

					}
				}
			} else {
				return -2;
			}
		}

		@Override
		protected void onPreExecute() {
			showDialog("发送中...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissDialog();
			switch (result) {
			case -2:
				CommonUtil.showInfoDialogNoNetwork(DetailNewActivity.this, null, null);
				CommonUtil.showToast(context, "网络异常,请稍后点击已读！", Toast.LENGTH_SHORT);
				break;
			case -1:
				CommonUtil.showToast(context, "发送失败", Toast.LENGTH_SHORT);
				break;
			case 0:
				CommonUtil.showToast(context, "发送失败", Toast.LENGTH_SHORT);
				break;
			case 1:
				// Pages 1 and 3 hand the updated record back to the caller with result code 101
				// under "usernotity".
				if (currentPage == 3 || currentPage == 1) {
					Intent intent = new Intent();
					intent.putExtra("usernotity", userTask);
					setResult(101, intent);
				}
				// A notice screen stays open and only hides its done controls; every other page
				// closes.
				if(currentPage!=3){
					finish();
				}
				CommonUtil.showToast(context, "提交成功", Toast.LENGTH_SHORT);
				new_notity_bottom_finish.setVisibility(View.GONE);
				new_notity_detail_done.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Returns at once without waiting for a download, so on that path the result is whatever
	 * drawable held when the thread started, and the thumbnail is set later through mHandler.
	 */
	public Bitmap loadForDrawable(final String imageUrl, final String imagePath, final String fileNmae) {
		File uploadFileDir = new File(imagePath);
		File picFile = new File(uploadFileDir, fileNmae);
		LogUtil.i(DetailNewActivity.class, "picFile    " + picFile.exists());
		if (picFile.exists()) {
			try {
				LogUtil.i(DetailNewActivity.class, "path    " + imagePath + fileNmae);
				// An OutOfMemoryError from decoding a large file is caught so the screen still
				// opens without the image.
				drawable = BitmapFactory.decodeFile(imagePath + fileNmae);
				detail_send_image.setImageBitmap(drawable);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					// Downloads into the cache directory under fileNmae; the shared drawable field
					// is assigned on this worker thread and read on the main thread by the posted
					// runnable.
					drawable = NetUtil.loadImageToSDcard(imageUrl, imagePath, fileNmae, true);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							detail_send_image.setImageBitmap(drawable);

						}
					});
				}
			}.start();
		}
		return drawable;
	}

}
