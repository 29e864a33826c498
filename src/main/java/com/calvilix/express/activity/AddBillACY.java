/*
 * Lets the user finish entering data for a list of bill numbers passed in by the caller, then
 * uploads each completed bill and optionally follows it. A list row posts a QuestionBean (code 0)
 * or a SendBean (code 1). The handler then saves it in SCAN_DB.db, drops its number from the
 * shared billList so the row disappears, and runs UploadTaskPenalty. That task only records which
 * bean kind it got. When it completes it starts UploadService and asks whether to follow the bill;
 * a yes runs sendBillAttenTask, which posts the follow request and writes the bill to BILL_DB
 * through saveBill.
 */
package com.calvilix.express.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.AddBillAdapter;
import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.QuestionBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.SendBean;
import com.calvilix.express.parser.BillFoucsParser;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.ZProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AddBillACY extends BaseActivity {

    private DbUtils scan_db;
    /**
     * This is the same list instance the adapter shows, so removing a number here and calling
     * notifyDataSetChanged removes its row.
     */
    private ArrayList<String> billList;
    private ListView lv_addBill;
    private AddBillAdapter addBillAdapter;
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    QuestionBean qb = (QuestionBean) msg.obj;
                    try {
                        // The bean is saved before its number is removed. A DbException skips both
                        // the removal and the upload, so the row stays on screen.
                        scan_db.saveOrUpdate(qb);
                        billList.remove(billList.indexOf(qb.getNum()));
                        addBillAdapter.notifyDataSetChanged();
                        ArrayList<QuestionBean> pamars = new ArrayList<QuestionBean>();
                        pamars.add(qb);
                        new UploadTaskPenalty().execute(pamars);
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 1:
                    SendBean sb = (SendBean) msg.obj;
                    try {
                        scan_db.saveOrUpdate(sb);
                        billList.remove(billList.indexOf(sb.getNum()));
                        addBillAdapter.notifyDataSetChanged();
                        ArrayList<SendBean> pamars = new ArrayList<SendBean>();
                        pamars.add(sb);
                        new UploadTaskPenalty().execute(pamars);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.add_bill_acy);
        scan_db = DbUtils.create(this, "SCAN_DB.db");
        try {
            // Both tables are created here so that the saveOrUpdate calls in the handler have a
            // table to write to.
            scan_db.createTableIfNotExist(SendBean.class);
            scan_db.createTableIfNotExist(QuestionBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findViewById() {
        lv_addBill = (ListView) findViewById(R.id.Lv_addBill);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onClickEvent(View v) {

    }

    @Override
    protected void processLogic() {
        setTitle("补 录 运 单");
        // The caller must pass a "billList" extra. getExtras() and the cast assume the extra is
        // present and is an ArrayList of strings.
        billList = (ArrayList<String>) getIntent().getExtras().get("billList");
        addBillAdapter = new AddBillAdapter(AddBillACY.this, billList, mhandler);
        lv_addBill.setAdapter(addBillAdapter);
    }

    /**
     * Called from UploadTaskPenalty.onPostExecute, so the service is started once for each
     * finished task.
     */
    private void StartService() {
        Intent ii = new Intent(AddBillACY.this, UploadService.class);
        startService(ii);
    }

    /**
     * Works out which bean kind was entered, so that the follow dialog knows which field holds the
     * bill number. It does no network work itself. params[0] must hold at least one bean; any
     * exception, such as one from an empty list, makes the result 0.
     */
    class UploadTaskPenalty extends
            AsyncTask<ArrayList, Void, Integer> {
        private QuestionBean qb = null;
        private SendBean sb = null;

        /**
         * Stays 1 until doInBackground classifies the bean. It becomes 3 for a QuestionBean and 4
         * for anything else, which is then cast to SendBean.
         */
        Integer beanKind = 1;

        @Override
        protected Integer doInBackground(ArrayList... params) {
            try {
                Object obj = params[0].get(0);
                if (obj instanceof QuestionBean) {
                    qb = (QuestionBean) obj;
                    beanKind = 3;
                } else {
                    sb = (SendBean) obj;
                    beanKind = 4;
                }
            } catch (Exception e) {
                return 0;
            }
            return beanKind;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The service is started and the dialog is shown whatever doInBackground returned,
            // including 0.
            StartService();
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    AddBillACY.this);
            builder.setMessage("是否添加到票件关注").setPositiveButton(
                    "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            // This branches on the field beanKind, not on result. While it is still 1, the
                            // confirm button does nothing.
                            if (beanKind == 3) {
                                String num = qb.getNum();
                                new sendBillAttenTask(num).execute();
                            } else if (beanKind == 4) {
                                String num = sb.getNum();
                                new sendBillAttenTask(num).execute();
                            }
                        }
                    }).setNegativeButton("稍后",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0,
                                            int arg1) {
                            arg0.dismiss();
                        }
                    }).show();
            super.onPostExecute(result);
        }
    }

    /**
     * 发送备注信息，开始上传上传备注的运单的异步任务
     */
    class sendBillAttenTask extends AsyncTask<Void, Void, Boolean> {
        private ZProgressDialog dialog;
        private String num;
        private Boolean isSuccess = false;

        public sendBillAttenTask(String num) {
            this.num = num;
        }

        @Override
        protected void onPreExecute() {
            dialog = CommonUtil.createProgressDialog(AddBillACY.this, "提交备注运单.....");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds a focus request for this bill. EMPLOYEE_CODE is the stored "userPhone" value
            // and INSTRUCTIONS is empty. The request is posted with 15000 as the second argument,
            // and the parsed reply is cast to Boolean, so a null reply makes result null.
            RequestVo vo = new RequestVo();
            vo.requestUrl = "http://api.example:8080/app/pc_focusremind.php";
            HashMap<String, String> attenMap = new HashMap<String, String>();
            attenMap.put("action", "focus");
            attenMap.put("BILL_CODE", num);
            attenMap.put("EMPLOYEE_CODE", ConfigManager.getString(
                    AddBillACY.this, "userPhone", ""));
            // 运单号作为关注内容
            attenMap.put("NOTE", num);
            attenMap.put("INSTRUCTIONS", "");
            vo.requestDataMap = attenMap;
            vo.context = AddBillACY.this;
            vo.msg = "提交关注....";
            vo.jsonParser = new BillFoucsParser();
            isSuccess = (Boolean) NetUtil.post(vo, 15000);
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            // The bill is written to BILL_DB, with its own number as the remark, whatever the post
            // returned. A null or false reply therefore still leaves a local follow record, and
            // false also shows a failure toast.
            saveBill(num, "", num);//保存关注到DB_BILL
            if (result != null) {
                if (result == false) {
                    saveBill(num, "", num);//保存关注到DB_BILL
                    CommonUtil.showToast(AddBillACY.this, "上传备注运单信息失败！");
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Upserts one follow record keyed by billNum in BILL_DB. An existing row gets the current
     * userPhone, remarks and attention written over it; otherwise a new BillBean is saved with
     * update and sign set to false. For example, saveBill("1234567", "", "1234567") with no
     * matching row inserts billNum 1234567 with remarks 1234567 and an empty attention. Both paths
     * show the success toast, and a DbException shows the failure toast instead.
     */
    private void saveBill(String remarks, String attention, String num) {
        DbUtils BILL_DB = DbUtils.create(AddBillACY.this, Constant.BILL_DB);
        try {
            String tableName = TableUtils.getTableName(BillBean.class);
            Cursor c = BILL_DB.execQuery(new SqlInfo("SELECT * FROM " + tableName
                    + " WHERE billNum = ?", String.valueOf(num)));
            if (c.moveToNext()) {
                String sql = "UPDATE " + tableName + " SET userCode = ?,"
                        + "remarks = ?," + "attention = ?"
                        + " WHERE billNum = ?";
                BILL_DB.execNonQuery(new SqlInfo(sql,
                        ConfigManager.getString(AddBillACY.this, "userPhone", ""),
                        String.valueOf(remarks), String.valueOf(attention), String.valueOf(num)));
                CommonUtil.showToast(getApplicationContext(), "关注运单成功！");
            } else {
                BillBean bb = new BillBean();
                bb.setUserCode(ConfigManager.getString(AddBillACY.this, "userPhone", ""));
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
