/*
 * Lists the current user's saved QuestionBean records from SCAN_DB.db and offers manual upload and
 * deletion. getData queries the rows whose userName matches the stored userPhone and rebuilds the
 * adapter. It runs once in processLogic and again whenever an "uploaded.finish" broadcast arrives
 * while the screen is in the foreground. The upload button starts UploadService, and the delete
 * button removes only rows whose upload column equals "1" before closing the screen.
 */
package com.calvilix.express.allscanacy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.QuestionHisAdapter;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class QuestionHistoryAcy extends BaseActivity {
    private ListView lv_code_atten;
    private List<QuestionBean> qbs;
    private DbUtils db;

    /**
     * 加载布局
     *
     */
    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.acy_scan_list_his);
        setTitle("问 题 件 扫 描 记 录");
        db = DbUtils.create(this, "SCAN_DB.db");
    }

    /**
     * 找到控件
     *
     */
    @Override
    protected void findViewById() {
        lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
        Button btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setText("删除记录");
        // Starts the service without checking for a network. The list refreshes only if an
        // "uploaded.finish" broadcast comes back.
        findViewById(R.id.btn_upload).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(context, UploadService.class);
                        startService(i);
                    }
                });

    }

    /**
     * 设置监听器
     *
     */
    @Override
    protected void setListener() {

    }

    private MsgReceiver msgReceiver;

    @Override
    protected void onResume() {
        // A new receiver is created and registered on every resume and unregistered in onPause, so
        // refreshes happen only while the screen is visible.
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uploaded.finish");
        registerReceiver(msgReceiver, intentFilter);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(msgReceiver);
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 点击事件
     *
     */
    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {

            case R.id.btn_refresh:
            List<QuestionBean> deleteSbs;
            try {
                // Rows whose upload column is not "1" are kept. The filter ignores userName, so
                // matching rows of every user are removed. The screen closes on success, and a
                // DbException is only printed.
                deleteSbs = db.findAll(Selector.from(
                        QuestionBean.class).where("upload", "=", "1"));
                db.deleteAll(deleteSbs);
                CommonUtil.showToast(this, "删除成功！");
                finish();
            } catch (DbException e) {
                e.printStackTrace();
            }
            break;

        }
    }

    @Override
    protected void processLogic() {
        getData();
    }

    private void getData() {
        try {
            // If this query throws, qbs keeps whatever list an earlier call loaded.
            qbs = db.findAll(Selector.from(
                            QuestionBean.class)
                            .where("userName", "=",
                                    ConfigManager.getString(context, "userPhone", "")
                            )
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (qbs == null) {
            return;
        }
        // Walks from the end so that removing a null does not shift the entries still to be
        // visited.
        for (int i = qbs.size() - 1; i > 0; i--) {
            if (qbs.get(i) == null) {
                qbs.remove(i);
            }
        }
        // When nothing remains, any previously set adapter stays on screen.
        if (qbs.size() > 0) {
            lv_code_atten.setVisibility(View.VISIBLE);
            lv_code_atten.setAdapter(new QuestionHisAdapter(this, qbs));
            findViewById(R.id.dayCountWarn).setVisibility(View.GONE);
        }
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getData();
        }

    }

}
