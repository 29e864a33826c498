/*
 * An Android screen that starts an SDK instance when it is created, logs in to a server using the
 * address, port, user name and password typed into the shared layout, and shuts the SDK down when
 * destroyed. DPSDK_Create fills m_ReValue, and its nReturnValue is passed as the first argument to
 * every later SDK call here. The static m_loginHandle flag is shared by the click handler and
 * Logout, so each knows whether a session is open. onDestroy logs out before it destroys the SDK.
 * As a media-data callback, invoke only writes a log line.
 */
package com.dh.DpsdkCore;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvilix.express.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestDpsdkCoreActivity extends Activity implements fMediaDataCallback{

	/**
	 * These members are static, so every instance of this activity shares one SDK object, one
	 * login flag and one stored error code.
	 */
	static IDpsdkCore dpsdkcore=new IDpsdkCore();
	Return_Value_Info_t m_ReValue = new Return_Value_Info_t();
	/**
	 * This is a flag, not an SDK handle: 0 means not logged in, and it is set to 1 after a
	 * successful login.
	 */
	static long m_loginHandle = 0;
	/**
	 * Holds the code returned by DPSDK_Create. Because it is static, the log line before creation
	 * shows the previous instance's value, or 0 on first launch.
	 */
	static int m_nLastError = 0;
	
	Button m_btLogin;
	EditText m_serverIp;
    EditText m_serverPort;
    EditText m_serverUserName;
    EditText m_serverPassword;
    
    Resources res;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_add_address);	
		// Write exceptions are only printed, so startup carries on even when the file cannot be
		// written.
		File file= new File("/sdcard/a.txt");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write("hell0".getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("onCreate:", ((Integer)(m_nLastError)).toString());		
		int nType = 1;
		m_nLastError = IDpsdkCore.DPSDK_Create(nType,m_ReValue);
		Log.d("DpsdkCreate:", ((Integer) (m_nLastError)).toString());

		m_btLogin = (Button) findViewById(R.id.btn_login);
		
		m_serverIp = (EditText) findViewById(R.id.addressufetView);
		m_serverPort = (EditText) findViewById(R.id.portufetView);
		m_serverUserName = (EditText) findViewById(R.id.userufetView);
		m_serverPassword =(EditText) findViewById(R.id.pwdufetView);
		// The login row is hidden in the layout, which AddAddressActivity shares; this screen shows it.
		((View) m_btLogin.getParent()).setVisibility(View.VISIBLE);
		
		m_btLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ends any earlier session before a new login, so a repeated click always starts
				// from the logged-out state.
				if(m_loginHandle !=0)
				{
					IDpsdkCore.DPSDK_Logout(m_ReValue.nReturnValue, 10000);
					m_loginHandle = 0;
				}
				Login_Info_t pInfo = new Login_Info_t();
				Integer PORT=0;
				pInfo.szIp = m_serverIp.getText().toString().getBytes();
				String nPort = m_serverPort.getText().toString().trim();
				// A blank or all-space field falls back to 9000, and " 8000 " becomes 8000. Text
				// that is not a number makes parseInt throw, and nothing here catches it.
				pInfo.nPort = Integer.parseInt(nPort.isEmpty() ? "9000" : nPort);
				pInfo.szUsername = m_serverUserName.getText().toString().getBytes();
				pInfo.szPassword = m_serverPassword.getText().toString().getBytes();
				pInfo.nProtocol = 2;
				int ret = IDpsdkCore.DPSDK_Login(m_ReValue.nReturnValue, pInfo, 10000);
				if (ret == 0)
				{
					Log.d("DpsdkLogin success:", ((Integer) (ret)).toString());
					m_loginHandle = 1;
					IDpsdkCore.DPSDK_ControlVideoAlarmHost(m_ReValue.nReturnValue,"test".toString().getBytes(), 0, 0, 10000);
					IDpsdkCore.DPSDK_ControlNetAlarmHostCmd(m_ReValue.nReturnValue,"test".toString().getBytes(), 0, 0, 0, 0, 10000);
				}
			 else
			 {
				Log.d("DpsdkLogin failed:", ((Integer) (ret)).toString());
				m_loginHandle = 0;
			 }	
			   // These two calls run whether or not the login succeeded.
			   IDpsdkCore.DPSDK_ControlVideoAlarmHost(m_ReValue.nReturnValue,"test".toString().getBytes(), 0, 0, 10000);
			   IDpsdkCore.DPSDK_ControlNetAlarmHostCmd(m_ReValue.nReturnValue,"test".toString().getBytes(), 0, 0, 0, 0, 10000);
			}
		});
	}
	
    public void Logout(){
		// The flag is cleared only when logout returns 0. After a failure it stays 1, so a later
		// Logout or login click tries again.
		if (m_loginHandle != 0){
			int ret = IDpsdkCore.DPSDK_Logout(m_ReValue.nReturnValue, 10000);
			if (ret == 0){
			   Log.d("Dpsdk Logout success:", ((Integer) (ret)).toString());
			   m_loginHandle=0;
			}
			else{
			   Log.d("Dpsdk Logout fail:", ((Integer) (ret)).toString());
			 }			
		}
	}	
	
	/**
	 * Asks for the root group into dInfo, then loads the group tree with a 120-second timeout.
	 * Both return codes are only logged, so the root coding bytes are returned even when a call
	 * fails.
	 */
	public synchronized  byte[] loadDGroupInfoLayered()
	{
		Dep_Info_t dInfo = new Dep_Info_t();	
		int ret = IDpsdkCore.DPSDK_GetDGroupRootInfo(m_ReValue.nReturnValue, dInfo);
		if (ret != 0) {
    		  Log.d("DPSDK_GETDGROUPROOTINFO_EXCEPTION", ((Integer)(ret)).toString());
    		
    	  }		
		Return_Value_Info_t nGroup = new Return_Value_Info_t();
		ret = IDpsdkCore.DPSDK_LoadDGroupInfo(m_ReValue.nReturnValue, nGroup, 120000);
		  if(ret!=0)
		  {
			  Log.d("DPSDK_LOADDGROUPINFOLAYERED_EXCEPTION errorCode: ", ((Integer)(ret)).toString());
		  }		  
		  byte[] szCoding=dInfo.szCoding;
		  return szCoding;
	}
	
	public synchronized void getGroupList(byte []coding)
	{
		
		
	}
	
    public void onLogoutClick(View  view){
    	Logout();
    }

	/**
	 * Logout must run before DPSDK_Destroy, because logout passes the same SDK value that destroy
	 * then releases.
	 */
	protected void onDestroy() {
		Logout();
		IDpsdkCore.DPSDK_Destroy(m_ReValue.nReturnValue);
		super.onDestroy();
	}


	public void invoke(int nPDLLHandle, int nSeq, int nMediaType, byte[] szNodeId,
			int nParamVal, byte[] szData, int nDataLen) {
		Log.d("dpsdk", "Get real data");
	}

}
