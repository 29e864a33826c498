/*
 * Scans waybill barcodes with the camera, lets the user pick a problem reason and a remark, and
 * stores each number as a QuestionBean in a local DbUtils database, with one row per number in a
 * list container. onResume opens the camera through initCamera once a surface exists, and
 * surfaceCreated does so if it does not yet exist. onPause stops the CaptureActivityHandler and
 * closes the driver. The handler reports results back through handleDecode, which fills the number
 * field and either saves it or asks for a reason first. The nums list holds numbers restored from
 * the database as well as new ones, so saveNum can reject repeats.
 */
package com.calvilix.express.scanacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.activity.BillDetailAcy;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.scan.CameraManager;
import com.calvilix.express.scan.InactivityTimer;
import com.calvilix.express.scan.ViewfinderView;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class QuestionScan extends Activity implements SurfaceHolder.Callback, View.OnClickListener, CaptureActivityHandler.Host {

	private static final String TAG = "ActivityQRScan";

	/**
	 * Built only after the camera opens; null while paused, and that is what getHandler returns
	 * then.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera at once or wait for the surface callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;

	/**
	 * Holds every number saved in this session, each followed by "|" and a space; the result field
	 * shows it with each "|" turned into a line break.
	 */
	private StringBuilder sb = new StringBuilder();
	private EditText scan_result;
	private LinearLayout container;
	private EditText et_input_num;
	private TextView tv_question_yuanyi;
	private LinearLayout LL_isTask;
	private EditText et_question_Remarks;
	private Button bill_detail_question;
	/**
	 * Only beans saved in this session; an empty list tells saveNum to reveal the split line on
	 * the first save.
	 */
	private ArrayList<QuestionBean> Questions = new ArrayList<QuestionBean>();
	private Button btn_camera_Light;
	private Camera camera;
	private boolean isLight = false;
	private String isTake = "";
	private Button btn_input_num;
	private TextView txtResult;
	private SurfaceHolder surfaceHolder;
	private DbUtils db;
	/**
	 * Code of the chosen reason, stored in each bean; it starts as the code of the "16" entry and
	 * is used until the user picks another.
	 */
	private String questionType = "16";
	/**
	 * Each entry is "<code>.<label>". The part before the first dot becomes questionType and the
	 * rest is shown as the reason text, so "13.…" yields code "13".
	 */
	private String[] arrstrs = { "1.地址不详", "3.查无此人", "4.错发件",
			"5.拒付到付款", "6.客户拒收", "7.破损件", "12.拒付代收货款", "13.超区", "14.电话无人接听",
			"15.客户要求重新派送", "16.其他", "17.家中无人" };
	private AlertDialog.Builder build_reason;
	/**
	 * True while the dialog opened from handleDecode is up, so repeated decodes don't stack
	 * dialogs; choosing an item or cancelling clears it.
	 */
	private boolean show;
	/**
	 * Every number already stored or saved this session; saveNum checks it to refuse duplicates.
	 */
	private ArrayList<String> nums;
	private View quest_splite_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_scan);
		CameraManager.init(getApplication());
		// Database that holds the QuestionBean rows restored below and written by saveNum.
		db = DbUtils.create(this, "SCAN_DB.db");

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		scan_result = (EditText) findViewById(R.id.scan_result);
		et_input_num = (EditText) findViewById(R.id.et_input_num);
		String takeNum = getIntent().getStringExtra(Constant.SCANNUM);
		if (!"".equals(takeNum)) {
			et_input_num.setText(takeNum);
		}
		et_question_Remarks = (EditText) findViewById(R.id.tv_question_Remarks);
		tv_question_yuanyi = (TextView) findViewById(R.id.tv_question_yuanyi);
		LL_isTask = (LinearLayout) findViewById(R.id.LL_isTask);
		container = (LinearLayout) findViewById(R.id.container);
		quest_splite_line = findViewById(R.id.quest_splite_line);
		bill_detail_question = (Button) findViewById(R.id.bill_detail_question);
		btn_camera_Light = (Button) findViewById(R.id.btn_camera_Light);
		btn_input_num = (Button) findViewById(R.id.btn_input_num);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		// Seeds the result text, so the shown list starts with a space.
		sb.append(" ");
		btn_camera_Light.setOnClickListener(this);
		btn_input_num.setOnClickListener(this);
		tv_question_yuanyi.setOnClickListener(this);
		bill_detail_question.setOnClickListener(this);
		// Kept and reused by handleDecode, so both its item click and its cancel button reset
		// show.
		build_reason = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(arrstrs, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// entries look like "<code>.<text>"
								String[] type = arrstrs[which].split("\\.");
								questionType = type[0];
								tv_question_yuanyi.setText(type[1]);
								show = false;
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						show = false;
					}
				});

		// Restores the stored beans: each number goes into nums and gets a row view, and the split
		// line appears only if at least one row exists.
		nums = new ArrayList<String>();
		container.removeAllViews();
		List<QuestionBean> questionBean;
		try {
			questionBean = db.findAll(QuestionBean.class);
			if (questionBean != null && questionBean.size() > 0) {
				quest_splite_line.setVisibility(View.VISIBLE);
				for (QuestionBean qb : questionBean) {
					nums.add(qb.getNum());
					container.addView(getView(qb));
				}
			}
		} catch (DbException e) {
			// On a read failure the list stays empty and the duplicate check sees only numbers
			// saved afterwards.
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// With the surface still alive the camera can open now; otherwise surfaceCreated opens it
		// when the surface is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn off the beep only; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Decoding is stopped before the driver closes, and clearing camera makes the torch button
		// a no-op until the camera reopens.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		camera = null;
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * If opening fails, no new handler is created and the method returns silently. The camera
	 * field keeps its previous value, which is null after a pause.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			camera = CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if the callback fires again.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers for the callback again.
		hasSurface = false;

	}

	/**
	 * These accessors form the Host side used by CaptureActivityHandler.
	 */
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Results shorter than 12 characters are only shown in a toast and are not accepted; decoding
	 * goes on. Longer ones go into the input field. They are saved only if a reason is already
	 * chosen; otherwise the reason dialog opens and the number stays in the field.
	 */
	public void handleDecode(Result result, Bitmap barcode) {

		inactivityTimer.onActivity();

		String num = result.toString();
		// A 10-character code, for example, only raises a toast and the number field stays as it
		// was.
		if (num.length() < 12) {
			CommonUtil.showToast(this, "扫描到的条码是" + num, Toast.LENGTH_LONG);
			// Each branch calls initCamera, which builds a new handler so decoding continues.
			initCamera(surfaceHolder);
		} else {
			et_input_num.setText(num);
			playBeepSoundAndVibrate();
			String reason = tv_question_yuanyi.getText().toString().trim();
			// An empty reason text, or one still holding the "原因" prompt, means no reason is
			// chosen yet; saveNum uses the same test.
			if("".equals(reason)||reason.contains("原因")){
				if(!show){
				show = true;
				build_reason.show();
				}
				initCamera(surfaceHolder);
			}else{
				saveNum();
				initCamera(surfaceHolder);	
			}
		}
	}

	private void initBeepSound() {
		// Prepares the player once; if loading the sound fails it stays null and the beep is
		// skipped.
		if (playBeep && mediaPlayer == null) {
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

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void takePicture() {
		// 获取照片
		camera.autoFocus(new MyAutoFocusCallback());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_input_num:
			saveNum();
			break;

		case R.id.btn_camera_Light:
			// isLight tracks the torch state, and the button colour mirrors it: red means on,
			// white means off. Without an open camera there is no torch to switch.
			if (camera == null) {
				break;
			}
			if (isLight) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				isLight = false;
				btn_camera_Light.setTextColor(Color.WHITE);
			} else {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				isLight = true;
				btn_camera_Light.setTextColor(Color.RED);
			}
			break;

		case R.id.tv_question_yuanyi:

			// A fresh dialog on each tap. It splits at the first dot like the shared dialog, but
			// leaves the show flag alone.
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(arrstrs, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									String entry = arrstrs[which];
									String[] type = new String[2];
									type[0] = entry.substring(0,entry.indexOf("."));
									type[1] = entry.substring(entry.indexOf(".")+1, entry.length());
									questionType = type[0];
									tv_question_yuanyi.setText(type[1]);
								}
							}).setNegativeButton("取消", null).show();
			break;
			
			
		case R.id.bill_detail_question:
			// The detail screen needs a number, which it gets as the "billCode" extra.
			String num = et_input_num.getText().toString().trim();
			if ("".equals(num)) {
				CommonUtil.showToast(this, "请输入单号！");
			} else {
				Intent i = new Intent(this, BillDetailAcy.class);
				i.putExtra("billCode", num);
				startActivity(i);
			}

			break;
		default:
			break;
		}
	}

	
	
	
	/**
	 * Saves the number in the input field only when both a number and a reason are set. A number
	 * already in nums gets a toast and is not stored again.
	 */
	private void saveNum() {
		String num = et_input_num.getText().toString().trim();
		if ("".equals(num)) {
			CommonUtil.showToast(this, "请输入运单号！");

		} else {
			String reason = tv_question_yuanyi.getText().toString().trim();
			if("".equals(reason)||reason.contains("原因")){
				CommonUtil.showToast(this, "请选择问题件原因！");
			}else{
			if(!nums.contains(num)){
				nums.add(num);
			sb.append(num + "|" + " ");
			// For example, a first number A turns " " into " A| ", which is shown as " A", a line
			// break and a space.
			scan_result.setText(sb.toString().replace("|", "\n"));
			QuestionBean qb = new QuestionBean();
			qb.setReason(questionType);
			qb.setNum(num);
			// The number doubles as the id, giving one bean per number.
			qb.setId(num);
			qb.setUserName(ConfigManager.getString(this, "userPhone", ""));
			qb.setReMarks(et_question_Remarks.getText().toString().trim());
			// Stores the reason code, not the label text, along with the user phone from
			// ConfigManager, the remark and the time.
			qb.setQuestTime(CommonUtil.getCurrentTimeTwo());
			if (Questions.size() == 0) {
				quest_splite_line.setVisibility(View.VISIBLE);
			}
			Questions.add(qb);
			try {
				db.save(qb);
			} catch (DbException e) {
				// A failed save is only printed; the number stays in nums and on screen.
				e.printStackTrace();
			}
			container.addView(getView(qb));
			// Only the number is cleared; the reason and remark carry over to the next scan.
			et_input_num.setText("");
			}else{
				CommonUtil.showToast(this, "已经扫描过！");
			}
			}
		}
	}

	/**
	 * Each row shows the number and the stored reason code, and tapping it copies the number back
	 * into the input field for another save or the detail lookup.
	 */
	private View getView(final QuestionBean qb) {

		View item_question = LayoutInflater.from(this).inflate(
				R.layout.item_question, null);
		TextView quest_num = (TextView) item_question
				.findViewById(R.id.quest_num);
		TextView quest_reason = (TextView) item_question
				.findViewById(R.id.quest_reason);
		quest_num.setText(qb.getNum());
		quest_reason.setText(qb.getReason());
		item_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_input_num.setText(qb.getNum());
			}
		});
		return item_question;
	}

	public void saveCamera() {
		// Stores the current zoom under "FocalLength"; an open camera is required.
		ConfigManager.put(this, "FocalLength", camera.getParameters().getZoom());
	}

	private class MyAutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// 必须进行一次聚焦之后才能拍照;
			camera.takePicture(null, null, null, new MPictureCallback());
		}
	}

	private class MPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				FileOutputStream fos = new FileOutputStream(
						"/mnt/sdcard2/Scan_qin/"
								+ System.currentTimeMillis() + ".jpg");
				fos.write(data);
				fos.close();
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

}
