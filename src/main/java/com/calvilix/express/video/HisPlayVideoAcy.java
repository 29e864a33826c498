/*
 * Plays back recorded video from one camera over the time span given by the intent extras
 * "cameraID", "startTime" and "endTime". processLogic takes a free player port, binds it to the
 * SurfaceView, and installs a callback that feeds each received media block into that port.
 * startPlay then opens the local player and requests the recorded stream on a worker thread; the
 * worker reports the result to handler on the main thread. The back key, the back arrow or
 * onDestroy closes the stream, and the closed flag prevents a second close. The static login
 * fields are shared by all instances and hold the state behind LoginDH, Logout and getDpsdkHandle.
 */
package com.calvilix.express.video;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.Get_RecordStream_Time_Info_t;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Login_Info_t;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.dh.DpsdkCore.fMediaDataCallback;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.JJBILLBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.JJBillParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class HisPlayVideoAcy extends BaseActivity {
	static IDpsdkCore  dpsdkcore = new IDpsdkCore() ;
	/**
	 * Starts at 1, so getDpsdkHandle returns the m_ReValue handle even before LoginDH runs; a
	 * failed login sets it to 0, and a successful logout clears it.
	 */
	static long m_loginHandle = 1;
	static int m_nLastError = 0;
	static Return_Value_Info_t m_ReValue = new Return_Value_Info_t();

	private SurfaceView m_svPlayer;
	private int m_nPort;

	private int m_nRecordSource = 2;
	/**
	 * The stream request fills this with the sequence of the opened stream, and closeVideoStream
	 * reads it back to close that same stream.
	 */
	Return_Value_Info_t m_nPlaybackSeq = new Return_Value_Info_t();
	private fMediaDataCallback fm;

	private LinearLayout ll_over;
	private Get_RecordStream_Time_Info_t getRecordStreamTimeInfo;
	/**
	 * Set only after a stream request succeeds; startPlay uses it to close the earlier stream
	 * before starting another.
	 */
	private Boolean playing=false;
	private TextView tv_startTime;
	private String queryDate;
	private String cameraID;
	/** Set by closeVideoStream, so that onDestroy does not close the stream a second time. */
	private boolean closed = false;
	//处理调取视频的结果
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
			switch (msg.what) {
			case 1:
				playing=true;
				m_svPlayer.setVisibility(View.VISIBLE);
				break;
			case 2:
				CommonUtil.showToast(HisPlayVideoAcy.this, nRet+"调视频失败！");
				break;
			default:
				break;
			}
			
		}
		
	};

	/**
	 * 获取交接单数量
	 */
	private DataCallback JJBillCallBack = new DataCallback<ArrayList<JJBILLBean>>() {

		// The bill list that comes back is ignored.
		@Override
		public void processData(ArrayList<JJBILLBean> jbbs, boolean isSuccess) {
		}
	};
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.frag_playback_dialog);
		
	}

	@Override
	protected void findViewById() {
		m_svPlayer=(SurfaceView)findViewById(R.id.sv_player);
		tv_startTime=(TextView)findViewById(R.id.tv_startTime);
	}

	@Override
	protected void setListener() {
		tv_startTime.setOnClickListener(this);
		findViewById(R.id.backIV).setOnClickListener(this);
	}
	
	/**
	 * The worker thread in startPlay writes this before posting to handler, which then reads it in
	 * the failure toast.
	 */
	private int nRet=-1;
	private long startTime=0;
	protected long endTime=0;;
	@Override
	protected void processLogic() {
		setTitle("我 的 交 件");
		cameraID=getIntent().getExtras().getString("cameraID");
		startTime=getIntent().getExtras().getLong("startTime");
		endTime=getIntent().getExtras().getLong("endTime");
		
		// Every later player call addresses this port, so it must be taken before the surface
		// callback or startPlay uses it.
		m_nPort = IPlaySDK.PLAYGetFreePort();
		SurfaceHolder holder = m_svPlayer.getHolder();
		holder.addCallback(new SurfaceHolder.Callback() {
			
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("xss","surfaceDestroyed");
			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d("xss","surfaceCreated");
				// The port is bound to the surface only once the surface exists.
				IPlaySDK.InitSurface(m_nPort, m_svPlayer);
			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {
				Log.d("xss","surfaceChanged");
			}
		});
		fm= new fMediaDataCallback() {
			@Override
			public void invoke(int nPDLLHandle, int nSeq, int nMediaType,
					byte[] szNodeId, int nParamVal, byte[] szData, int nDataLen) {
				// Passes the first nDataLen bytes of each block straight into the player port, on
				// whichever thread the library calls back on.
				IPlaySDK.PLAYInputData(m_nPort, szData, nDataLen);
			}
		};
		// fm must already be assigned here, because the worker thread in startPlay passes it to
		// the stream request.
		startPlay();
		
	}
	private void getBillNums() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.example:6189/qyjson/api/scanRec/list";
		
		HashMap<String, String> billMap = new HashMap<String, String>();
		
		
		billMap.put("dbcode", "21");
		// 扫描日期
		billMap.put("scanDate",tv_startTime.getText().toString());
		// 工号
		billMap.put("empCode", "100000.001");
		
		vo.requestDataMap = billMap;
		vo.context = this;
		vo.msg = "正在登录....";
		vo.jsonParser = new JJBillParser();
		super.getDataFromServer(vo, JJBillCallBack);
	}
	
	/**
	 * 关闭回放视频流
	 */
	protected void closeVideoStream() {
		
		// Closes the server-side stream first, then the local player; both steps run and closed is
		// set even when the close call fails.
		int nPlaybackReq = this.m_nPlaybackSeq.nReturnValue;
		int ret = IDpsdkCore.DPSDK_CloseRecordStreamBySeq(MyApplication.dpsHandler, nPlaybackReq, 10000);
		if (ret == 0) {
			Log.e("xss", "DPSDK_CloseRecordStreamBySeq success!");
		} else {
			Log.e("xss","DPSDK_CloseRecordStreamBySeq failed!");
			
		}
		StopRealPlay();
		closed = true;
	  }
	public void StopRealPlay() {
		// Exceptions are caught and printed, so a failing stop does not break the caller, such as
		// the close run from onDestroy.
		try {
			IPlaySDK.PLAYStopSoundShare(m_nPort);
			IPlaySDK.PLAYStop(m_nPort);
			IPlaySDK.PLAYCloseStream(m_nPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Opens, plays and starts sound on the port in that order, each call returning nonzero on
	 * success. A failed step undoes the earlier ones, so false leaves the port closed; with no
	 * SurfaceView it returns false without touching the port.
	 */
	public boolean StartRealPlay() {
		boolean bRet = false, bOpenRet, bPlayRet, bSuccess;

		if (m_svPlayer != null) {
			bOpenRet = (IPlaySDK.PLAYOpenStream(m_nPort, null, 0, 1536000) == 0) ? false
					: true;
			if (bOpenRet) {
				bPlayRet = (IPlaySDK.PLAYPlay(m_nPort, m_svPlayer) == 0) ? false
						: true;
				if (bPlayRet) {
					bSuccess = (IPlaySDK.PLAYPlaySoundShare(m_nPort) == 0) ? false
							: true;
					if (!bSuccess) {
						IPlaySDK.PLAYStop(m_nPort);
						IPlaySDK.PLAYCloseStream(m_nPort);
					}
					bRet = bSuccess;
				} else {
					IPlaySDK.PLAYCloseStream(m_nPort);
				}
			}
		}

		return bRet;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtil.e("历史 返回建");
			// Closes the stream before the default key handling, so onDestroy later skips its own
			// close.
			closeVideoStream();
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void LoginDH()
	{
		Login_Info_t loginInfo = new Login_Info_t();  
		// Logs out of the handle stored in MyApplication before logging in; the login result then
		// overwrites nRet.
		int nRet = IDpsdkCore.DPSDK_Logout(MyApplication.dpsHandler, 10000);
		
		loginInfo.szIp = "203.0.113.10".getBytes();
		loginInfo.nPort =9000;
		loginInfo.szUsername = "admin".getBytes();
		loginInfo.szPassword = "YOUR_PASSWORD".getBytes();
		loginInfo.nProtocol = 2;

		// Logs in with m_ReValue's handle and, on success, copies that handle into
		// MyApplication.dpsHandler, which the stream calls read.
		nRet = IDpsdkCore.DPSDK_Login(m_ReValue.nReturnValue, loginInfo, 10000);
		if (nRet == 0){
			CommonUtil.showToast(this, "登陆成功");
			IDpsdkCore.DPSDK_SetCompressType(m_ReValue.nReturnValue, 1);
			m_loginHandle = 1;
			MyApplication.dpsHandler=m_ReValue.nReturnValue;
		}
		else
			m_loginHandle = 0;
	}
	
	public static int getDpsdkHandle() {
		if (m_loginHandle == 1)
			return m_ReValue.nReturnValue;
		else
			return 0;
	}
	
	public void Logout(){
		// Skips the call when already marked logged out; the flag stays set if logout fails, so a
		// later call tries again.
		if(m_loginHandle!=0){
			int nRet = IDpsdkCore.DPSDK_Logout(m_ReValue.nReturnValue, 10000);
			if(nRet==0){
				m_loginHandle = 0;
			}
		}
	}
	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_startTime:
			showDataDialog();
			break;
		case R.id.backIV:
			closeVideoStream();
			finish();
			break;
		default:
			break;
		}
	}
	

	public void showDataDialog(){
		Calendar c = Calendar.getInstance();  
		DatePickerDialog dialog=new DatePickerDialog(HisPlayVideoAcy.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// The picker's month is zero-based, hence the +1.
				tv_startTime.setText(year+"-"+(month+1)+"-"+dayOfMonth);
			}
		},  
        //设置初始日期  
        c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
   private void startPlay() {

	   // Closes the current stream first so that two streams never feed the same port.
	   if (playing) {
		   closeVideoStream(); 
	   }
	  
	   getRecordStreamTimeInfo = new Get_RecordStream_Time_Info_t();
	   getRecordStreamTimeInfo.uBeginTime=startTime;
	   getRecordStreamTimeInfo.uEndTime=endTime;
	   
	   //调度再回放
	   if (!StartRealPlay()) {
		   Log.e("xss", "StartRealPlay failed!" );
		   // This also closes the server stream using whatever value m_nPlaybackSeq holds, even
		   // though no request has succeeded yet.
		   closeVideoStream();
	   } else {
		   showDialog("调用视频……");
		   // The request blocks until the library answers or times out, so it runs off the main
		   // thread; only handler touches the views.
		   Thread thread = new Thread() {
				public void run() {
					try {
						getRecordStreamTimeInfo.szCameraId=cameraID.getBytes("utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					getRecordStreamTimeInfo.nMode=1;
					getRecordStreamTimeInfo.nRight=0;
					getRecordStreamTimeInfo.nSource=m_nRecordSource;
					nRet=IDpsdkCore.DPSDK_GetRecordStreamByTime(MyApplication.dpsHandler, m_nPlaybackSeq,getRecordStreamTimeInfo, fm, 10000);
					if (nRet == 0){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				};
			} ;
			thread.start();
		   
	   }
   }
   /** 
    * 日期转String
    */
	public static String getStringDate(Long date) {
	// A new formatter is made on each call because SimpleDateFormat is not thread-safe; the Long
	// is read as epoch milliseconds in the default time zone.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String dateString = formatter.format(date);
	return dateString;
   }
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so that analytics sessions open and close with the screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		// Back (the key or the arrow) has closed the stream already. Any other end, such as a
		// rotation or the system finishing the screen, closes it here, off the main thread.
		if (!closed) {
			new Thread() {
				public void run() {
					closeVideoStream();
				}
			}.start();
		}
		super.onDestroy();
	}
}
