/*
 * Lets a user pick a date and then view their site's cameras four to a page, with every camera
 * given the scan date of the bills they recorded that day. processLogic reads the isJJ extra,
 * which chooses both the camera filter (SJ or PJ) and the bill list to query, and then requests
 * camera IDs. That callback opens the date picker, the picked date starts the bill query, and the
 * bill callback sets startTime and calls playVideo. playVideo rebuilds the page dots, resets the
 * page to 0 and swaps in a FragmentHisJJ for that page, tagged with the page index. cameraIDs,
 * startTime and viewPagerItemID are the state these steps share, and the previous, next, close and
 * refresh buttons act on it.
 */
package com.calvilix.express.myjiao;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.PlaySDK.IPlaySDK;
import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.calvilix.express.BaseFragmentActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.CameraBean;
import com.calvilix.express.bean.JJBILLBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.JJBillParser;
import com.calvilix.express.parser.JJCameraIDParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that drives the camera-page flow through callbacks from BaseFragmentActivity:
 * loadViewLayout, findViewById, setListener, processLogic and onClickEvent, plus the DataCallback
 * results of getDataFromServer.
 */
public class HisPlayVideoAcyJJ extends BaseFragmentActivity {

	private View ll_liveParent;
	private LinearLayout ll_start;
	private LinearLayout ll_camSurfaceView;
	private Button btn_selectFunction;
	private Button btn_selectCam;
	private Button bt_playback_time;
	private Button bt_playback_close;
	private Button nextCamera;
	private Button preCamera;
	private Button backIV;

	private SurfaceView m_svPlayer;
	private Button btn_refresh;
	private ImageView[] dots;
	private int pageNum;
	static long m_loginHandle = 1;
	private String pnSite;
	static int m_nLastError = 0;

	private int m_nPort;

	/**
	 * Sequence value whose nReturnValue closeVideoStream hands to the close call for the record
	 * stream.
	 */
	Return_Value_Info_t m_nPlaybackSeq = new Return_Value_Info_t();
	static Return_Value_Info_t m_ReValue = new Return_Value_Info_t();
	private TabFragmentPagerAdapter mAdapter;
	/**
	 * Scan date taken from the first bill of the chosen day; every camera ID on a page is paired
	 * with this same value.
	 */
	public String startTime = "";
	/**
	 * Seconds since the epoch, because processLogic divides currentTimeMillis by 1000.
	 */
	public long endTime = 0;
	/**
	 * Index of the page now shown; replaceFragment and removeFragment also use it, as a string,
	 * for the fragment tag, so both must see the same value.
	 */
	public int viewPagerItemID = 0;
	/**
	 * Camera IDs for the current site and function; the camera callback replaces the reference and
	 * the refresh button clears it in place.
	 */
	private ArrayList<String> cameraIDs = new ArrayList<String>();
	private ArrayList<String> cameraIDsTemp = new ArrayList<String>();
	private ArrayList<String> cameraScanTimes = new ArrayList<String>();
	protected ArrayList<String> cameraNames;
	List<CameraBean> cbsTwo;

