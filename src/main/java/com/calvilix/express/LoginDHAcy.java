/*
 * Logs this device into a video platform through the DpsdkCore SDK and hands the resulting SDK
 * handle to the rest of the app. onCreate creates the SDK instance, whose result lands in the
 * shared m_ReValue, then starts LoginTask. The task shows a progress dialog, runs LoginDH on a
 * background thread, and on a zero result publishes the handle to MyApplication.dpsHandler and
 * loads the group tree on another thread. Any other result shows a toast and closes the activity.
 * The SDK state lives in static fields, so every instance of this activity in the process shares
 * it.
 */
package com.calvilix.express;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.dh.DpsdkCore.IDpsdkCore;
import com.dh.DpsdkCore.Login_Info_t;
import com.dh.DpsdkCore.Return_Value_Info_t;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.ZProgressDialog;

public class LoginDHAcy extends Activity {
    static IDpsdkCore dpsdkcore = new IDpsdkCore();
    /**
     * Nonzero once a login has succeeded; LoginDH checks it to log out before logging in again.
     */
    static long m_loginHandle = 0;
    static int m_nLastError = 0;
    /**
     * Filled by DPSDK_Create; its nReturnValue is the handle passed to login, logout and the later
     * SDK calls.
     */
    static Return_Value_Info_t m_ReValue = new Return_Value_Info_t();
    protected int m_pDLLHandle;
    private ZProgressDialog progress;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityf);
        int nType = 1;
        // Must run before LoginTask starts, since LoginDH reads the handle from m_ReValue. The
        // create call's return code is kept in m_nLastError but is not checked here.
        m_nLastError = IDpsdkCore.DPSDK_Create(nType, m_ReValue);
        new LoginTask().execute();
    }
    //登陆平台
    public int LoginDH() {
        // Drops a previous session first; the logout uses the same 10000 timeout as the login
        // below.
        if (m_loginHandle != 0) {
            IDpsdkCore.DPSDK_Logout(m_ReValue.nReturnValue, 10000);
            m_loginHandle = 0;
        }

        Login_Info_t loginInfo = new Login_Info_t();
        Integer nHandle = 0;
        // 需要登陆的IP，端口，用户名，密码，设置到结构体里面
        loginInfo.nPort = Constant.port;
        loginInfo.szIp = "203.0.113.20".getBytes();
        loginInfo.szUsername = "admin".getBytes();
        loginInfo.szPassword = "YOUR_PASSWORD".getBytes();
        loginInfo.nProtocol = 2;
        // 调用大华sdk登陆，传入datahandle ,结构体，设置outTime
        int nRet = IDpsdkCore.DPSDK_Login(m_ReValue.nReturnValue, loginInfo,
                10000);
        // Raw SDK code: 0 means success, and onPostExecute turns any other value into a message
        // through CommonUtil.getWarnPrompt.
        return nRet;
    }
    public void dismissDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progress == null || !progress.isShowing()) {

        } else {
            progress.dismiss();
        }
    }

    public void showDialog(String msg) {
        if (progress == null) {
            progress = CommonUtil.createProgressDialog(this, msg);
            progress.setCanceledOnTouchOutside(false);
        }
        // A dialog that is already showing keeps its old text. Otherwise a fresh one is built with
        // msg and shown, so on the first call the dialog from the null branch is replaced before
        // it is displayed.
        if (!progress.isShowing()) {
            progress = CommonUtil.createProgressDialog(this, msg);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
    }

    class LoginTask extends AsyncTask<Void, Void, Integer> {
        private int result = 0;

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread because the login call can block for up to its 10000
            // timeout.
            result = LoginDH();
            return result;
        }

        @Override
        protected void onPreExecute() {//准备登陆的时候弹出提示框
            showDialog("正在登陆平台！");
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Integer result) {
            dismissDialog();
            if (result == 0) {
                // The handle is published before the group load below, which reads it back from
                // MyApplication.
                MyApplication.dpsHandler= m_ReValue.nReturnValue;
                IDpsdkCore.DPSDK_SetCompressType(m_ReValue.nReturnValue,1);
                m_loginHandle=1;
                // onPostExecute runs on the main thread and this load can block for up to 25000,
                // so it gets its own thread. Success or failure is only logged.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Return_Value_Info_t ret_value= new Return_Value_Info_t();
                            int nRet= IDpsdkCore.DPSDK_LoadDGroupInfo(MyApplication.dpsHandler,
                                    ret_value, 25000);
                            if(nRet==0){
                                LogUtil.e("加载组织结构成功！");

                            }else{
                                LogUtil.e("加载组织结构失败！"+nRet);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                CommonUtil.showToast(LoginDHAcy.this.getApplicationContext(), "登陆大华失败！"
                        + CommonUtil.getWarnPrompt(result) + " 您可以退回桌面，重进软件！", Toast.LENGTH_LONG);
                m_loginHandle = 0;
                // On failure this activity ends, and the toast tells the user to return to the
                // launcher and restart.
                finish();
            }
            super.onPostExecute(result);
        }

    }
}
