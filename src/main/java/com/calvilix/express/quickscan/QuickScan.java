/*
 * Runs a live camera barcode preview and acts on each decoded waybill number.
 * CaptureActivityHandler reports results to handleDecode, which fills the number field, beeps or
 * vibrates, and opens a single-choice dialog that shows details, posts a remark, or hands the
 * number to another scan screen. The screen also records problem pieces by hand: saveNum checks
 * the number and the reason, saves each new number to a local database and adds it as a row. The
 * camera opens in onResume if the surface already exists, or else in surfaceCreated, and onPause
 * stops the handler and closes the camera. Remarks go to the server through sendBillAttenTask,
 * whose result then drives saveBill.
 */
package com.calvilix.express.quickscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.BillFoucsParser;
import com.calvilix.express.scan.ActivityQRScan;
import com.calvilix.express.scan.CameraManager;
import com.calvilix.express.scan.InactivityTimer;
import com.calvilix.express.scan.ViewfinderView;
import com.calvilix.express.scanacy.CaptureActivityHandler;
import com.calvilix.express.scanacy.QuestionScan;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ZProgressDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class QuickScan extends Activity implements SurfaceHolder.Callback, View.OnClickListener, CaptureActivityHandler.Host{

	private static final String TAG = QuickScan.class.getSimpleName();
	/**
	 * Created only after the camera opens in initCamera and cleared in onPause; getHandler returns
	 * it, so callers can get null while the activity is paused.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
	 * opening the camera at once or waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * onResume sets both of these to null and nothing else assigns them, so initCamera always
	 * passes null for them.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private LinearLayout LL_isTask;
	private EditText et_input_num;
	private Button btn_input_num;
	private TextView txtResult;
	
	private LinearLayout container;
	/**
	 * Numbers already recorded by saveNum in this session; a number already in the list is refused
	 * as a duplicate.
	 */
	private ArrayList<String>nums;
	
	/**
	 * Starts as a single space, and each saved number is appended with "| ". After A1 and B2 it
	 * reads " A1| B2| ", which is shown with each pipe turned into a line break.
	 */
	private StringBuilder sb = new StringBuilder();
	
	private EditText et_question_Remarks;
	private TextView tv_question_yuanyi;
	
	private EditText scan_result;
	
	private Button btn_camera_Light;
	
	private DbUtils db;
	/**
	 * Problem pieces recorded in this session; an empty list means the divider is still hidden.
	 */
	private ArrayList<QuestionBean>Questions = new ArrayList<QuestionBean>();
	/**
	 * Set by initCamera and nulled in onPause; the torch button does nothing while it is null.
	 */
	private Camera camera;
	
	private Button bill_detail_question;
	private boolean isTicket;
	
	private Button btn_guanzhu;//添加备注
	private EditText et_attention;
	private EditText et_remark;

	private boolean isLight = false;
	
	// 声音，震动
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	private boolean playBeep;
	/**
	 * Rewinds the beep to the start after each play so the next start() replays it from the
	 * beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mPlayer) {
			mPlayer.seekTo(0);
		}
	};
	private MediaPlayer mediaPlayer;
	private boolean vibrate;
	private String isTake = "";
	private View quest_splite_line;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_scan);
		CameraManager.init(getApplication());
		// A true "ticket" extra limits the action dialog to its first two choices.
		isTicket = getIntent().getBooleanExtra("ticket", false);
		// Local store for the problem pieces that saveNum records.
		db = DbUtils.create(this, "SCAN_DB.db");
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		scan_result = (EditText) findViewById(R.id.scan_result);
		
		et_input_num = (EditText) findViewById(R.id.et_input_num);
		
		et_question_Remarks = (EditText) findViewById(R.id.tv_question_Remarks);
		tv_question_yuanyi = (TextView) findViewById(R.id.tv_question_yuanyi);
		btn_input_num = (Button) findViewById(R.id.btn_input_num);
		container = (LinearLayout) findViewById(R.id.container);
		quest_splite_line = findViewById(R.id.quest_splite_line);
		
		bill_detail_question = (Button) findViewById(R.id.bill_detail_question);
		btn_camera_Light = (Button) findViewById(R.id.btn_camera_Light);
		
		btn_guanzhu = (Button) findViewById(R.id.btn_guanzhu);
		btn_guanzhu.setOnClickListener(this);
		et_attention = (EditText) findViewById(R.id.et_attention);
		et_remark = (EditText) findViewById(R.id.et_remark);
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		// The leading space in sb comes before every listed number.
		sb.append(" ");
		btn_camera_Light.setOnClickListener(this);
		btn_input_num.setOnClickListener(this);
		tv_question_yuanyi.setOnClickListener(this);
		
		bill_detail_question.setOnClickListener(this);
		// The order of these labels must match the switch below, because the click index selects
		// the case: 0 details, 1 remark, 2 to 4 other scan screens.
		if(isTicket){
			arrstrs = new String[]{"查询详情", "添加关注"};
		}else{
			arrstrs = new String[]{"查询详情", "添加关注", "收件扫描", "签收扫描", "问题件扫描"};
		}
		
		// Built once and shown again after each decode; the show flag stops a second copy from
		// opening while one is on screen.
		build_reason = new AlertDialog.Builder(QuickScan.this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(arrstrs, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Clearing show here and in the cancel button is the only way the next decode can
				// open the dialog again, since the dialog cannot be cancelled.
				show = false;
				// The number is read when the choice is clicked, so any edit made after the scan
				// is used.
				String num = et_input_num.getText().toString().trim();
				switch (which) {
				case 0:
					if("".equals(num)){
						CommonUtil.showToast(QuickScan.this, "请输入单号！");
						return;
					}
					Intent i = new Intent(QuickScan.this, BillDetailAcy.class);
					i.putExtra("billCode", num);
					startActivity(i);
					finish();
					break;
				case 1://添加备注
					addRemarkBill();
					break;
				case 2:  //收件扫描
					// The collect and sign-for scans both open ActivityQRScan with the number and
					// differ only in the isTake flag.
					Intent take = new Intent(QuickScan.this, ActivityQRScan.class);
					take.putExtra(Constant.SCANNUM, num);
					take.putExtra("isTake", true);
					startActivity(take);
					finish();
					break;
				case 3:  //签收扫描
					Intent receive = new Intent(QuickScan.this, ActivityQRScan.class);
					receive.putExtra(Constant.SCANNUM, num);
					receive.putExtra("isTake", false);
					startActivity(receive);
					finish();
					break;
				case 4:  //问题件扫描
					Intent question = new Intent(QuickScan.this, QuestionScan.class);
					question.putExtra(Constant.SCANNUM, num);
					startActivity(question);
					finish();
					break;
				}
			}
		}).setCancelable(false).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					show = false;
				}
			});
		
		
		// The list and the shown rows start empty on each create.
		nums = new ArrayList<String>();
		container.removeAllViews();
	}
	
	AlertDialog.Builder build_reason;
	private boolean show;
	private String[] arrstrs;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The number and remark fields are cleared on each resume, including after a return from a
		// screen started here.
		et_remark.setText("");
		et_input_num.setText("");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// If the surface outlived a pause, the camera is reopened here; otherwise surfaceCreated
		// opens it once the callback is registered.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers are required for a camera preview on older Android versions and are
			// ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep plays only in normal ringer mode; silent and vibrate modes turn it off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// Vibration is switched on at every resume, whatever the ringer mode.
		vibrate = true;
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped and dropped before the camera is closed.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// Nulling camera makes the torch button a no-op until the camera opens again.
		camera = null;
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}
	
	/**
	 * If opening the camera throws, the method returns before making a handler, so nothing is
	 * decoded.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			camera = CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		handler = new CaptureActivityHandler(QuickScan.this, decodeFormats,characterSet);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface check means repeated callbacks do not open the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, the next onResume waits for surfaceCreated before it opens the camera.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	private SurfaceHolder surfaceHolder;
	
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		
		// ZXing's Result.toString() returns the decoded text, which becomes the number used by the
		// dialog actions.
		String num = result.toString();
		et_input_num.setText(num);
		
		playBeepSoundAndVibrate();
		
		// The dialog opens only if none is already showing, but the number field is updated on
		// every decode.
		if(!show){
			show = true;
			build_reason.show();
		}
		// Runs initCamera again on the holder stored in onResume, which opens the driver and makes
		// a new CaptureActivityHandler.
		initCamera(surfaceHolder);
	}
	
	private void initBeepSound() {
		// The player is made once and kept across resumes, and only when beeping is allowed at
		// that time.
		if (playBeep && mediaPlayer == null) {
			// The volume on STREAM_SYSTEM is not adjustable, and users found it
			// too loud,
			// so we now play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading fails, the player is dropped and playBeepSoundAndVibrate plays no
				// sound.
				mediaPlayer = null;
			}
		}
	}
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
	
	private void takePicture(){
		// A picture is taken after autofocus finishes, whether or not focus succeeded.
		camera.autoFocus(new MyAutoFocusCallback());
	}
	
	private class MyAutoFocusCallback implements android.hardware.Camera.AutoFocusCallback{
		public void onAutoFocus(boolean success, Camera camera) {
			camera.takePicture(null, null, null, new MPictureCallback());
		}
	}
	/**
	 * 保存拍到的照片并重新开始预览
	 *
	 */
	
	private class MPictureCallback implements android.hardware.Camera.PictureCallback{

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try
			{
				// Each picture is written to a file named with the current time in milliseconds.
				// Preview is restarted afterwards because the camera stops it after a capture; if
				// the write fails, the error is printed and preview is not restarted.
				FileOutputStream fos = new FileOutputStream("/mnt/sdcard2/Scan_qin/" + System.currentTimeMillis() + ".jpg");
				fos.write(data);
				fos.close();
				camera.startPreview();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_input_num:
			saveNum();
			break;
			
		case R.id.btn_camera_Light:
			// isLight mirrors the torch state; the label is red while lit and white while off.
			// Without an open camera there is no torch to switch.
			if (camera == null) {
				break;
			}
			if (isLight == true) {// 关灯
				Camera.Parameters params = camera.getParameters();  
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);  
				camera.setParameters(params);
				isLight = false;
				btn_camera_Light.setTextColor(Color.WHITE);
			} else {
				Camera.Parameters params = camera.getParameters();  
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);  
				camera.setParameters(params);
				isLight = true;
				btn_camera_Light.setTextColor(Color.RED);
			}
			break;
		case R.id.tv_question_yuanyi:
			
			// The chosen index picks the label, which saveNum later stores as the reason.
			final String[] arrstr = new String[] {"客户要求改天送", "无法联系客户", "破损件", "错发件"};
			new AlertDialog.Builder(QuickScan.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(arrstr, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					tv_question_yuanyi.setText(arrstr[which]);
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.bill_detail_question:
			// Unlike choice 0 in the scan dialog, this opens details without finishing this
			// screen.
			String num = et_input_num.getText().toString().trim();
			if("".equals(num)){
				CommonUtil.showToast(QuickScan.this, "请输入单号！");
				return;
			}
			Intent i = new Intent(QuickScan.this, BillDetailAcy.class);
			i.putExtra("billCode", num);
			startActivity(i);
			break;
		case R.id.btn_guanzhu://添加备注
			// The button requires a number, and addRemarkBill also requires a remark.
			if("".equals(et_input_num.getText().toString().trim())){
				CommonUtil.showToast(QuickScan.this, "请输入运单号！");
				return;
			}
			addRemarkBill();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Written by the background task and returned by it, so with no network the task returns the
	 * value left from the last post, which starts as false.
	 */
	public Boolean isSuccess = false;
	
	private void saveNum(){
		String num = et_input_num.getText().toString().trim();
		if("".equals(num)){
			CommonUtil.showToast(QuickScan.this, "请输入运单号！");
			return;
		}
		String reason = tv_question_yuanyi.getText().toString().trim();
		// A reason that is empty or still contains 原因 counts as not chosen.
		if("".equals(reason) || reason.contains("原因")){
			CommonUtil.showToast(QuickScan.this, "请选择问题件原因！");
			return;
		}
		if(!nums.contains(num)){
			nums.add(num);
			sb.append(num+"|"+" ");
			scan_result.setText(sb.toString().replace("|","\n"));
			
			QuestionBean qb = new QuestionBean();
			qb.setReason(reason);
			qb.setNum(num);
			// The number is also the record id, so a second save of the same number would hit the
			// same row if the in-memory check were bypassed.
			qb.setId(num);
			qb.setUserName(ConfigManager.getString(this, "userPhone", ""));
			qb.setReMarks(et_question_Remarks.getText().toString().trim());
			qb.setQuestTime(CommonUtil.getCurrentTime());
			// The divider appears when the first piece is recorded.
			if(Questions.size() == 0)//分割线显示隐藏
				quest_splite_line.setVisibility(View.VISIBLE);
			Questions.add(qb);
			try {
				db.save(qb);
			} catch (DbException e) {
				e.printStackTrace();
			}
			container.addView(getView(qb));
			// Both fields are cleared so the next number and reason must be entered fresh.
			et_input_num.setText("");
			tv_question_yuanyi.setText("");
		}else{
			CommonUtil.showToast(QuickScan.this, "已经扫描过！");
		}
	}
	
	private View getView(final QuestionBean qb){
		View item_question = LayoutInflater.from(this).inflate(R.layout.item_question, null);
		TextView quest_num = (TextView) item_question.findViewById(R.id.quest_num);
		TextView quest_reason = (TextView) item_question.findViewById(R.id.quest_reason);
		quest_num.setText(qb.getNum());
		quest_reason.setText(qb.getReason());
		// Tapping a row copies its number back into the input field.
		item_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_input_num.setText(qb.getNum());
			}
		});
		return item_question;
	}
	
	public void saveCamera(){
		// Saves the camera's current zoom level under FocalLength.
		ConfigManager.put(QuickScan.this, "FocalLength", camera.getParameters().getZoom());
	}
	
	/**
	 * Finds the local bill by the number in the input field. If it exists, the user, remarks and
	 * attention are updated; if not, a new bill is saved with the update and sign flags false. The
	 * number is read from the field, so callers must run this before they clear it.
	 */
	private void saveBill(String remarks, String attention) {
		DbUtils BILL_DB = DbUtils.create(this, Constant.BILL_DB);
		try {
			String tableName = TableUtils.getTableName(BillBean.class);
			Cursor c = BILL_DB.execQuery(new SqlInfo("SELECT * FROM " + tableName + " WHERE billNum = ?", et_input_num.getText().toString()));
			if(c.moveToNext()){
				SqlInfo sql = new SqlInfo("UPDATE " + tableName + " SET " +
						"userCode = ?," +
						"remarks = ?," +
						"attention = ? " + 	
						"WHERE billNum = ?",
						ConfigManager.getString(this, "userPhone", ""),
						remarks,
						attention,
						et_input_num.getText().toString());
				BILL_DB.execNonQuery(sql);
				CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
			}else{
				BillBean bb = new BillBean();
				bb.setUserCode(ConfigManager.getString(this, "userPhone", ""));
				bb.setBillNum(et_input_num.getText().toString());
				bb.setRemarks(remarks);
				bb.setAttention(attention);
				bb.setUpdate(false);
				bb.setSign(false);
				BILL_DB.saveOrUpdate(bb);
				CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
			}
		} catch (DbException e) {
			CommonUtil.showToast(getApplicationContext(), "关注运单失败！");
			e.printStackTrace();
		}
	}
	/**
	 * 上传运单备注
	 */
	private void addRemarkBill() {
		String remark = et_remark.getText().toString().trim();
		if ("".equals(remark)) {
			Toast.makeText(getApplicationContext(), "请输入备注信息", Toast.LENGTH_SHORT).show();
		}else{
			new sendBillAttenTask().execute();
		}
	}
	/**
	 * 上传关注备注信息
	 *
	 */
	class sendBillAttenTask extends AsyncTask<Void, Void, Boolean> {
		private ZProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = CommonUtil.createProgressDialog(QuickScan.this, "提交备注运单.....");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Without a network it shows a message and returns isSuccess unchanged.
			if (NetUtil.hasNetwork(QuickScan.this)) {
				RequestVo vo = new RequestVo();
				vo.requestUrl = "http://api.example:8080/app/pc_focusremind.php";
				HashMap<String, String> attenMap = new HashMap<>();
				attenMap.put("action", "focus");
				// The request values are read from the input fields when the task runs, not when
				// it was started.
				attenMap.put("BILL_CODE", et_input_num.getText().toString());
				attenMap.put("EMPLOYEE_CODE", ConfigManager.getString(QuickScan.this, "userPhone", ""));
				attenMap.put("NOTE", et_remark.getText().toString());
				attenMap.put("INSTRUCTIONS", et_attention.getText().toString());
				vo.requestDataMap = attenMap;
				vo.context = QuickScan.this;
				vo.msg = "提交关注....";
				vo.jsonParser = new BillFoucsParser();
				// The post result, produced with BillFoucsParser, is cast to Boolean and kept in
				// isSuccess.
				isSuccess = (Boolean) NetUtil.post(vo, 15000);
			} else {
				CommonUtil.showToast(QuickScan.this, "没有网络！");
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// A null result skips both the local save and the clearing. Success and failure both
			// save the bill locally, and only failure shows a message. The number is cleared after
			// saveBill because saveBill reads it from the field.
			if (result != null) {
				if (result) {
					saveBill(et_remark.getText().toString(), et_attention.getText().toString());
					et_input_num.setText("");
				} else {
					saveBill(et_remark.getText().toString(), et_attention.getText().toString());
					CommonUtil.showToast(QuickScan.this, "上传备注运单信息失败！");
					et_input_num.setText("");
				}
			}
			super.onPostExecute(result);
		}

	}
	
	
	
}
