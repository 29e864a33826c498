/*
 * Collects waybill numbers for problem parcels, lets a reason be attached to each through
 * QuestionAdapter, and saves and uploads the ones that have reasons. The working list nums starts
 * from the intent's "num" extra plus any BilltempBean rows, which are moved out of SCAN_DB.db. It
 * grows as scan broadcasts arrive through MsgReceiver. The adapter is given the handler so that
 * single items can be written to the database as they are edited, and the upload button saves
 * every item with a reason, drops it from the list and starts UploadService. The receiver, the
 * media player and the isShowBillNUM flag are set up in processLogic and released in onDestroy,
 * and leaving with a non-empty list asks for confirmation first.
 */
package com.calvilix.express.allscanacy;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.QuestionAdapter;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QuestionAcy extends BaseActivity {


    private EditText ET_scan_by_hand;
    /**
     * Working list shown by questionAdapter. The receiver, dialogs and upload all change this same
     * instance, so it must be changed in place and followed by notifyDataSetChanged.
     */
    private ArrayList<QuestionBean> nums;
    private QuestionAdapter questionAdapter;
    private Button add_atten_code, btn_refresh, btn_modifyName, btn_deleteALL;
    private ListView lv_code_atten;
    private MediaPlayer errorPlayer;
    private DbUtils scan_db;


    /**
     * 加载布局
     *
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.acy_scan_list);
        setTitle("问 题 件 扫 描");

        // The extra is cast unchecked, so a caller must put a serializable ArrayList of
        // QuestionBean under "num". A missing extra gives an empty list.
        nums = (ArrayList<QuestionBean>) getIntent().getSerializableExtra("num");

        if (nums == null) {
            nums = new ArrayList<QuestionBean>();
        }
        scan_db = DbUtils.create(this, "SCAN_DB.db");
        try {
            // Each stored BilltempBean becomes a QuestionBean tagged with the current userPhone
            // and is appended. All BilltempBean rows are then deleted so that each is taken over
            // only once. With 2 numbers in the intent and 3 rows stored, the list starts with 5
            // items. If findAll or deleteAll throws, the exception is only printed.
            List<BilltempBean> bills = scan_db.findAll(BilltempBean.class);
            if (bills != null) {
                String userPhone = ConfigManager.getString(this, "userPhone", "");
                for (int i = 0; i < bills.size(); i++) {
                    QuestionBean sb = new QuestionBean();
                    sb.setNum(bills.get(i).getBillNum());
                    sb.setUserName(userPhone);
                    nums.add(sb);
                }
                scan_db.deleteAll(BilltempBean.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 找到控件
     *
     */
    @Override
    protected void findViewById() {

        lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
        add_atten_code = (Button) findViewById(R.id.add_atten_code);
        ET_scan_by_hand = (EditText) findViewById(R.id.ET_scan_by_hand);
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setText("上传");
        btn_refresh.setVisibility(View.VISIBLE);

        Button btn_RightTwo = (Button) findViewById(R.id.btn_RightTwo);
        btn_RightTwo.setOnClickListener(this);
        btn_RightTwo.setVisibility(View.VISIBLE);
        btn_modifyName = (Button) findViewById(R.id.btn_modifyName);
        btn_deleteALL = (Button) findViewById(R.id.btn_deleteALL);
        btn_modifyName.setBackgroundColor(0xff999999);
    }


    /**
     * 设置监听器
     *
     */
    @Override
    protected void setListener() {
        btn_deleteALL.setOnClickListener(this);
        add_atten_code.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        findViewById(R.id.backIV).setOnClickListener(this);

    }

    /**
     * 逻辑处理
     *
     */
    @Override
    protected void processLogic() {
        questionAdapter = new QuestionAdapter(this, nums, handler);
        lv_code_atten.setAdapter(questionAdapter);
        // The isShowBillNUM setting stays true from here until onDestroy resets it to false.
        ConfigManager.put(context, Constant.isShowBillNUM, true);
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.scanNumReceive);
        // Registered here and unregistered only in onDestroy, so scans keep arriving while the
        // screen is paused in the background.
        registerReceiver(msgReceiver, intentFilter);
        errorPlayer = new MediaPlayer();
        errorPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The completion listener rewinds to the start so the same prepared clip can be played
        // again.
        errorPlayer.setOnCompletionListener(beepListener);
        AssetFileDescriptor file = getResources().openRawResourceFd(
                R.raw.scaned);
        try {
            errorPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            file.close();
            errorPlayer.setVolume(1.0f, 1.0f);
            errorPlayer.prepare();
        } catch (IOException ioe) {
            // If the sound cannot be loaded, the player is dropped; this is why onDestroy checks
            // it for null before releasing it.
            errorPlayer = null;
        }

    }

    // 接收扫描
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds a candidate item from the broadcast number and the current userPhone.
            // contains relies on QuestionBean's equals, so scanning an equal item a second time
            // only shows a toast and adds no duplicate.
            String num = intent.getStringExtra(Constant.SCANNUM);
            QuestionBean sb = new QuestionBean();
            sb.setNum(num);
            sb.setUserName(ConfigManager.getString(context, "userPhone", ""));

            if (!nums.contains(sb)) {
                nums.add(sb);
                questionAdapter.notifyDataSetChanged();
            } else {
                CommonUtil.showToast(context, "已经扫描过！");
            }
        }

    }

    @Override
    public void onDestroy() {
        unregisterReceiver(msgReceiver);
        if (errorPlayer != null)
            errorPlayer.release();
        ConfigManager.put(getApplicationContext(), Constant.isShowBillNUM, false);
        super.onDestroy();
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 点击事件
     *
     */
    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {

            // 删除
            case R.id.btn_deleteALL:

                // Confirming only empties the in-memory list. Items already saved through the
                // handler or by an upload stay in the database.
                new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("\t\t是否全部删除运单信息？")
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        nums.clear();
                                        questionAdapter.notifyDataSetChanged();
                                        dialog.dismiss();

                                    }
                                }).show();
                break;

            case R.id.backIV:
                // The back icon follows the same rule as the hardware back key: an empty list
                // closes at once, and any other list asks first because unsaved scans would be
                // lost.
                if (nums == null) {
                    finish();
                } else {
                    if (nums.size() != 0) {
                        showWarnForBack();
                    } else {
                        finish();
                    }
                }

                break;

            // 历史记录
            case R.id.btn_RightTwo:

                Intent i = new Intent(this, QuestionHistoryAcy.class);
                startActivity(i);

                break;

            // 上传
            case R.id.btn_refresh:

                savedataAndUpload();
                break;

        }
    }


    /**
     * 保存已填写原因的数据并上传
     */
    private void savedataAndUpload() {
        // Only items whose reason is non-null and non-empty are saved. For 3 items where 2 have
        // reasons, those 2 are written with saveOrUpdateAll and removed from the list, and the
        // third stays for editing.
        ArrayList<QuestionBean> qbs = new ArrayList<QuestionBean>();
        for (QuestionBean qb : nums) {
            if (!"".equals(qb.getReason()) && qb.getReason() != null) {
                qbs.add(qb);
            }
        }
        try {
            // If saving throws, the list is left untouched, yet the upload is still started below.
            scan_db.saveOrUpdateAll(qbs);
            nums.removeAll(qbs);
            questionAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Saving happens whether or not there is a network. The service is started only when a
        // network is present; otherwise the saved rows wait in the database.
        if (CommonUtil.hasNetwork(context)) {
            Intent ii = new Intent(this, UploadService.class);
            startService(ii);

            CommonUtil.showToast(context, "正在上传，稍后在扫描记录中查询是否上传成功！");
        } else {
            CommonUtil.showToast(this,
                    "没有网络！！数据保存到本地，稍后没2分钟会上传一次，直到上传成功！", Toast.LENGTH_LONG);
        }

    }

    private void showWarnForBack() {
        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("\t\t  扫描数据将会丢失,是否返回？")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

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
            if (nums == null || nums.size() == 0) {
                finish();
            } else {
                showWarnForBack();
            }
            // back is handled here so the warning dialog is not bypassed
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private MsgReceiver msgReceiver;
    /**
     * Passed to QuestionAdapter in processLogic. A message with what 1 must carry a QuestionBean
     * in obj, which is saved or updated at once; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    QuestionBean qb = (QuestionBean) msg.obj;
                    try {
                        // A failed save shows a toast but the item stays in the list, so the next
                        // upload tries it again if it has a reason.
                        scan_db.saveOrUpdate(qb);
                    } catch (DbException e) {
                        CommonUtil.showToast(context, "保存失败！");
                        e.printStackTrace();
                    }
                    break;

            }
            super.handleMessage(msg);
        }

    };

}