	private int lastPostion;
	/**
	 * This field has the same name as its type; Java's obscuring rule makes expressions such as
	 * FragmentManager.beginTransaction() resolve to this field.
	 */
	private FragmentManager FragmentManager = getSupportFragmentManager();
	private FragmentHisJJ hisJJItem;
	private FragmentHisJJ ftone, fttwo, ftthree, ftfour;
	static IDpsdkCore dpsdkcore = new IDpsdkCore();
	public ArrayList<JJBILLBean> JJbbs;
	private TextView tv_startTime;
	/**
	 * 0 selects SJ cameras and the scanRec bill list, and any other value selects PJ cameras and
	 * the scanDisp list.
	 */
	private int isJJ;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_playback_jj_test);
	}

	@Override
	protected void findViewById() {
		ll_liveParent = findViewById(R.id.ll_live_parent);
		ll_start = (LinearLayout) findViewById(R.id.ll_start);
		ll_start.setOnClickListener(this);
		// The camera selection row is hidden on this screen.
		findViewById(R.id.ll_selectCam).setVisibility(View.GONE);
		ll_camSurfaceView = (LinearLayout) findViewById(R.id.ll_camSurfaceView);
		btn_selectFunction = (Button) findViewById(R.id.btn_selectFunction);
		btn_selectCam = (Button) findViewById(R.id.btn_selectCam);
		bt_playback_time = (Button) findViewById(R.id.bt_playback_by_time);
		bt_playback_close = (Button) findViewById(R.id.bt_close_playback);

		m_svPlayer = (SurfaceView) findViewById(R.id.sv_player);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		// The refresh button gets its own label and is made visible, because here it reloads the
		// camera list.
		btn_refresh.setText("\u83b7\u53d6\u6444\u5934");
		btn_refresh.setVisibility(View.VISIBLE);
		nextCamera = (Button) findViewById(R.id.nextCamera);
		preCamera = (Button) findViewById(R.id.preCamera);
		preCamera.setOnClickListener(this);
		nextCamera.setOnClickListener(this);
		backIV = (Button) findViewById(R.id.backIV);
		backIV = (Button) findViewById(R.id.backIV);
		backIV.setOnClickListener(this);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_startTime.setOnClickListener(this);

	}

	@Override
	protected void processLogic() {
		// getExtras() is read directly, so the starting intent is expected to carry an isJJ int.
		isJJ = getIntent().getExtras().getInt("isJJ");
		if (isJJ == 0) {
			setTitle("\u6211 \u7684 \u4ea4 \u4ef6");
			getCameraID();
		} else {
			setTitle("\u6211 \u7684 \u6d3e \u4ef6");
			getPJCameraID();

		}
		// endTime is fixed once here, when the screen is set up.
		endTime = System.currentTimeMillis() / 1000;
		bt_playback_time.setOnClickListener(this);
		bt_playback_close.setOnClickListener(this);
	}

	/**
	 * Posts a table query for the device_camera_id column of tab_device_camera; JJCameraIDParser
	 * turns the reply into a list of IDs that CameraInfoCallBack receives.
	 */
	private void getCameraID() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.courier.example:6189/qyjson/t/tbl/f";
		HashMap<String, String> cameraMap = new HashMap<String, String>();
		cameraMap.put("t", "tab_device_camera");
		cameraMap.put("c", "device_camera_id");
		// Only cameras whose function matches SJ at the saved site are asked for. A missing site
		// name is sent as an empty string.
		cameraMap.put("device_camera_function-like", "SJ");
		cameraMap.put("device_site_id",
				ConfigManager.getString(context, Constant.SITENAME, ""));
		cameraMap.put("d", Constant.dbcode);
		vo.requestDataMap = cameraMap;
		vo.context = this;
		vo.msg = "\u6b63\u5728\u83b7\u53d6\u6444\u5934\u4fe1\u606f....";
		vo.jsonParser = new JJCameraIDParser();
		super.getDataFromServer(vo, CameraInfoCallBack);

	}

	/**
	 * Same query as getCameraID except for the PJ function filter; both use CameraInfoCallBack, so
	 * everything after the reply runs the same way.
	 */
	private void getPJCameraID() {

		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.courier.example:6189/qyjson/t/tbl/f";
		HashMap<String, String> cameraMap = new HashMap<String, String>();
		cameraMap.put("t", "tab_device_camera");
		cameraMap.put("c", "device_camera_id");
		cameraMap.put("device_camera_function-like", "PJ");
		cameraMap.put("device_site_id",
				ConfigManager.getString(context, Constant.SITENAME, ""));
		cameraMap.put("d", Constant.dbcode);
		vo.requestDataMap = cameraMap;
		vo.context = this;
		vo.msg = "\u6b63\u5728\u83b7\u53d6\u6444\u5934\u4fe1\u606f....";
		vo.jsonParser = new JJCameraIDParser();
		super.getDataFromServer(vo, CameraInfoCallBack);

	}

	private DataCallback<ArrayList<String>> CameraInfoCallBack = new DataCallback<ArrayList<String>>() {

		@Override
		public void processData(ArrayList<String> cbs, boolean isSuccess) {
			// Only the list size decides the branch; isSuccess is not read.
			if (cbs.size() > 0) {
				cameraIDs = cbs;
				// A non-empty camera list at once opens the date picker, so the user chooses a day
				// before any bills are fetched.
				showDataDialog(1);
				CommonUtil.showToast(HisPlayVideoAcyJJ.this, "\u83b7\u53d6\u6444\u5934\u6210\u529f\uff01");
			} else {
				CommonUtil.showToast(HisPlayVideoAcyJJ.this,
						"\u83b7\u53d6\u6444\u5934\u5931\u8d25\uff01 \u60a8\u7684\u7ad9\u70b9\u6ca1\u6709\u6444\u5934\uff0c\u6216\u8005\u6444\u5934\u6570\u636e\u672a\u52a0\u5165\u6570\u636e\u5e93\u4e2d~", Toast.LENGTH_LONG);
			}
		}
	};

	/**
	 * Closes the remote record stream for the stored sequence number, passing 10000 as the timeout
	 * argument, then stops local playback.
	 */
	protected void closeVideoStream() {
		int nPlaybackReq = m_nPlaybackSeq.nReturnValue;
		int ret = IDpsdkCore.DPSDK_CloseRecordStreamBySeq(
				MyApplication.dpsHandler, nPlaybackReq, 10000);

		if (ret == 0) {
			Log.e("xss", "DPSDK_CloseRecordStreamBySeq success!");
		} else {
			Log.e("xss", "DPSDK_CloseRecordStreamBySeq failed!");
		}

		// Runs whatever the close call returned, so local playback is torn down even when the
		// remote close fails.
		StopRealPlay();
	}

	/**
	 * Stops sound, playback and the stream on m_nPort in that order, reversing StartRealPlay; any
	 * exception is only printed.
	 */
	public void StopRealPlay() {
		try {
			IPlaySDK.PLAYStopSoundShare(m_nPort);
			IPlaySDK.PLAYStop(m_nPort);
			IPlaySDK.PLAYCloseStream(m_nPort);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the stream, starts playback on m_svPlayer, then starts shared sound, treating a return
	 * of 0 from each call as failure. Each later failure undoes the earlier steps, so the method
	 * returns true only when all three succeed.
	 */
	public boolean StartRealPlay() {
		boolean bOpenRet = false;
		boolean bPlayRet = false;
		boolean bSoundRet = false;
		if (null != m_svPlayer) {
			// The stream is opened with a buffer of 1024 * 1500 = 1,536,000.
			bOpenRet = (IPlaySDK.PLAYOpenStream(m_nPort, null, 0, 1024 * 1500) == 0) ? false
					: true;

			if (bOpenRet) {
				bPlayRet = (IPlaySDK.PLAYPlay(m_nPort, m_svPlayer) == 0) ? false
						: true;
				if (bPlayRet) {
					bSoundRet = (IPlaySDK.PLAYPlaySoundShare(m_nPort) == 0) ? false
							: true;
					// Sound failed after playback started, so both playback and the open stream
					// are released.
					if (!bSoundRet) {
						IPlaySDK.PLAYStop(m_nPort);
						IPlaySDK.PLAYCloseStream(m_nPort);
					}

				} else {
					IPlaySDK.PLAYCloseStream(m_nPort);
				}
			}
		}
		return bOpenRet && bPlayRet && bSoundRet;
	}

	/**
	 * Handles results posted from elsewhere: what 1 switches to the video surface, and what 2
	 * shows the error code stored under "ret". Any other value only closes the dialog.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The wait dialog closes for every message, whatever its what value.
			dismissDialog();
			switch (msg.what) {
			case 1:
				Log.e("xss", "DPSDK_GetRecordStreamByTime success!");
				ll_start.setVisibility(View.GONE);
				m_svPlayer.setVisibility(View.VISIBLE);
				break;
			case 2:
				int retError = msg.getData().getInt("ret");
				// Code 1010 gets its own message; every other code shares the generic one.
				if (retError == 1010) {
					CommonUtil.showToast(HisPlayVideoAcyJJ.this,
							retError + "\u64cd\u4f5c\u8d85\u65f6\uff01");
					break;
				}
				CommonUtil.showToast(HisPlayVideoAcyJJ.this, retError + "\u8c03\u53d6\u5931\u8d25\uff01");
				break;
			}

		};

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	protected void setListener() {
		btn_selectFunction.setOnClickListener(this);
		btn_selectCam.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_startTime:
			showDataDialog(1);
			break;
		case R.id.bt_close_playback:
			// Removes the page fragment and shows the date layout again, keeping cameraIDs so a
			// new date can be picked.
			removeFragment(hisJJItem);
			showTimeLayout();
			break;
		case R.id.preCamera:
			// On page 0 the button only shows a toast and leaves the page unchanged.
			if (viewPagerItemID - 1 == -1) {
				CommonUtil.showToast(getApplicationContext(), "\u5df2\u7ecf\u662f\u7b2c\u4e00\u9875\uff01");
				return;
			}
			viewPagerItemID -= 1;
			hisJJItem = getHisJJItem(viewPagerItemID);
			replaceFragment(hisJJItem, false, viewPagerItemID + "");
			setCurDot(viewPagerItemID);
			break;
		case R.id.nextCamera:
			// The index is raised first and lowered again if it runs past the last page. With 6
			// cameras there are 2 pages, so from page 1 it becomes 2, fails 2 < 2 and returns to
			// 1.
			viewPagerItemID += 1;
			if (viewPagerItemID < getPageNum()) {
				hisJJItem = getHisJJItem(viewPagerItemID);
				replaceFragment(hisJJItem, false, viewPagerItemID + "");
				setCurDot(viewPagerItemID);
			} else {
				// Stay on the last page
				viewPagerItemID -= 1;
				CommonUtil.showToast(getApplicationContext(), "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\uff01");
				return;
			}
			break;
		case R.id.backIV:
			removeFragment(hisJJItem);
			finish();
			break;
		case R.id.btn_refresh:
			// The list is cleared before the new request; the callback then replaces it only when
			// the reply is non-empty.
			cameraIDs.clear();
			if (isJJ == 0) {
				getCameraID();
			} else {
				getPJCameraID();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * initDots must run before getHisJJItem because it resets viewPagerItemID to 0, so playback
	 * always opens on the first page.
	 */
	private void playVideo(FragmentManager FragmentManager) {
		if (cameraIDs != null && cameraIDs.size() != 0) {
			initDots();
			hisJJItem = getHisJJItem(viewPagerItemID);
			replaceFragment(hisJJItem, false, viewPagerItemID + "");
			ll_camSurfaceView.setVisibility(View.GONE);
			dismissTimeLayout();
		} else {
			CommonUtil.showToast(this, "\u6ca1\u6709\u6444\u5934\uff01");
		}
	}

	/**
	 * Rebuilds the dots, which also resets the page to 0, and shows the camera surface container
	 * again.
	 */
	private void closeCamera(FragmentManager FragmentManager) {
		initDots();
		ll_camSurfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Enables only the dot at the given index, so exactly one page is marked as current.
	 */
	private void setCurDot(int positon) {
		for (int i = 0; i < dots.length; i++) {
			if (i == positon) {
				dots[positon].setEnabled(true);
			} else {
				dots[i].setEnabled(false);
			}
		}
	}

	/**
	 * Replaces every dot in ll_live with a fresh set, one per page, with the first enabled; it
	 * also sets viewPagerItemID back to 0.
	 */
	private void initDots() {
		LinearLayout ll_live = (LinearLayout) findViewById(R.id.ll_live);
		ll_live.removeAllViews();
		pageNum = getPageNum();
		dots = new ImageView[pageNum];

		for (int i = 0; i < pageNum; i++) {
			dots[i] = getDotImageView();
			if (i == 0) {
				dots[i].setEnabled(true);
			} else {
				dots[i].setEnabled(false);
			}
			ll_live.addView(dots[i]);
		}
		viewPagerItemID = 0;
	}

	/**
	 * Each dot is an ImageView with 15 pixels of padding on every side and the dot drawable as its
	 * background.
	 */
	private ImageView getDotImageView() {
		ImageView imageView = new ImageView(this);
		imageView.setPadding(15, 15, 15, 15);
		imageView.setBackgroundResource(R.drawable.dot);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		return imageView;
	}

	// Four cameras per page
	private int getPageNum() {
		// Rounds up cameraIDs.size() / 4: 8 cameras give 2 pages, 6 give 1 + 1 = 2, and an empty
		// list gives 0.
		int pageNum;
		if (cameraIDs.size() % 4 == 0) {
			pageNum = cameraIDs.size() / 4;
		} else {
			pageNum = cameraIDs.size() / 4 + 1;
		}
		return pageNum;
	}

	/**
	 * Pager adapter that cuts cameraIDs into pages in the same way as getHisJJItem, and reports
	 * getPageNum as its count.
	 */
	public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public FragmentHisJJ instantiateItem(ViewGroup container, int position) {
			return (FragmentHisJJ) super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes, so
			// pages follow a new cameraIDs list.
			return POSITION_NONE;
		}

		@Override
		public FragmentHisJJ getItem(int position) {
			// Pages 0 to 3 are also kept in ftone to ftfour; later positions come from
			// getHisJJItem and are not kept.
			FragmentHisJJ ft = null;
			switch (position) {
			case 0:
				ftone = new FragmentHisJJ();
				Bundle bundle = new Bundle();
				ArrayList<String> oneIDS = new ArrayList<String>();
				ArrayList<String> times = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				if (cameraIDs.size() >= 4) {
					for (int i = 0; i < 4; i++) {
						oneIDS.add(cameraIDs.get(i));
						times.add(startTime);
					}
				} else {
					for (int i = 0; i < cameraIDs.size(); i++) {
						oneIDS.add(cameraIDs.get(i));
						times.add(startTime);
					}
				}
				bundle.putStringArrayList("camIds", oneIDS);
				bundle.putStringArrayList("cameraNames", names);
				bundle.putStringArrayList("times", times);
				ftone.setArguments(bundle);
				ft = ftone;
				break;

			case 1:
				fttwo = new FragmentHisJJ();
				Bundle bundle1 = new Bundle();
				ArrayList<String> twoIDS = new ArrayList<String>();
				ArrayList<String> names1 = new ArrayList<String>();
				ArrayList<String> times1 = new ArrayList<String>();
				if (cameraIDs.size() >= 8) {
					for (int i = 4; i < 8; i++) {
						twoIDS.add(cameraIDs.get(i));
						times1.add(startTime);
					}
				} else {
					for (int i = 4; i < cameraIDs.size(); i++) {
						twoIDS.add(cameraIDs.get(i));
						times1.add(startTime);
					}
				}
				bundle1.putStringArrayList("camIds", twoIDS);
				bundle1.putStringArrayList("cameraNames", names1);
				bundle1.putStringArrayList("times", times1);
				fttwo.setArguments(bundle1);
				ft = fttwo;
				break;
			case 2:
				ftthree = new FragmentHisJJ();
				Bundle bundle2 = new Bundle();
				ArrayList<String> threeIDS = new ArrayList<String>();
				ArrayList<String> names2 = new ArrayList<String>();
				ArrayList<String> times2 = new ArrayList<String>();
				if (cameraIDs.size() >= 12) {
					for (int i = 8; i < 12; i++) {
						threeIDS.add(cameraIDs.get(i));
						times2.add(startTime);
					}
				} else {
					for (int i = 8; i < cameraIDs.size(); i++) {
						threeIDS.add(cameraIDs.get(i));
						times2.add(startTime);
					}
				}
				bundle2.putStringArrayList("camIds", threeIDS);
				bundle2.putStringArrayList("cameraNames", names2);
				bundle2.putStringArrayList("times", times2);
				ftthree.setArguments(bundle2);
				ft = ftthree;
				break;
			case 3:
				ftfour = new FragmentHisJJ();
				Bundle bundle3 = new Bundle();
				ArrayList<String> fourIDS = new ArrayList<String>();
				ArrayList<String> names3 = new ArrayList<String>();
				ArrayList<String> times3 = new ArrayList<String>();
				if (cameraIDs.size() >= 16) {
					for (int i = 12; i < 16; i++) {
						fourIDS.add(cameraIDs.get(i));
						times3.add(startTime);
					}
				} else {
					for (int i = 12; i < cameraIDs.size(); i++) {
						fourIDS.add(cameraIDs.get(i));
						times3.add(startTime);
					}
				}
				bundle3.putStringArrayList("camIds", fourIDS);
				bundle3.putStringArrayList("cameraNames", names3);
				bundle3.putStringArrayList("times", times3);
				ftfour.setArguments(bundle3);
				ft = ftfour;
				break;
			default:
				ft = getHisJJItem(position);
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return getPageNum();
		}
	}

	/*
	 * Queries the bills scanned on the selected date
	 */

	private void getBillNums() {

		// The bill list to query depends on isJJ; JJBillParser turns the reply into bills for
		// JJBillCallBack.
		RequestVo vo = new RequestVo();
		if (isJJ == 0) {
			vo.requestUrl = "http://api.courier.example:6189/qyjson/api/scanRec/list";
		} else {
			vo.requestUrl = "http://api.courier.example:6189/qyjson/api/scanDisp/list";
		}
		HashMap<String, String> billMap = new HashMap<String, String>();
		// This request sends a fixed dbcode of "21", while the camera queries send
		// Constant.dbcode.
		billMap.put("dbcode", "21");
		// The date is read back from tv_startTime, so this must run after the picker has set the
		// text.
		billMap.put("scanDate", tv_startTime.getText().toString());
		// The employee code is the saved "userPhone" value, or an empty string when none is
		// stored.
		billMap.put("empCode", ConfigManager.getString(context, "userPhone", ""));
		vo.requestDataMap = billMap;
		vo.context = this;
		vo.msg = "\u6b63\u5728\u67e5\u8be2\u8fd0\u5355....";
		vo.jsonParser = new JJBillParser();
		super.getDataFromServer(vo, JJBillCallBack);

	}

	private DataCallback<ArrayList<JJBILLBean>> JJBillCallBack = new DataCallback<ArrayList<JJBILLBean>>() {

		@Override
		public void processData(ArrayList<JJBILLBean> jbbs, boolean isSuccess) {
			// An empty bill list only shows a toast; no page is built and the date layout stays.
			if (jbbs.size() > 0) {
				JJbbs = jbbs;
				// Only the first bill's scan date is kept, and it becomes the time for every
				// camera on every page.
				startTime = jbbs.get(0).getSCAN_DATE();
				playVideo(FragmentManager);
			} else {
				CommonUtil.showToast(HisPlayVideoAcyJJ.this.context,
						"\u83b7\u53d6\u8fd0\u5355\u4fe1\u606f\u5931\u8d25\uff01");
			}
		}
	};

	// Shows the date picker

	public void showDataDialog(final int time) {

		// The picker opens on today's date; the time argument is not read.
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						// Calendar months start at 0, so 1 is added; parts are not zero-padded, so
						// month index 2 and day 5 end in "-3-5".
						tv_startTime.setText(new StringBuilder().append(year)
								.append("-").append(month + 1).append("-")
								.append(dayOfMonth));
						getBillNums();
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Formats a millisecond timestamp as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * Hides the date-entry layout and shows the live area that holds the page fragments.
	 */
	public void dismissTimeLayout() {
		ll_start.setVisibility(View.GONE);
		ll_liveParent.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse of dismissTimeLayout: shows the date entry again and hides the live area.
	 */
	public void showTimeLayout() {
		ll_start.setVisibility(View.VISIBLE);
		ll_liveParent.setVisibility(View.GONE);
	}

	/**
	 * Puts f into R.id.Container in place of any fragment there, tagged with tagName, which
	 * callers set to the page index so removeFragment can find it later.
	 */
	public void replaceFragment(Fragment f, boolean addToBackStack,
			String tagName) {
		FragmentTransaction transaction = FragmentManager.beginTransaction();
		transaction.replace(R.id.Container, f, tagName);
		if (addToBackStack)
			transaction.addToBackStack(null);
		transaction.commit();
		// Every swap also hides the date layout, so the page area is visible after any page
		// change.
		dismissTimeLayout();
	}

	/**
	 * Removes the fragment tagged with the current page index and returns to the date layout; if
	 * nothing has that tag, an empty transaction is committed.
	 */
	public void removeFragment(Fragment f) {
		FragmentTransaction transaction = FragmentManager.beginTransaction();

		// The lookup uses viewPagerItemID, so that index must still match the page that
		// replaceFragment added last.
		Fragment pageFragment = FragmentManager
				.findFragmentByTag(viewPagerItemID + "");
		if (pageFragment != null)
			transaction.remove(pageFragment);
		transaction.commit();
		ll_camSurfaceView.setVisibility(View.VISIBLE);
		showTimeLayout();
	}

	/**
	 * Page n gets the camera IDs at indices 4n up to, but not including, min(4n + 4, size). With 6
	 * cameras, page 1 gets indices 4 and 5. Every ID is paired with the same startTime, and the
	 * names list is always empty. Positions past 3 are built the same way by the default case.
	 */
	public FragmentHisJJ getHisJJItem(int position) {
		FragmentHisJJ ft = null;
		switch (position) {
		case 0:
			ft = new FragmentHisJJ();
			Bundle bundle = new Bundle();
			ArrayList<String> oneIDS = new ArrayList<String>();
			ArrayList<String> times = new ArrayList<String>();
			ArrayList<String> names = new ArrayList<String>();
			// Cases 0 to 3 write out, page by page, the same slicing that the default case
			// computes from the position.
			if (cameraIDs.size() >= 4) {
				for (int i = 0; i < 4; i++) {
					oneIDS.add(cameraIDs.get(i));
					times.add(startTime);
				}
			} else {
				for (int i = 0; i < cameraIDs.size(); i++) {
					oneIDS.add(cameraIDs.get(i));
					times.add(startTime);
				}
			}
			bundle.putStringArrayList("camIds", oneIDS);
			bundle.putStringArrayList("cameraNames", names);
			bundle.putStringArrayList("times", times);
			ft.setArguments(bundle);
			break;

		case 1:
			ft = new FragmentHisJJ();
			Bundle bundle1 = new Bundle();
			ArrayList<String> twoIDS = new ArrayList<String>();
			ArrayList<String> names1 = new ArrayList<String>();
			ArrayList<String> times1 = new ArrayList<String>();
			if (cameraIDs.size() >= 8) {
				for (int i = 4; i < 8; i++) {
					twoIDS.add(cameraIDs.get(i));
					times1.add(startTime);
				}
			} else {
				for (int i = 4; i < cameraIDs.size(); i++) {
					twoIDS.add(cameraIDs.get(i));
					times1.add(startTime);
				}
			}
			bundle1.putStringArrayList("camIds", twoIDS);
			bundle1.putStringArrayList("cameraNames", names1);
			bundle1.putStringArrayList("times", times1);
			ft.setArguments(bundle1);
			break;
		case 2:
			ft = new FragmentHisJJ();
			Bundle bundle2 = new Bundle();
			ArrayList<String> threeIDS = new ArrayList<String>();
			ArrayList<String> names2 = new ArrayList<String>();
			ArrayList<String> times2 = new ArrayList<String>();
			if (cameraIDs.size() >= 12) {
				for (int i = 8; i < 12; i++) {
					threeIDS.add(cameraIDs.get(i));
					times2.add(startTime);
				}
			} else {
				for (int i = 8; i < cameraIDs.size(); i++) {
					threeIDS.add(cameraIDs.get(i));
					times2.add(startTime);
				}
			}
			bundle2.putStringArrayList("camIds", threeIDS);
			bundle2.putStringArrayList("cameraNames", names2);
			bundle2.putStringArrayList("times", times2);
			ft.setArguments(bundle2);
			break;
		case 3:
			ft = new FragmentHisJJ();
			Bundle bundle3 = new Bundle();
			ArrayList<String> fourIDS = new ArrayList<String>();
			ArrayList<String> names3 = new ArrayList<String>();
			ArrayList<String> times3 = new ArrayList<String>();
			if (cameraIDs.size() >= 16) {
				for (int i = 12; i < 16; i++) {
					fourIDS.add(cameraIDs.get(i));
					times3.add(startTime);
				}
			} else {
				for (int i = 12; i < cameraIDs.size(); i++) {
					fourIDS.add(cameraIDs.get(i));
					times3.add(startTime);
				}
			}
			bundle3.putStringArrayList("camIds", fourIDS);
			bundle3.putStringArrayList("cameraNames", names3);
			bundle3.putStringArrayList("times", times3);
			ft.setArguments(bundle3);
			break;
		default:
			ft = new FragmentHisJJ();
			Bundle bundleN = new Bundle();
			ArrayList<String> nIDS = new ArrayList<String>();
			ArrayList<String> namesN = new ArrayList<String>();
			ArrayList<String> timesN = new ArrayList<String>();
			// With 22 cameras, position 5 takes i from 20 up to min(24, 22) = 22, that is indices
			// 20 and 21. A position past the last page gets an empty list.
			for (int i = position * 4; i < Math.min(position * 4 + 4, cameraIDs.size()); i++) {
				nIDS.add(cameraIDs.get(i));
				timesN.add(startTime);
			}
			bundleN.putStringArrayList("camIds", nIDS);
			bundleN.putStringArrayList("cameraNames", namesN);
			bundleN.putStringArrayList("times", timesN);
			ft.setArguments(bundleN);
			break;

		}
		return ft;
	}
}
