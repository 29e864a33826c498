/*
 * Shows the sender addresses stored in the local SCAN_DB.db database as a list and hands the one
 * the user picks back to the calling screen. The table is read again on every resume. The list
 * adapter receives the handler, and a code 1 message on that handler returns the chosen
 * AddAddressBean as the result.
 */
package com.calvilix.express.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.AddAddressAdapter;
import com.calvilix.express.bean.AddAddressBean;

import java.util.List;

public class AddAddressActivity extends BaseActivity {

    private ListView addlist;
    private List<AddAddressBean> list;
    private DbUtils scanDb;
    /**
     * On message code 1, the AddAddressBean in msg.obj is put under the extra key "address" and
     * returned with result code 489, and then the screen closes. Other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    AddAddressBean addressBean = (AddAddressBean) msg.obj;
                    intent.putExtra("address", addressBean);
                    setResult(489, intent);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_add_address);
        setTitle("选择寄件人地址");
        scanDb = DbUtils.create(this, "SCAN_DB.db");
    }

    @Override
    protected void onResume() {
        try {
            // If the query throws, list keeps whatever it held before. A new adapter is set only
            // when the result is non-empty, so an empty table leaves the list view as it was.
            list = scanDb.findAll(AddAddressBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            addlist.setAdapter(new AddAddressAdapter(AddAddressActivity.this,
                    list, handler));
        }
        super.onResume();
    }

    @Override
    protected void findViewById() {
        addlist = (ListView) findViewById(R.id.lv_add_address);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onClickEvent(View view) {
    }

}
