/*
 * Plays back recorded video from several cameras, one tile per camera ID, on four surface views.
 * onCreateView reads camera IDs, names and start times from the arguments and builds one
 * CameraNowBean per camera. Each bean holds a player port, its surface, a request sequence holder
 * and a media callback that feeds stream bytes into that port. onResume queues an open on the
 * single-thread closer that runs on the UI thread, so it waits behind the closes queued by the
 * last onPause and onStop. Failed requests are posted to basehandler, which marks the tile and may
 * open the login screen. A double tap on a tile opens a larger playback dialog.
 */
package com.calvilix.express.myjiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.Get_RecordStream_Time_Info_t;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.dh.DpsdkCore.fMediaDataCallback;
import com.calvilix.express.LoginDHAcy;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.CameraNowBean;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.ZProgressDialog;
import com.calvilix.express.video.HisPlayVideoDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentHisJJ extends Fragment implements View.OnClickListener {

	private SurfaceView m_svPlayer;
	private int m_pDLLHandle = 0;
	private SurfaceView sv_playerTwo;
	private SurfaceView sv_playerThree;
	private SurfaceView sv_playerfour;

	/**
	 * Set in onAttach by a cast, so the host must be a HisPlayVideoAcyJJ or attaching throws
	 * ClassCastException.
	 */
	protected HisPlayVideoAcyJJ activity;

	private ArrayList<CameraNowBean> cnb;

	private ArrayList<SurfaceView> svs;

	/**
	 * Each request thread in playVideo4 increments this without resetting it. Once it reaches
	 * cameraIDs.size() - 1 the loading dialog is dismissed; with four cameras that first happens
	 * after three requests return.
	 */
	protected int playNums = 0;

	private ArrayList<TextView> tv_CameraNames;

	private ArrayList<String> cameraIDs;

	private ArrayList<String> cameraNames;

	private ArrayList<String> times;

	/**
	 * Each tap adds one and deleteCount removes one 500 ms later, so a value of 2 means two taps
	 * landed within half a second.
	 */
	private int clickCount = 0;// 点击次数

	private int closeflag = 0;

	private ZProgressDialog progress;

	/** Runs the closes of onPause and onStop one after another, off the main thread: each waits for the server. */
	private final ExecutorService closer = Executors.newSingleThreadExecutor();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (HisPlayVideoAcyJJ) activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jj_camera, container,
				false);

		// The "camIds" and "times" lists are both indexed per camera, so "times" must hold at
		// least as many entries as "camIds".
		cameraIDs = getArguments().getStringArrayList(
				"camIds");
		cameraNames = getArguments().getStringArrayList(
				"cameraNames");

		times = getArguments().getStringArrayList("times");

		m_svPlayer = (SurfaceView) view.findViewById(R.id.sv_player_jj);
		sv_playerTwo = (SurfaceView) view.findViewById(R.id.sv_playerTwo_jj);
		sv_playerfour = (SurfaceView) view.findViewById(R.id.sv_playerfour_jj);
		sv_playerThree = (SurfaceView) view
				.findViewById(R.id.sv_playerThree_jj);

		m_svPlayer.setOnClickListener(this);
		sv_playerTwo.setOnClickListener(this);
		sv_playerfour.setOnClickListener(this);
		sv_playerThree.setOnClickListener(this);

		// The order of this list fixes the tile index 0 to 3. initCamera, playVideo4Again and
		// basehandler all use that index.
		svs = new ArrayList<SurfaceView>();
		svs.add(m_svPlayer);
		svs.add(sv_playerTwo);
		svs.add(sv_playerThree);
		svs.add(sv_playerfour);

		m_pDLLHandle = MyApplication.dpsHandler;

		tv_CameraNames = new ArrayList<>();
		tv_CameraNames.add((TextView) view.findViewById(R.id.tv_cameraOne));
		tv_CameraNames.add((TextView) view.findViewById(R.id.tv_cameraTwo));
		tv_CameraNames.add((TextView) view.findViewById(R.id.tv_cameraThree));
		tv_CameraNames.add((TextView) view.findViewById(R.id.tv_camerafour));

		// This must run after svs and tv_CameraNames are filled, because it indexes both by camera
		// position.
		initSelectCam();

		return view;
	}

	@Override
	public void onResume() {
		// Streams are opened on every resume and closed on every pause, so each visible period
		// issues fresh requests. The opening waits for the closes still running from the last
		// pause and stop, so they cannot close the new streams.
		closer.execute(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The queued open may reach the UI thread after the fragment has paused
						// again; it is skipped then so no stream is left open while hidden.
						if (isResumed()) {
							openAllCam();
						}
					}
				});
			}
		});
		super.onResume();
	}

	private void initSelectCam() {
		cnb = new ArrayList<CameraNowBean>();
		// One bean is built per camera ID at the same index. More than four IDs would overrun svs
		// and tv_CameraNames with an IndexOutOfBoundsException.
		for (int i = 0; i < cameraIDs.size(); i++) {

			CameraNowBean cb = new CameraNowBean();
			initCamera(cb, i);
			cnb.add(cb);
			// Names are set only when the list is non-empty. In that case it must be as long as
			// the ID list.
			if (cameraNames != null && cameraNames.size() > 0) {
				tv_CameraNames.get(i).setText(cameraNames.get(i));
			}

		}
	}

	private void initCamera(CameraNowBean cb, final int i) {

		// Each camera takes its own free player port, and the bean keeps it for the fragment's
		// whole life.
		final int prot = IPlaySDK.PLAYGetFreePort();// 窗口标识
		cb.setPort(prot);
		final SurfaceView sv = svs.get(i);

		cb.setSv(sv);

		cb.setCameraID(cameraIDs.get(i));

		// playVideo4 and startDialog later divide this value by 1000 to get the request's begin
		// time.
		cb.setStartTime(CommonUtil.getDateSecondsTwo(times.get(i)));

		// DPSDK_GetRecordStreamByTime writes the request's sequence number into this holder, and
		// closeVideoStream4 reads it back to close that stream.
		Return_Value_Info_t m_nPlaybackSeq = new Return_Value_Info_t();// 请求序列号
		cb.setReturn_Value_Info_t(m_nPlaybackSeq);
		SurfaceHolder holder4 = sv.getHolder();
		holder4.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d("xss", "surfaceCreated");
				// This binds the surface to the port whenever the surface is created, including
				// after it is recreated.
				IPlaySDK.InitSurface(prot, sv);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		fMediaDataCallback fm4 = new fMediaDataCallback() {
			@Override
			public void invoke(int nPDLLHandle, int nSeq, int nMediaType,
					byte[] szNodeId, int nParamVal, byte[] szData, int nDataLen) {

				// This is called for each chunk the record stream delivers; the bytes go into the
				// port that StartRealPlay4 opened.
				IPlaySDK.PLAYInputData(prot, szData, nDataLen);
			}
		};

		cb.setFm(fm4);

	}

	/**
	 * 打开所有相机的录像回放
	 */
	private void openAllCam() {

		for (int i = 0; i < cnb.size(); i++) {
			playVideo4(cnb.get(i), i);
		}

	}

	/**
	 * Opens the player port, shows the loading dialog, and requests the recorded stream on a new
	 * thread, because the request blocks for up to its timeout.
	 */
	private void playVideo4(final CameraNowBean cb, final int i) {
		final String etCam = cb.getCameraID();
		final fMediaDataCallback fm4 = cb.getFm();
		final long mystartTime = cb.getStartTime();
		final int port = cb.getPort();
		SurfaceView sv = cb.getSv();
		final Return_Value_Info_t m_nPlaybackSeq = cb.getReturn_Value_Info_t();

		// If the port cannot be opened, its stream is closed and the port is opened once more;
		// the record is asked for once either way.
		if (!StartRealPlay4(port, sv)) {
			closeVideoStream4(cb.getReturn_Value_Info_t(), port);
			StartRealPlay4(port, sv);
		}

		activity.showDialog("加载视频……");

		new Thread(new Runnable() {

			@Override
			public void run() {
				Get_RecordStream_Time_Info_t getRecordStreamTimeInfo = new Get_RecordStream_Time_Info_t();

				// The request runs from the bean's start time, divided by 1000, up to the
				// activity's endTime.
				getRecordStreamTimeInfo.uBeginTime = mystartTime / 1000;
				getRecordStreamTimeInfo.uEndTime = activity.endTime;
				try {
					getRecordStreamTimeInfo.szCameraId = etCam
							.getBytes("utf-8");
					getRecordStreamTimeInfo.nMode = 1;
					getRecordStreamTimeInfo.nRight = 0;
					getRecordStreamTimeInfo.nSource = 2;

					// This blocks this thread for up to 10000, the timeout passed. On return
					// m_nPlaybackSeq holds the sequence that the close functions use.
					int ret = IDpsdkCore.DPSDK_GetRecordStreamByTime(
							MyApplication.dpsHandler, m_nPlaybackSeq,
							getRecordStreamTimeInfo, fm4, 10000);

					playNums++;
					if (playNums >= cameraIDs.size() - 1) {
						activity.dismissDialog();
						activity.dismissTimeLayout();
					}

					// UI changes cannot be made from this thread, so a non-zero result is sent as
					// message 2 with the error code and tile index to basehandler.
					if (ret != 0) {
						Message msg = new Message();
						msg.what = 2;
						Bundle bl = new Bundle();
						bl.putInt("ret", ret);
						bl.putInt("id", i);
						msg.setData(bl);
						basehandler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("xss", e.toString());
				}
			}
		}).start();
		return;
	}

	/**
	 * Works like playVideo4 but shows no dialog, waits up to 50000, and on success sets the tile's
	 * alpha to 0.
	 */
	private void playVideo4Again(final CameraNowBean cb, final int i) {
		final String etCam = cb.getCameraID();
		final fMediaDataCallback fm4 = cb.getFm();
		final long mystartTime = cb.getStartTime();
		final int port = cb.getPort();
		SurfaceView sv = cb.getSv();
		final Return_Value_Info_t m_nPlaybackSeq = cb.getReturn_Value_Info_t();

		if (!StartRealPlay4(port, sv)) {
			closeVideoStream4(cb.getReturn_Value_Info_t(), port);
			StartRealPlay4(port, sv);
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Get_RecordStream_Time_Info_t getRecordStreamTimeInfo = new Get_RecordStream_Time_Info_t();

				getRecordStreamTimeInfo.uBeginTime = mystartTime / 1000;
				getRecordStreamTimeInfo.uEndTime = activity.endTime;
				try {
					getRecordStreamTimeInfo.szCameraId = etCam
							.getBytes("utf-8");
					getRecordStreamTimeInfo.nMode = 1;
					getRecordStreamTimeInfo.nRight = 0;
					getRecordStreamTimeInfo.nSource = 2;

					int ret = IDpsdkCore.DPSDK_GetRecordStreamByTime(
							MyApplication.dpsHandler, m_nPlaybackSeq,
							getRecordStreamTimeInfo, fm4, 50000);

					if (ret == 0) {
						switch (i) {
						case 0:
							m_svPlayer.setAlpha(0);
							break;
						case 1:
							sv_playerTwo.setAlpha(0);
							break;
						case 2:
							sv_playerThree.setAlpha(0);
							break;
						case 3:
							sv_playerfour.setAlpha(0);
							break;

						default:
							break;
						}
					} else {
						Message msg = new Message();
						msg.what = 2;
						Bundle bl = new Bundle();
						bl.putInt("ret", ret);
						bl.putInt("id", i);
						msg.setData(bl);
						basehandler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("xss", e.toString());
				}
			}
		}).start();
		return;
	}

	/**
	 * 关闭视频链接
	 */
	protected void closeVideoStream4(Return_Value_Info_t m_nPlaybackSeq, int port) {

		// This closes the stream by the sequence number saved by the last request for this camera.
		int nPlaybackReq = m_nPlaybackSeq.nReturnValue;
		int ret = IDpsdkCore.DPSDK_CloseRecordStreamBySeq(
				MyApplication.dpsHandler, nPlaybackReq, 40000);
		// The port is released on both branches. On success StopRealPlay4 stops it; on failure the
		// stream is destroyed and closed directly, so a later StartRealPlay4 can open it again.
		if (0 == ret) {
			StopRealPlay4(port);
		} else {
			IPlaySDK.PLAYDestroyStream(port);
			IPlaySDK.PLAYCloseStream(port);
			Log.e("xss", "DPSDK_CloseRecordStreamBySeq failed! ret ==== " + ret
					+ port);
		}

	}

	/**
	 * 停止播放流，关闭链接
	 */
	public void StopRealPlay4(int port) {
		// Sound sharing is stopped first, then the stream is closed and playback stopped. If any
		// step throws, the stream is still closed.
		try {
			IPlaySDK.PLAYStopSoundShare(port);
			IPlaySDK.PLAYCloseStream(port);
			IPlaySDK.PLAYStop(port);
		} catch (Exception e) {
			IPlaySDK.PLAYCloseStream(port);
			e.printStackTrace();
		}

	}

	/**
	 * 打开流并开始播放
	 */
	public boolean StartRealPlay4(int port, SurfaceView sv) {
		// Three player calls run in turn: open stream, play on the surface, share sound. Each
		// returns non-zero on success. A later failure undoes the earlier steps, so false leaves
		// the port closed; a null surface also gives false.
		boolean bRet = false;

		if (null != sv) {

			// The stream is opened with a buffer of 1536 * 1000 bytes and no header.
			bRet = (IPlaySDK.PLAYOpenStream(port, null, 0, 1536 * 1000) == 0) ? false
					: true;
			if (bRet) {

				bRet = (IPlaySDK.PLAYPlay(port, sv) == 0) ? false : true;
				if (bRet) {

					bRet = (IPlaySDK.PLAYPlaySoundShare(port) == 0) ? false
							: true;
					if (!bRet) {
						IPlaySDK.PLAYStop(port);
						IPlaySDK.PLAYCloseStream(port);
					} else {
						bRet = true;
					}

				} else {

					IPlaySDK.PLAYCloseStream(port);
				}

			}
		}
		return bRet;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sv_player_jj:
			// Every tap counts, but startDialog only acts when the count is exactly 2.
			clickCount++;
			startDialog(0);
			deleteCount();

			break;
		case R.id.sv_playerTwo_jj:
			clickCount++;
			startDialog(1);
			deleteCount();
			break;

		case R.id.sv_playerThree_jj:
			clickCount++;
			startDialog(2);
			deleteCount();
			break;

		case R.id.sv_playerfour_jj:
			clickCount++;
			startDialog(3);
			deleteCount();
			break;
		}
	}

	/**
	 * 双击打开视频的大图
	 */
	private void startDialog(int id) {

		// For example, a tap at 0 ms makes the count 1 and a tap at 300 ms makes it 2, so the
		// dialog opens. The decrements at 500 ms and 800 ms bring it back to 0. The id check
		// ignores tiles without a camera.
		if (clickCount == 2 && id < cameraIDs.size()) {
			Intent i = new Intent(activity, HisPlayVideoDialog.class);
			i.putExtra("cameraID", cameraIDs.get(id));
			// The start time is passed after the same division by 1000 that playVideo4 uses, and
			// endTime comes from the activity.
			i.putExtra("startTime", CommonUtil.getDateSecondsTwo(times.get(id))/1000);
			
			i.putExtra("endTime", activity.endTime);
			i.putExtra("jjbbs",activity.JJbbs);

			startActivity(i);
		}
	}

	/**
	 * 双击判定：500毫秒后点击次数减一。
	 */
	private void deleteCount() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The sleep runs on its own thread so the UI thread is not held during the 500 ms
				// window.
				SystemClock.sleep(500);

				if (clickCount > 0) {
					clickCount--;
				}

			}
		}).start();

	}

	@Override
	public void onPause() {
		LogUtil.e("JJ fraglive ------onPause");
		// The close is queued on closer instead of run here because each close waits for the
		// server; the next onResume open queues behind it.
		closer.execute(new Runnable() {
			@Override
			public void run() {
				closeAllCam();
			}
		});

		super.onPause();
	}

	@Override
	public void onStop() {

		LogUtil.e("JJ fraglive ----------------------onStop");
		// This queues a second close of every stream after the one from onPause. Both run in order
		// on the same thread.
		if (cnb != null) {
			closer.execute(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < cnb.size(); i++) {

						closeVideoStream4(cnb.get(i).getReturn_Value_Info_t(), cnb
								.get(i).getPort());

					}
				}
			});
			System.gc();
		}

		super.onStop();

	}

	@Override
	public void onDestroy() {
		// The closes already queued still run; then the closing thread ends.
		closer.shutdown();
		super.onDestroy();
	}

	/**
	 * 关闭所有视频链接
	 */
	public void closeAllCam() {
		// With cnb null, which only happens before onCreateView, there is nothing to close.
		if (cnb != null) {
			for (int i = 0; i < cnb.size(); i++) {

				closeVideoStream4(cnb.get(i).getReturn_Value_Info_t(), cnb
						.get(i).getPort());

			}
		}
	}

	/**
	 * Replacing the IDs after onCreateView does not rebuild the beans. Only later lookups such as
	 * startDialog and the playNums check see the new list.
	 */
	public void setCamIds(ArrayList<String> oneIDS) {
		this.cameraIDs = oneIDS;
	}

	/**
	 * This does the same as setCamIds: it replaces the ID list and returns nothing.
	 */
	public void getCamIds(ArrayList<String> oneIDS) {
		this.cameraIDs = oneIDS;
	}

	/**
	 * This handler uses the default constructor, so it is bound to the looper of the thread that
	 * creates the fragment. The request threads post failures here so the tile and toast updates
	 * run on that thread.
	 */
	private Handler basehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Intent ii;
			switch (msg.what) {

			case 2:

				int retError = msg.getData().getInt("ret");
				int i = msg.getData().getInt("id");

				CommonUtil.showToast(activity,
						CommonUtil.getWarnPrompt(retError));
				switch (i) {
				case 0:
					m_svPlayer.setBackgroundResource(R.drawable.nodevice);
					break;
				case 1:
					sv_playerTwo.setBackgroundResource(R.drawable.nodevice);
					break;
				case 2:
					sv_playerThree.setBackgroundResource(R.drawable.nodevice);
					break;
				case 3:
					sv_playerfour.setBackgroundResource(R.drawable.nodevice);
					break;

				default:
					break;
				}

				// Error code 1008 also opens LoginDHAcy, in addition to the toast and the tile
				// background.
				if (retError == 1008) {
					ii = new Intent(activity, LoginDHAcy.class);
					startActivity(ii);
				}

				break;

			default:
				break;
			}

		}

	};

}
