/*
 * Shows a draggable floating window over incoming and outgoing calls with the matching customer's
 * name, and lets the user start a microphone recording from it. onCreate registers a receiver for
 * outgoing-call broadcasts and a PhoneStateListener; both paths call showAddressInfo, which builds
 * the window from the shared params field and raises the locationViewshow flag. The listener's
 * hook-off counter and the idle state take the window down and stop any recording, and going idle
 * after a recording asks whether to open the recording list.
 */
package com.calvilix.express.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.soundrecode.SoundListAcy;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.FileUtil;
import com.calvilix.express.worknote.WorkNote;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 来电/去电时显示客户信息的浮窗
 */
public class ShowLocationService extends Service {

	private static final String TAG="ShowLocationService";
	/**
	 * showAddressInfo indexes this array with the stored "which" preference, so the preference is
	 * read as a position in this list.
	 */
	private static final int[] bgs = { R.drawable.call_locate_orange };

	private WindowManager wm;
	private MyPhoneListener listener;
	/**
	 * Read again at click time by the note button and by startTorecorder, so both use the number
	 * of the most recent showAddressInfo call.
	 */
	public String inCallNumber = "";
	private InnerOutCallReceiver receiver;
	private TelephonyManager tm;
	private View view;
	/**
	 * Set when the window is added and cleared when it is removed, so the outgoing-call receiver
	 * does not replace a window that is already on screen.
	 */
	private boolean locationViewshow;
	private SharedPreferences sp;
	private MediaRecorder recorder;
	/**
	 * Guards the MediaRecorder lifecycle. It is true only between a successful start request and a
	 * stop or a failed prepare. The call-state handler checks it before calling stop and release.
	 */
	private boolean recording;
	private MediaRecorder mediaRecorder;
	
	/**
	 * One instance is shared by every window this service shows, so the drag handler and
	 * showAddressInfo both change the same x and y.
	 */
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

