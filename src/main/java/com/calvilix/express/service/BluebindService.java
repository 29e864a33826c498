/*
 * Background service that keeps a paired Bluetooth scanner connected and routes the bill numbers
 * it reads. Each start gets the default adapter and, when a MAC is saved under "mac", creates a
 * BlueConnectService that reports back through mHandler. The first start schedules LinkTask every
 * 45 seconds to call linkScanDevice while the network is up; later starts run one immediate
 * attempt on a LinkTaskTwo thread. mHandler keeps MyApplication.linked current and either
 * broadcasts each reading or stores it in scan_db as a BilltempBean. The private helpers write
 * pending records to timestamped files and upload them, or refresh followed bills from the server.
 */
package com.calvilix.express.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.eltaria.utils.ConstactUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.Customer;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.ReceiveBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.blue.BlueConnectService;
import com.calvilix.express.blue.BlueLink;
import com.calvilix.express.parser.BillAttentionParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluebindService extends Service {
	/**
	 * Opened in onCreate on SCAN_DB.db; mHandler saves readings here when they are not broadcast.
	 */
	private DbUtils scan_db;
	
	
	private static final String LICENCE_FILE_NAME = Environment
			.getExternalStorageDirectory() + "/tts/baidu_tts_licence.dat";	
	
	/**
	 * Prepared once by initBeepSound; stays null if the raw resource could not be prepared.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Both intents are reused, so each putExtra overwrites the previous value and any extra not
	 * overwritten keeps its last value.
	 */
	private Intent scanNumIntent = new Intent(Constant.scanNumReceive);
	private Intent BindSuccessIntent = new Intent(Constant.BIND_SUCCESS_RECEIVE);

	private String userPhone;

	/**
	 * Re-read from the "mac" setting on every linkScanDevice call and sent with the bind-success
	 * broadcast.
	 */
	private String bindedMac;

	/**
	 * Local Bluetooth adapter
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Member object for the services
	 */
	private BlueConnectService mChatService = null;

	private Timer timer;
	private Timer timer2;

	// Key names received from the BlueConnectService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;

	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_READ_ERROR = 8;

	/**
	 * The Handler that gets information back from the BlueConnectService
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are posted by BlueConnectService, and this Handler runs them on the thread
			// that created the service.
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				// Only STATE_NONE and STATE_LISTEN clear the link flag; any other state leaves it
				// unchanged.
				switch (msg.arg1) {
				case BlueLink.STATE_NONE:
				case BlueLink.STATE_LISTEN:
					MyApplication.linked = false;
					CommonUtil.showToast(getApplicationContext(),
							"如果新开启蓝牙稍后2分钟再进行连接或请重置扫描抢 ", Toast.LENGTH_LONG);
					break;
				}
				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				String writeMessage = new String(writeBuf);
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// arg1 is the number of valid bytes in the buffer, so only that prefix is decoded;
				// a trailing CRLF is then stripped, e.g. "123456\r\n" becomes "123456".
				String readMessage = new String(readBuf, 0, msg.arg1);
				readMessage = readMessage.replace("\r\n", "");
				
				// When the isShowBillNUM setting is on, the number goes to listeners live;
				// otherwise it is queued in scan_db.
				if (ConfigManager.getBoolean(getApplicationContext(),
						Constant.isShowBillNUM, false)) {
					scanNumIntent.putExtra(Constant.SCANNUM, readMessage);
					sendBroadcast(scanNumIntent);
				} else {
					BilltempBean bb = new BilltempBean();
					bb.setBillNum(readMessage);
					try {
						scan_db.save(bb);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				break;
			case MESSAGE_DEVICE_NAME:
				MyApplication.linked = true;
				// save the connected device's name
				String mConnectedDeviceName = msg.getData().getString(
						DEVICE_NAME);
				// Receivers get both the configured MAC and the name BlueConnectService reported
				// for the device.
				BindSuccessIntent.putExtra("bindedMac", bindedMac);
				BindSuccessIntent.putExtra("DeviceName", mConnectedDeviceName);
				sendBroadcast(BindSuccessIntent);
				Toast.makeText(getApplicationContext(),
						"设备联系成功！" + mConnectedDeviceName, Toast.LENGTH_SHORT)
						.show();
				break;
			case MESSAGE_TOAST:
				// Failure reports clear the flag and resend the same intent, so receivers see
				// whatever extras the last successful bind stored.
				MyApplication.linked = false;
				sendBroadcast(BindSuccessIntent);
				LogUtil.e(msg.getData().getString(TOAST));
				break;
			case MESSAGE_READ_ERROR:
				// Clearing the flag lets the next LinkTask tick try to connect again.
				MyApplication.linked = false;
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding on completion lets the next start() replay the sound from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	private void initBeepSound() {
		if (mediaPlayer == null) {
			// Play on the music stream.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.upload_success);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// Plays at a fifth of full volume on both channels.
				mediaPlayer.setVolume(0.2f, 0.2f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}
	@Override
	public void onCreate() {
		try {
			// A DbException here skips the rest of the block, so userPhone stays null.
			scan_db = DbUtils.create(this, "SCAN_DB.db");
			scan_db.createTableIfNotExist(SendBean.class);
			scan_db.createTableIfNotExist(ReceiveBean.class);
			scan_db.createTableIfNotExist(QuestionBean.class);
			// Falls back to "00005.001" when no phone is stored; the value is written into every
			// upload row.
			userPhone = ConfigManager.getString(BluebindService.this,
					"userPhone", "00005.001");
		} catch (DbException e) {
			e.printStackTrace();
		}
		initBeepSound();
		super.onCreate();
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 获取本地蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The connection service is created only when a MAC is saved; linkScanDevice likewise
		// makes no attempt without one.
		if (!"".equals(ConfigManager.getString(getApplicationContext(), "mac", ""))) {
			mChatService = new BlueConnectService(this, mHandler);
			// 打开蓝牙
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
			}
		}
		// Repeat starts must not add another timer, so they only trigger one immediate connection
		// attempt.
		if (null == timer) {
			timer = new Timer();
			// No initial delay, then every 45000 ms.
			timer.scheduleAtFixedRate(new LinkTask(), 0, 1000 * 45);
		} else {
			new LinkTaskTwo().start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Deprecated
	private void upLoadCustomer() {
		ArrayList<Customer> cuss = ConstactUtil
				.getAllUploadCustomers(BluebindService.this);
		if (cuss.size() > 0) {
			LogUtils.e(cuss.size() + "");
			StringBuffer sb = new StringBuffer();
			for (Customer c : cuss) {
				sb.append(c.getPhone() + ",").append(c.getName() + ",")
						.append(c.getCustomerType() + ",")
						.append(c.getAddress() + ",").append(userPhone + "\n");
			}
			String absolutePath = MyApplication.absolutePath;
			File f = new File(absolutePath + "/" + System.currentTimeMillis()
					+ ".text");
			try {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				LogUtils.e("写入文件错误");
				e.printStackTrace();
				return;
			}

			if (f.exists()) {
				String actionUrl = "http://203.0.113.1:8080/upload/app_textuploadop.php?uptype=client";
				String url = NetUtil.uploadCustomerFile(actionUrl, f,
						BluebindService.this, userPhone);
				if (url == null) {
					f.delete();
					if (!f.exists()) {
						LogUtils.e("删除成功！");
					}
					return;
				} else {
					f.delete();
					if (!f.exists()) {
						LogUtils.e("删除成功！");
					}
					boolean update = ConstactUtil.updateUploadCustomers(
							BluebindService.this, cuss);
					if (update) {
						LogUtils.e("更新 客户信息 上传数据库成功");
					}
				}

			}
		}
	}
	
	public void linkScanDevice() {
		// Returns at once while linked, so the periodic tick does nothing when a connection is up.
		if (MyApplication.linked) {
			return;
		}
		
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		bindedMac = ConfigManager
				.getString(getApplicationContext(), "mac", "");
		try {
			if (!"".equals(bindedMac)) {
				// Connects to the first bonded device whose address equals the saved MAC exactly;
				// an unbonded device is never tried.
				for (BluetoothDevice device : pairedDevices) {
					if (bindedMac.equals(device.getAddress())) {
						mChatService.connect(device);
						return;
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Builds a CSV with a header line, then one "num,s,userPhone,0.0,0,time" row per pending
	 * receive scan, writes it to a timestamped file and uploads it. The file is deleted after the
	 * upload in every case.
	 */
	private void upLoadReceiveScan() {
		ArrayList<ReceiveBean> rbs = ConstactUtil.getUploadReceviceScan(BluebindService.this);
		if (rbs.size()>0) {
			LogUtils.e(rbs.size()+"");
			StringBuffer sb = new StringBuffer();
			sb.append("45," + "350000000006656,"
					+ userPhone + "\r\n");
			for (ReceiveBean c : rbs) {
				sb.append(c.getNum() + ",").append("s,")
						.append(userPhone + ",").append("0.0,")
						.append("0,").append(c.getTime()+"\r\n");
			}
			String absolutePath = MyApplication.absolutePath;
			File f = new File(absolutePath + "/" + System.currentTimeMillis()
					+ ".csv");
			try {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(sb.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				LogUtils.e("写入文件错误");
				e.printStackTrace();
				return;
			}

			if (f.exists()) {
				String actionUrl = "http://203.0.113.2:6128/wapwar/AcceptWapFile";
				String url = NetUtil.uploadCustomerFile(actionUrl, f,
						BluebindService.this, userPhone);
				// Only the exact response "true" counts as success; only then are the rows marked
				// uploaded and the beep played.
				if ("true".equals(url)) {
					f.delete();
					if (!f.exists()) {
						LogUtils.e("删除成功！");
					}
					boolean update = ConstactUtil.updateReceiveScan(
							BluebindService.this, rbs);
					if (update) {
						LogUtils.e("更新 收件 上传数据库成功");
					}
					mediaPlayer.start();
				} else {
					LogUtils.e("上传收件失败");
					f.delete();
					if (!f.exists()) {
						LogUtils.e("删除成功！");
					}
					return;
				}
			}
		}
	}

	private void updateAttentionBill() {
		// Does nothing when offline.
		if (NetUtil.hasNetwork(BluebindService.this)) {
			ArrayList<String> updateBill = new ArrayList<String>();
			DbUtils bILL_DB = DbUtils.create(this, Constant.BILL_DB);
			ArrayList<BillBean> bbs = new ArrayList<BillBean>();
			try {
				bbs = (ArrayList<BillBean>) bILL_DB.findAll(BillBean.class);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			// bbs keeps its empty default when findAll throws.
			if (null != bbs) {

				for (int i = 0; i < bbs.size(); i++) {
					// Only bills not yet signed are queried, one blocking post per bill with type
					// "4" and the bill number.
					if (!bbs.get(i).isSign()) {
						RequestVo vo = new RequestVo();
						vo.requestUrl = "http://203.0.113.3:8088/ScanGun/qryXInfo";
						HashMap<String, String> billMap = new HashMap<String, String>();
						billMap.put("type", "4");
						billMap.put("billCode", bbs.get(i).getBillNum());
						vo.requestDataMap = billMap;
						vo.context = BluebindService.this;
						vo.msg = "正在查询....";
						vo.jsonParser = new BillAttentionParser();
						BillBean ba = (BillBean) NetUtil.post(vo);
						if (ba != null) {
							try {
								BillBean ba_db = bILL_DB.findFirst(Selector
										.from(BillBean.class)
										.where("billNum", "=",
												ba.getBillNum()));
								if (ba_db != null) {
									// A changed date against the stored record flags the bill and
									// adds "billNum attention" to the notification list.
									if (!ba.getDate().equals(ba_db.getDate())) {
										ba.setUpdate(true);
										updateBill.add(ba.getBillNum() + " "
												+ bbs.get(i).getAttention());
									}
								}
								// The server result does not carry the user's attention and
								// remarks, so they are copied from the local record before the
								// update overwrites the row.
								ba.setAttention(bbs.get(i).getAttention());
								ba.setRemarks(bbs.get(i).getRemarks());
								bILL_DB.update(ba);
							} catch (DbException e) {
								e.printStackTrace();
							}

						}
					}
				}
				// Shows one notification with only the first changed bill followed by "...".
				if (updateBill.size()>0) {
					NotificationUtil.showNotification(BluebindService.this,
							"关注票件更新", updateBill.get(0)+"...");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the Bluetooth connection before the service goes away.
		if (mChatService != null)
			mChatService.stop();
		mChatService = null;
		System.gc();
		stopSelf();
		super.onDestroy();
	}

	/**
	 * Runs on the Timer thread and tries to connect only while a network is available.
	 */
	class LinkTask extends TimerTask {
		public void run() {
			if (NetUtil.hasNetwork(BluebindService.this)) {
				BluebindService.this.linkScanDevice();
			}
		}
	}
	
	/**
	 * One-shot attempt for repeat starts, run without the network check.
	 */
	class LinkTaskTwo extends Thread {
		public void run() {
			BluebindService.this.linkScanDevice();
		}
	}
	
}
