/*
 * Shortcut menu whose buttons open scan or list screens and usually close the menu. For the sign
 * and question actions it checks the stored "mac" value: when it is empty, CaptureActivityPortrait
 * opens with a "scantype" extra naming the action; otherwise SignAcy or QuestionAcy opens. Each
 * resume starts BluebindService. Static fields also hold a video platform SDK session: LoginDH
 * logs out any earlier session, logs in, publishes the handle to MyApplication.dpsHandler and
 * loads group info on a background thread.
 */
package com.calvilix.express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Login_Info_t;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.calvilix.express.AllScan.CaptureActivityPortrait;
import com.calvilix.express.allscanacy.QuestionAcy;
import com.calvilix.express.allscanacy.SignAcy;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class DialogActivity extends Activity implements View.OnClickListener {
	static IDpsdkCore dpsdkcore = new IDpsdkCore();
	public static int getDpsdkHandle() {
		  // Gives the SDK return value only while m_loginHandle is 1, which LoginDH sets after a
		  // successful login; otherwise it returns 0.
		  return m_loginHandle == 1 ? m_ReValue.nReturnValue : 0;
	}
	private  View back;// 返回
	private  TextView address_list;// 问题件
	private  View four;// 关注
	private TextView  iv_memu;// 主页
	private TextView  iv_scan;// 签收
	protected int m_pDLLHandle;
	/**
	 * Static, so the login state is shared by every instance: 0 means logged out and 1 means
	 * logged in.
	 */
	static long m_loginHandle = 0;
	static int m_nLastError = 0;
	static Return_Value_Info_t m_ReValue = new Return_Value_Info_t();
	private String bindMac, PASSWORD, USERPHONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogactivity);
		findView();		
		
	}

	@Override
	protected void onResume() {
		// Started on every resume; repeated start calls reach the same running service instead of
		// creating another.
		Intent i = new Intent(this, BluebindService.class);
		this.startService(i);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findView() {
		iv_memu = (TextView) findViewById(R.id.iv_memu);
		four = findViewById(R.id.iv_four);
		iv_scan = (TextView) findViewById(R.id.iv_scan);
		address_list = (TextView) findViewById(R.id.address_list);
		back = findViewById(R.id.back);
		iv_memu.setOnClickListener(this);
		back.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		address_list.setOnClickListener(this);
		four.setOnClickListener(this);
		// Read once at creation, with an empty default meaning no bound device; a binding made
		// later is seen only when this screen is created again.
		bindMac = ConfigManager.getString(getApplicationContext(), "mac", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scan:
			if ("".equals(bindMac)) {
				Intent i = new Intent(getApplicationContext(),
						CaptureActivityPortrait.class);
				i.putExtra("scantype", "签收");
				this.startActivity(i);
			} else {

				Intent i = new Intent(this, SignAcy.class);
				this.startActivity(i);
			}
			break;
		case R.id.iv_memu:
			Intent i = new Intent(getApplicationContext(), HomeActivity.class);
			this.startActivity(i);
			this.finish();
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.address_list:
			if ("".equals(bindMac)) {
				Intent intent = new Intent(getApplicationContext(), CaptureActivityPortrait.class);
				intent.putExtra("scantype", "问题件");
				startActivity(intent);
			} else {
				// 已绑定蓝牙设备
				Intent intent = new Intent(this, QuestionAcy.class);
				startActivity(intent);
			}
			// The menu closes after the question-item screen opens, unlike the sign path, which
			// leaves it on the back stack.
			finish();

			break;
		case R.id.iv_four:
			Intent intent = new Intent(getApplicationContext(), CaptureActivityPortrait.class);
			intent.putExtra("scantype", "关注");
			this.startActivity(intent);
			finish();
			break;
		}

	}


	public void toNextScreen() {
		boolean isRecord = ConfigManager.getBoolean(this, "isRecord", false);

	}

	// 大华登陆
	public void LoginDH() {
		if (m_loginHandle != 0) {
			// A previous session is closed first, so the static handle is not reused while still
			// logged in.
			dpsdkcore.DPSDK_Logout(m_ReValue.nReturnValue, 10000);
			m_loginHandle = 0;
		}
		Login_Info_t loginInfo = new Login_Info_t();
		Integer port = 0;
		// 设置视频端口
		loginInfo.nPort = Constant.port;
		loginInfo.szIp = "203.0.113.46".getBytes();
		loginInfo.szUsername = "admin".getBytes();
		loginInfo.szPassword = "YOUR_DPSDK_PASSWORD".getBytes();
		loginInfo.nProtocol = 2;
		int nRet = dpsdkcore.DPSDK_Login(m_ReValue.nReturnValue, loginInfo,
				10000);
		// A return of 0 is taken as success; on any other value the state resets to 0, so
		// getDpsdkHandle returns 0.
		if (nRet == 0) {
			LogUtil.e("平台登陆成功 DpsdkLogin success:");
			MyApplication.dpsHandler = m_ReValue.nReturnValue;
			dpsdkcore.DPSDK_SetCompressType(m_ReValue.nReturnValue, 1);
			m_loginHandle = 1;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Read on the worker thread after m_loginHandle has been set to 1, so it gets
					// the logged-in handle.
					m_pDLLHandle = getDpsdkHandle();
					try {
						Return_Value_Info_t ret_value = new Return_Value_Info_t();
						// 加载组织结构
						if (IDpsdkCore
								.DPSDK_LoadDGroupInfo(m_pDLLHandle, ret_value,
										25000) == 0) {
							LogUtil.e("加载组织结构成功！");
						} else {
							LogUtil.e("加载组织结构失败！");
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}).start();

		} else {
			CommonUtil.showToast(this, "登陆大华失败！");
			m_loginHandle = 0;
		}
	}

}