	public ShowLocationService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void showAddressInfo(String incomingNumber) {
		inCallNumber=incomingNumber;
		if(!"".equals(incomingNumber)){
			// Saves the last non-empty number under "notePhone" in ConfigManager. An empty number
			// leaves the earlier value in place.
			ConfigManager.put(this, "notePhone", incomingNumber);
		}
		if (view != null) {
			wm.removeView(view); // 呼叫等待时新来电的浮窗取代当前浮窗
		}
		view = View.inflate(this, R.layout.ui_toast, null);
		// Drag handler. Each MOVE adds only the change since the last event, and then resets the
		// start point. For example, DOWN at (100,200) and MOVE to (110,195) add 10 to x and -5 to
		// y.
		view.setOnTouchListener(new OnTouchListener() {
			int startX = 0;
			int startY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 开始拖动
					startX = (int) event.getRawX(); // 获取初始化位置
					startY = (int) event.getRawY(); // 获取初始化位置
					break;
				case MotionEvent.ACTION_MOVE:
					// 手指在view上移动 位置在不断发生变化
					int newX = (int) event.getRawX(); // 获取移动后的位置
					int newY = (int) event.getRawY(); // 获取移动后的位置
					// 计算父控件的移动量
					int dx = newX - startX;
					int dy = newY - startY;

					// 对控件进行移动
					params.x += dx;
					params.y += dy;
					wm.updateViewLayout(view, params);

					// 从新得到start变量中的内容
					startX = (int) event.getRawX(); // 获取初始化位置
					startY = (int) event.getRawY(); // 获取初始化位置
					break;
				}
				// Returning true consumes DOWN, so the MOVE events that follow reach this
				// listener.
				return true; // 表示事件处理完毕
			}
		});
		int which = sp.getInt("which", 0);
		view.setBackgroundResource(bgs[which]);
		TextView tv_toast_address = (TextView) view.findViewById(R.id.tv_toast_address);
		TextView iv_query_phone=(TextView) view.findViewById(R.id.iv_query_phone);
		Button iv_record=(Button) view.findViewById(R.id.iv_record);
		DbUtils customer_db = DbUtils.create(getApplicationContext(),"customer_db");
		String tabName = TableUtils.getTableName(Customer.class);
		/************* 按号码查询客户名称，显示在录音按钮上  **************/
		try {
			  // Bound parameter lookup by exact phone match. Only the first row's name is used,
			  // and it becomes the record button's label. When nothing matches, the button's
			  // visibility is left unchanged.
			  Cursor c=customer_db.execQuery(new SqlInfo("select name from "+tabName+" where phone = ?", String.valueOf(incomingNumber)));
			  if(c.moveToNext()){
				  iv_record.setVisibility(View.VISIBLE);
				  iv_record.setText(c.getString(0));
			  }else{
				  LogUtils.e("没有查到客户号码");
			  }
			  // The cursor is closed only on the normal path. A DbException from execQuery is
			  // printed and the window is still shown.
			  c.close();
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		params.height = LayoutParams.WRAP_CONTENT;
		// Gravity and window flags are separate bits, so adding them gives the same value as
		// OR-ing them.
		params.gravity = Gravity.LEFT+ Gravity.TOP; // 设置吐司在窗体中的位置(对齐方法)
		sp.getInt("lastx", 0);
		sp.getInt("lasty", 0);
		params.width = LayoutParams.WRAP_CONTENT;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE // 不接受焦点
				+ LayoutParams.FLAG_KEEP_SCREEN_ON; // 保持屏幕长亮        
		params.format = PixelFormat.TRANSLUCENT; // 半透明
		params.type = LayoutParams.TYPE_PRIORITY_PHONE; // 电话优先级窗口

		// 代表的是用户手机上屏幕区域的某一极点为起点，获取当前控制器在屏幕位置的xy坐标。
		params.x = -MyApplication.width;
		params.y = MyApplication.height / 2;

		// TYPE_PRIORITY_PHONE lets the view sit above the call screen without an activity, and
		// FLAG_NOT_FOCUSABLE keeps key input going to the phone app.
		wm.addView(view, params); // 将吐司强制展示到屏幕上
		locationViewshow = true;

		// 创建工作便签，记录客户通话内容
		tv_toast_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.showToast(getApplicationContext(),"创建便签");
				Intent i=new Intent(ShowLocationService.this,WorkNote.class);
				i.putExtra("phone", inCallNumber);
				// A Service context has no task of its own, so NEW_TASK is needed to start an
				// activity from here.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		});
		
		iv_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops a second tap from creating another MediaRecorder while one is running.
				if (!recording) {
					CommonUtil.showToast(getApplicationContext(),"开始录音");
					startTorecorder();
				}
			}
		});
		
		iv_query_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowLocationService.this,
						BillDetailAcy.class);
				// Opens the bill detail screen with an empty bill code rather than one tied to
				// this number.
				intent.putExtra("billCode", "");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		
			}

	@Override
	public void onCreate() {
		// 初始化配置、窗口管理器，并注册去电广播和来电状态监听
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		receiver = new InnerOutCallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		registerReceiver(receiver, intentFilter);

		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		listener = new MyPhoneListener();
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LogUtils.e("showLocationService --Destroy");
		// Detaches the call-state listener so it no longer calls into the destroyed service.
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		listener = null;

		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}

	private class InnerOutCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!locationViewshow) {
				// 显示拨出号码的客户信息
				String number = getResultData();
				showAddressInfo(number);
			}
		}
	}

	private class MyPhoneListener extends PhoneStateListener {
		/**
		 * Counts OFFHOOK events since the last reset. An outgoing call or an answered ring gives
		 * the first OFFHOOK (i becomes 1), and it is ignored. A second one (i becomes 2) stops
		 * recording, removes the window and resets i.
		 */
		int i=0;
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 第一次摘机不处理，再次摘机时结束录音并移除浮窗
				i++;
				if (i != 1) {
					if (recording) {
						recording = false;
						// stop and release are only called when recording is true, which means
						// start was reached.
						recorder.stop();
						recorder.release();
					}
					i=0;
					if (view != null) {
						wm.removeView(view);
						locationViewshow = false;// 将界面移除设置flag。将展示位置的状态
						view = null;
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING: // 从无到响铃的过程
				LogUtils.e("显示打来的电话号码 "+incomingNumber);
				showAddressInfo(incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Going idle resets the counter, so the next call starts over at its first
				// OFFHOOK.
				i=0;
				if (view != null) {
					wm.removeView(view);// 挂断电话后移除浮窗
					locationViewshow = false;// 将界面移除设置flag。将展示位置的状态
					view = null;
				}
				if (recording) {
					recording = false;
					recorder.stop();  //话单结束
					recorder.release();
					i=0;
					// The prompt is offered only when a recording was active when the call ended.
					alertDialog();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	public void startTorecorder() {
		// The flag is raised before setup. Both catch blocks lower it again and release the
		// recorder, so a failed prepare or start leaves no half-built recorder marked as running.
		recording = true;
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC); //设置MediaRecorder的音频源为麦克风
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String fileName= inCallNumber+"_"+CommonUtil.getNowTime("yy_MM_dd_HH_mm_ss");
		File FolderF=new File(MyApplication.recorderPath);
		// Integer division into whole MiB. For example, 25,165,824 bytes gives 24, which is over
		// 20 but is only logged, and recording goes on.
		long Fsize=FileUtil.getDirSize(FolderF)/(1024 *1024);
		if(Fsize>20){
			Log.e(TAG, ">20M");
		}
		try {
			if (!FolderF.exists()) {
				FolderF.mkdirs();
			}
			File f = new File(MyApplication.recorderPath + fileName + ".mp3");
			// MediaRecorder requires source, format and encoder to be set before the output file,
			// and prepare before start.
			recorder.setOutputFile(f.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			recording = false;
			recorder.release();
		} catch (IOException e) {
			e.printStackTrace();
			recording = false;
			recorder.release();
		}
	}

	// 提示对话框
	public void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否查看录音文件?")
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClass(getApplicationContext(),SoundListAcy.class);
						startActivity(i);
					}
						})
				.setNegativeButton("否",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
						}
					});
		AlertDialog ad = builder.create();
		// 生成系统提示对话框类型
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ad.setCanceledOnTouchOutside(false); // 模态对话框
		ad.show();// 显示消息提示对话框
	}

	/**
	 * A separate recorder held in mediaRecorder writes a .3gp file under sfqj_record in external
	 * storage. Exceptions from prepare go to the caller.
	 */
	public void recordCallComment() throws IOException {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  //录制通话中的录音
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		String fileName = inCallNumber+"_"+format.format(new Date());
		mediaRecorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/sfqj_record/"+ fileName + ".3gp");
		mediaRecorder.prepare();
		mediaRecorder.start();
	}
}
