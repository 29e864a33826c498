/*
 * Collects the bill numbers the user wants to follow and lets them attach a note to each one.
 * Numbers come from four sources: the "num" intent extra, the BilltempBean rows in SCAN_DB.db
 * (which are then deleted), the manual entry box, and scan broadcasts received while the screen is
 * open. All of them go into the nums list that the adapter shows. Row actions arrive as handler
 * messages: code 1 asks for a note and runs sendBillAttenTask, and code 2 opens BillDetailAcy for
 * that bill. The task posts the note and then always stores it in BILL_DB through saveBill, taking
 * the bill number from the shared num field.
 */
package com.calvilix.express.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.AttenAdapter;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.BilltempBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.BillFoucsParser;
import com.calvilix.express.ticket.Ticket;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ZProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttenList extends BaseActivity {

    /**
     * Backing list of the adapter. Each add in this class is followed by notifyDataSetChanged so
     * that the rows match the list.
     */
    private ArrayList<String> nums;
    private ListView lv_code_atten;
    /**
     * Bill number from the last row message. sendBillAttenTask and its saveBill call read this
     * field at the moment they run, not a copy taken when the dialog opened.
     */
    private String num;
    private AttenAdapter attenAdapter;
    private MsgReceiver msgReceiver;
    private Button btn_refresh, add_atten_code;
    private DbUtils scan_db;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 prompts for a note on the bill in msg.obj, and code 2 shows that bill's
            // details. In both cases the bill number is stored in num before it is used.
            switch (msg.what) {
                case 1:
                    num = (String) msg.obj;
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AttenList.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("请输入备注信息");
                    builder.setIcon(android.R.drawable.ic_dialog_info);
                    final EditText editText = new EditText(AttenList.this);
                    builder.setView(editText);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // A blank or whitespace-only note cancels the follow and shows
                                    // a toast. Otherwise the trimmed text is the task's only
                                    // parameter.
                                    if (editText.getText().toString().trim()
                                            .equals("")) {
                                        Toast.makeText(
                                                AttenList.this
                                                        .getApplicationContext(),
                                                "未输入关注内容,关注失败！", Toast.LENGTH_SHORT)
                                                .show();
                                        return;
                                    }
                                    new sendBillAttenTask().execute(editText
                                            .getText().toString().trim());
                                }
                            });
                    // A null listener on the negative button just closes the dialog.
                    builder.setNegativeButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                case 2:
                    num = (String) msg.obj;
                    Intent intent = new Intent(AttenList.this,
                            BillDetailAcy.class);
                    intent.putExtra("billCode", num);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private EditText ET_scan_by_hand;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.acy_atten_list);
        setTitle("关 注");
        nums = getIntent().getStringArrayListExtra("num");
        // The extra is optional. Without it the list starts empty, so later adds and the scan
        // receiver still have a list to write to.
        if (nums == null) {
            nums = new ArrayList<String>();
        }
        scan_db = DbUtils.create(this, "SCAN_DB.db");
        try {
            // Bills left in the temporary table are appended after the extra's numbers, and then
            // the table is cleared so they are loaded only once. If findAll throws, nothing is
            // added and nothing is deleted.
            List<BilltempBean> bills = scan_db
                    .findAll(BilltempBean.class);
            if (bills != null) {
                for (int i = 0; i < bills.size(); i++) {
                    nums.add(bills.get(i).getBillNum());
                }
                scan_db.deleteAll(BilltempBean.class);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViewById() {
        lv_code_atten = (ListView) findViewById(R.id.lv_code_atten);
        add_atten_code = (Button) findViewById(R.id.add_atten_code);
        ET_scan_by_hand = (EditText) findViewById(R.id.ET_scan_by_hand);
        add_atten_code.setOnClickListener(this);
        ET_scan_by_hand.setKeyListener(CommonUtil.getNumberKeyLstener());
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        // The refresh button is relabelled and shown here; its click opens Ticket.
        btn_refresh.setText("关注记录");
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                Intent i = new Intent(this, Ticket.class);
                startActivity(i);
                break;
            case R.id.add_atten_code:
                String et_scan_code = ET_scan_by_hand.getText().toString()
                        .trim();
                // Only 7 to 23 characters after trimming are accepted, so "123456" (6) is rejected
                // and "1234567" (7) is added. A number already in nums is added again; only the
                // scan receiver checks for duplicates.
                if (et_scan_code.length() < 7 || et_scan_code.length() > 23) {
                    CommonUtil.showToast(context, "请输入7-23位运单号！");
                    return;
                }
                if (!"".equals(et_scan_code)) {
                    nums.add(et_scan_code);
                    // After an add, the box is cleared and the keyboard is closed so that the next
                    // number can be typed or scanned.
                    attenAdapter.notifyDataSetChanged();
                    ET_scan_by_hand.setText("");
                    ET_scan_by_hand.requestFocus();
                    lv_code_atten.requestFocus();
                    CommonUtil.closeBoard(this);
                } else {
                    CommonUtil.showToast(this, "请输入运单号！");
                }
                break;
            // The back icon follows the same rule as the hardware back key: it asks for
            // confirmation first if any number has been collected, and otherwise just closes.
            case R.id.backIV:
                if (nums.size() != 0) {
                    showWarnForBack();
                } else {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void processLogic() {
        // The flag stays raised while this screen exists and is lowered in onDestroy. The receiver
        // for Constant.scanNumReceive is registered in the same step.
        ConfigManager.put(context, Constant.isShowBillNUM, true);// 注册关注接受
        attenAdapter = new AttenAdapter(AttenList.this, nums, handler);
        lv_code_atten.setAdapter(attenAdapter);
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.scanNumReceive);
        registerReceiver(msgReceiver, intentFilter);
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

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in processLogic and lowers the isShowBillNUM flag
        // that was raised there.
        unregisterReceiver(msgReceiver);
        ConfigManager.put(getApplicationContext(), Constant.isShowBillNUM,
                false);
        super.onDestroy();
    }

    /**
     * Asks before leaving because the collected numbers are held only in nums, and the temporary
     * table was already cleared. Confirming finishes the activity.
     */
    private void showWarnForBack() {
        new android.app.AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("\t\t  扫描数据将会丢失,是否返回？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttenList.this.finish();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (nums.size() == 0) {
                AttenList.this.finish();
            } else {
                showWarnForBack();
            }
            // consumed, so the default back handling does not close the screen behind the dialog
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds each scanned number from the Constant.SCANNUM extra only once. A number already in nums
     * only triggers the already-scanned toast.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String num = intent.getStringExtra(Constant.SCANNUM);
            if (!nums.contains(num)) {
                nums.add(num);
                attenAdapter.notifyDataSetChanged();
            } else {
                CommonUtil.showToast(context, "已经扫描过！");
            }
        }

    }

    /**
     * 发送备注信息，开始上传上传备注的运单的异步任务
     */
    class sendBillAttenTask extends AsyncTask<String, Void, Boolean> {
        private ZProgressDialog dialog;
        private Boolean isSuccess = false;
        /**
         * Kept in a field so that onPostExecute stores the same note that was posted.
         */
        String et_remark;

        @Override
        protected void onPreExecute() {
            dialog = CommonUtil.createProgressDialog(AttenList.this, "提交备注运单.....");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            et_remark = params[0];
            // Without a network nothing is posted and isSuccess stays false. onPostExecute then
            // still saves the note and shows the failure toast.
            if (NetUtil.hasNetwork(AttenList.this)) {
                RequestVo vo = new RequestVo();
                vo.requestUrl = "http://api.example:8080/app/pc_focusremind.php";
                HashMap<String, String> attenMap = new HashMap<String, String>();
                attenMap.put("action", "focus");
                attenMap.put("BILL_CODE", num);
                attenMap.put("EMPLOYEE_CODE", ConfigManager.getString(
                        AttenList.this, "userPhone", ""));
                attenMap.put("NOTE", et_remark);
                attenMap.put("INSTRUCTIONS", "");
                vo.requestDataMap = attenMap;
                vo.context = AttenList.this;
                vo.msg = "提交关注....";
                vo.jsonParser = new BillFoucsParser();
                // NOTE carries the trimmed text typed in the dialog. A null parsed reply makes
                // result null, which is handled as a failure.
                isSuccess = (Boolean) NetUtil.post(vo, 15000);
            } else {
                CommonUtil.showToast(AttenList.this, "没有网络！");
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            // All three branches save the note locally; only a true result skips the failure
            // toast.
            if (result != null) {
                // 无论上传是否成功都保存备注
                if (result == true) {
                    saveBill(et_remark, "", num);// true更新成功
                } else {
                    saveBill(et_remark, "", num);
                    CommonUtil.showToast(AttenList.this, "上传备注运单信息失败！");
                }
            } else {
                saveBill(et_remark, "", num);
                CommonUtil.showToast(AttenList.this, "上传备注运单信息失败！");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Writes the note to BILL_DB keyed by billNum. It overwrites userCode, remarks and attention
     * on an existing row, or otherwise inserts a new BillBean with update and sign set to false.
     * For example, saveBill("urgent", "", "1234567") with no matching row inserts billNum 1234567
     * with remarks "urgent". Both paths show the success toast, and a DbException shows the
     * failure toast.
     */
    private void saveBill(String remarks, String attention, String num) {
        DbUtils BILL_DB = DbUtils.create(AttenList.this, Constant.BILL_DB);
        try {
            String tableName = TableUtils.getTableName(BillBean.class);
            Cursor c = BILL_DB.execQuery(new SqlInfo("SELECT * FROM " + tableName
                    + " WHERE billNum = ?", String.valueOf(num)));
            if (c.moveToNext()) {
                String sql = "UPDATE " + tableName + " SET userCode = ?,"
                        + "remarks = ?," + "attention = ?"
                        + " WHERE billNum = ?";
                BILL_DB.execNonQuery(new SqlInfo(sql,
                        ConfigManager.getString(AttenList.this, "userPhone", ""),
                        String.valueOf(remarks), String.valueOf(attention), String.valueOf(num)));
                CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
            } else {
                BillBean bb = new BillBean();
                bb.setUserCode(ConfigManager.getString(AttenList.this, "userPhone", ""));
                bb.setBillNum(num);
                bb.setRemarks(remarks);
                bb.setAttention(attention);
                bb.setUpdate(false);// 默认为false
                bb.setSign(false);//一直为false
                BILL_DB.saveOrUpdate(bb);
                CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
            }
        } catch (DbException e) {
            CommonUtil.showToast(getApplicationContext(), "关注运单失败！");
            e.printStackTrace();
        }
    }

}
