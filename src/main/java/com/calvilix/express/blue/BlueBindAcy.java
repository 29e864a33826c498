/*
 * Screen that binds one Bluetooth scanning gun to this device and can release it again.
 * processLogic reads the saved MAC under the key "mac"; if there is none and Bluetooth exists, it
 * turns Bluetooth on and opens DeviceListActivity. The address the user picks there is saved
 * before BluebindService starts. Binding then finishes through either a device-name message from
 * BluetoothChatService on the handler or a BIND_SUCCESS_RECEIVE broadcast to MsgReceiver; both
 * lead to bindGun, which saves MAC and name and closes the screen. unBindGun clears the MAC and
 * shuts down the link, UploadService and the adapter, and two AsyncTasks post bind or unbind
 * requests to a server.
 */
package com.calvilix.express.blue;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.BindGunParser;
import com.calvilix.express.service.BluebindService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;
import com.calvilix.express.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class BlueBindAcy extends BaseActivity {
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * These codes must match what BluetoothChatService posts to the handler.
     */
    public static final int MESSAGE_STATE_CHANGE = 10;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * Request codes matched in onActivityResult; they travel a separate path from the handler's
     * message codes, so sharing the value 2 with MESSAGE_READ causes no clash.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Error code handled by the same handler, next to the codes above.
     */
    public static final int MESSAGE_READ_ERROR = 8;
    /**
     * Read only by onKeyDown: when empty, Back closes the screen at once; otherwise a confirm
     * dialog is shown.
     */
    private ArrayList<String> nums = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Receives the codes above from the BluetoothChatService built in setupChat. Because it is
     * created as a field initialiser, it runs on the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only STATE_CONNECTING shows the dialog; other states are ignored. The early
                // return keeps super.handleMessage from running twice.
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        case BlueLink.STATE_CONNECTING:// 正在连接
                            showDialog("正在连接蓝牙设备..");
                            break;
                    }
                    super.handleMessage(msg);
                    return;
                // A read error only closes the progress dialog and logs; the link is neither
                // retried nor closed here.
                case MESSAGE_READ_ERROR:
                    dismissDialog();
                    LogUtil.e("读取数据错误");
                    break;
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    break;
                // A device-name message means the link is up. The name is kept first because
                // bindGun stores mConnectedDeviceName along with bindMac and then closes the
                // screen.
                case MESSAGE_DEVICE_NAME:
                    dismissDialog();
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(getApplicationContext(),
                            "设备绑定成功！" + mConnectedDeviceName, Toast.LENGTH_SHORT)
                            .show();
                    bindGun();
                    break;
                case MESSAGE_TOAST:
                    dismissDialog();
                    Toast.makeText(getApplicationContext(),
                            msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView tv_DeviceName;
    private TextView tv_DeviceMac;
    private TextView tv_Tishi;
    /**
     * Registered in processLogic only when an adapter exists, and stays null otherwise.
     */
    private MsgReceiver msgReceiver;
    private boolean linked;
    private Set<BluetoothDevice> pairedDevices;
    private String bindMac;// 绑定设备的mac地址

    /**
     * Saves bindMac under "mac" and the device name under Constant.BindDeviceName, refreshes the
     * views and finishes. Both fields must be set before the call.
     */
    private void bindGun() {
        ConfigManager.put(getApplicationContext(), "mac", bindMac);// 绑定
        ConfigManager.put(getApplicationContext(), Constant.BindDeviceName,
                mConnectedDeviceName);// 绑定设备名称
        // initDeviceView reads the name back from ConfigManager, so the puts above must come
        // first, or the old name would show.
        initDeviceView();
        finish();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.acy_bind_mac);
        setTitle("把 枪 绑 定");
    }

    @Override
    protected void findViewById() {
        tv_DeviceName = (TextView) findViewById(R.id.tv_DeviceName);
        tv_DeviceMac = (TextView) findViewById(R.id.tv_DeviceMac);
        tv_Tishi = (TextView) findViewById(R.id.tv_Tishi);
        Button btn_JieBingMac = (Button) findViewById(R.id.btn_JieBingMac);
        btn_JieBingMac.setOnClickListener(this);
        Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);
        // The title-bar refresh button is reused as a "设备" button that opens the device picker;
        // see onClickEvent.
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setText("设备");

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        // An empty string, the default when nothing was saved, means no gun is bound.
        bindMac = ConfigManager.getString(getApplicationContext(),
                "mac", "");
        initDeviceView();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The picker opens only when nothing is bound. If Bluetooth is off, enable() is
        // asynchronous, so the 600 ms sleep gives the adapter time to start before
        // DeviceListActivity lists devices.
        if ("".equals(bindMac) && mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.enable();
                SystemClock.sleep(600);
            }
            Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

        }
        // Without an adapter the screen closes before the receiver is registered, leaving
        // pairedDevices and msgReceiver null.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        } else {
            pairedDevices = mBluetoothAdapter.getBondedDevices();
            msgReceiver = new MsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constant.BIND_SUCCESS_RECEIVE);
            this.registerReceiver(msgReceiver, intentFilter);
        }


    }

    /**
     * 按绑定状态刷新界面
     */
    private void initDeviceView() {

        // Shows the rl_showDeviceInfo block only when bindMac is non-empty. The MAC comes from the
        // field and the name from the saved Constant.BindDeviceName value.
        if ("".equals(bindMac)) {
            showDeviceBinded(View.GONE);
            tv_Tishi.setText("未绑定把枪");
        } else {
            tv_DeviceMac.setText(bindMac);

            tv_DeviceName.setText(ConfigManager.getString(
                    getApplicationContext(), Constant.BindDeviceName, ""));

            tv_Tishi.setText("已绑定把枪");

            showDeviceBinded(View.VISIBLE);

        }
    }

    private void showDeviceBinded(int show) {
        this.findViewById(R.id.rl_showDeviceInfo).setVisibility(show);
    }

    /**
     * Always closes the progress dialog, but binds only while MyApplication.linked is true, taking
     * the name and MAC from the DeviceName and bindedMac extras. If the flag is false, the screen
     * stays open and keeps the MAC saved in onActivityResult.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissDialog();
            if (MyApplication.linked) {
                mConnectedDeviceName = intent.getStringExtra("DeviceName");
                bindMac = intent.getStringExtra("bindedMac");
                bindGun();
            }

        }

    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The chat service is restarted only when getState() returns STATE_NONE.
        if (mChatService != null) {
            if (mChatService.getState() == BlueLink.STATE_NONE) {
                mChatService.start();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // not registered when the device has no Bluetooth and the screen closed at once
        if (msgReceiver != null)
            unregisterReceiver(msgReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        } else {
            if (mChatService == null)
                setupChat();
        }
    }

    private StringBuffer mOutStringBuffer;

    /**
     * Called from onStart when Bluetooth is already on, or from onActivityResult after the user
     * enables it. Each call builds a new service wired to handler.
     */
    private void setupChat() {
        mChatService = new BluetoothChatService(this, handler);
        mOutStringBuffer = new StringBuffer("");
    }

    /**
     * Null until setupChat runs; onResume and unBindGun check it before use.
     */
    private BluetoothChatService mChatService = null;

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_JieBingMac:// 解绑
                unBindGun();
                break;
            case R.id.btn_refresh:
                // With Bluetooth off, this tap only starts enabling it and shows a wait message; a
                // second tap is needed to open the picker.
                if (!mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.enable();
                    CommonUtil.showToast(context, "蓝牙加载数据中，请等待2分钟再进行链接~");
                } else {
                    Intent serverIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                }
                break;
        }
    }

    /**
     * Clears only the local binding: it empties "mac" and bindMac, refreshes the view, stops the
     * chat service and UploadService, then switches Bluetooth off. The stored device name is kept
     * but hidden, because the view depends on bindMac.
     */
    private void unBindGun() {
        ConfigManager.put(getApplicationContext(), "mac", ""); // 解绑
        bindMac = "";
        initDeviceView();

        if (mChatService != null)
            mChatService.stop();

        Intent ii = new Intent(BlueBindAcy.this, UploadService.class);
        stopService(ii);
        mBluetoothAdapter.disable();
        CommonUtil.showToast(context, "解绑成功！");
    }


    /**
     * Cancel only dismisses the dialog; OK finishes the activity, then dismisses.
     */
    private void showWarnForBack() {
        new AlertDialog.Builder(BlueBindAcy.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("\t\t  扫描数据将会丢失,是否返回？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (nums != null && nums.size() == 0) {
                finish();
            } else
                showWarnForBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:

                if (resultCode == Activity.RESULT_OK) {
                    // The picked address is written under "mac" and kept in bindMac before
                    // BluebindService starts, so a device-name message stores it; the broadcast
                    // sets bindMac again. The dialog stays open until one of them dismisses it.
                    String address = data.getExtras().getString(
                            DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    showDialog("绑定把枪");
                    ConfigManager.put(getApplicationContext(), "mac",
                            address);
                    bindMac = address;

                    Intent ii = new Intent(this, BluebindService.class);
                    startService(ii);
                }
                break;
            // If the user refuses to enable Bluetooth, the screen closes; if they accept, the chat
            // service is built here.
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    setupChat();
                } else {
                    finish();
                }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Set by the handler or MsgReceiver just before bindGun saves it.
     */
    String mConnectedDeviceName;


    /**
     * Posts an unbind request for bindMac with the saved user id, a fixed dbcode and the customer
     * code. The reply is parsed by BindGunParser under a 15000 ms timeout. A reply of 1 becomes
     * the result; any other value makes the result null but stays in the field reply.
     */
    class uploadUNMac extends AsyncTask<Void, Void, Integer> {
        private Integer reply;

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                // With no network, nothing is sent, so reply stays null and onPostExecute shows
                // the failure toast.
                if (NetUtil.hasNetwork(context)) {

                    RequestVo reqVo = new RequestVo();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", ConfigManager.getString(context, Constant.MYUID, ""));
                    map.put("dbcode", "bms");
                    map.put("customerCode", Constant.customer_code);
                    map.put("gunMac", bindMac);//mac地址

                    reqVo.context = context;
                    reqVo.requestUrl = "http://203.0.113.10/usercenter/djt/gunBind/unbindGun";
                    reqVo.jsonParser = new BindGunParser();
                    reqVo.requestDataMap = map;

                    reply = (Integer) NetUtil.post(reqVo, 15000);
                    // If NetUtil.post returns null, unboxing here throws. The catch turns that
                    // into a null result, and the field reply stays null.
                    if (reply == 1) {// 成功返回
                        // Example: a parsed reply of 0 returns null here but leaves reply at 0, so
                        // onPostExecute still calls unBindGun.
                        return reply;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up for the whole request and is closed in onPostExecute.
            showDialog("解绑把抢……");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissDialog();
            // Tests the field reply, which is null after no network, an exception, or no parsed
            // reply.
            if (reply == null)
                CommonUtil.showToast(context, "解绑失败！");
            else
                unBindGun();

            super.onPostExecute(result);
        }

    }

    /**
     * Same request shape as uploadUNMac's unbind call, sent to the bindGun endpoint.
     */
    class uploadMac extends AsyncTask<Void, Void, Integer> {
        /**
         * Holds the raw parsed reply. onPostExecute reads this field rather than the returned
         * result.
         */
        private Integer reply;

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                if (NetUtil.hasNetwork(context)) {

                    RequestVo reqVo = new RequestVo();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", ConfigManager.getString(context, Constant.MYUID, ""));
                    map.put("dbcode", "bms");
                    map.put("customerCode", Constant.customer_code);
                    map.put("gunMac", bindMac);//mac地址

                    reqVo.context = context;
                    reqVo.requestUrl = "http://203.0.113.10/usercenter/djt/gunBind/bindGun";
                    reqVo.jsonParser = new BindGunParser();
                    reqVo.requestDataMap = map;

                    // As in the unbind task, a null from post throws on unboxing in the
                    // comparison, and the empty catch turns that into a null result.
                    reply = (Integer) NetUtil.post(reqVo, 15000);
                    if (reply == 1) {// 成功返回
                        return reply;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog opens before the request and is closed in onPostExecute.
            showDialog("绑定把抢……");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            dismissDialog();
            // Any non-null reply, 1 or not, saves the binding through bindGun and finishes. A null
            // reply (no network, an exception, or nothing parsed) runs unBindGun instead, which
            // also turns Bluetooth off.
            if (reply != null)
                bindGun();
            else
                unBindGun();

            super.onPostExecute(result);
        }

    }
}
