/*
 * Lets the user pick contacts and returns the picks to the caller. processLogic reads the
 * NewFriend rows owned by the stored phone and keeps those whose presence field is "1".
 * showContrack then pre-checks any friend the caller passed in under the constact extra. Row taps
 * toggle a checkbox and add the friend to, or remove it from, back; 确定 returns back under the same
 * key with RESULT_OK. loadCon is a second source: it posts phone and token to a server and, on
 * success, reloads the list from a separate address-list database.
 */
package com.calvilix.express.activity_task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.adapter.ContactAdapter;
import com.calvilix.express.bean.ContactInfo;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.AddressParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录
 */
public class ContractActivity extends BaseActivity {

  private ListView list;
  /**
   * Placeholder view behind the list; showContrack can only hide it and never makes it visible
   * again.
   */
  private View empty;
  /**
   * Relabelled 确定 here, this button confirms the selection rather than refreshing.
   */
  private Button btn_refresh;

  private DbUtils db;
  /**
   * Friends currently checked, and what the caller receives. showContrack adds the pre-checked
   * ones and row taps add or remove entries; removal depends on NewFriend equality.
   */
  private List<NewFriend> back = new ArrayList<NewFriend>();

  private List<NewFriend> friends;

  /**
   * Rows actually displayed; the item click handler indexes this list by adapter position, so the
   * two must stay in the same order.
   */
  private List<NewFriend> contactInfolist;

  @Override
  protected void loadViewLayout() {
    // listView view 预先定义的
    setContentView(R.layout.activity_contact_view);
  }

  @Override
  protected void findViewById() {
    list = (ListView) this.findViewById(R.id.list);
    empty = this.findViewById(R.id.empty);
    btn_refresh = (Button) this.findViewById(R.id.btn_refresh);
    btn_refresh.setText("确定");
    btn_refresh.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pairs with the call in onPause so the analytics library can track this page's session.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void setListener() {
    btn_refresh.setOnClickListener(this);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        // Expects the adapter row root to be a LinearLayout whose first child contains the
        // checkbox with id check; any other row layout fails this cast.
        LinearLayout ll = (LinearLayout) view;
        View ll_view = ll.getChildAt(0);
        CheckBox cb = (CheckBox) ll_view.findViewById(R.id.check);
        // The checkbox and back stay in step, so tapping a row that was pre-checked removes the
        // entry that showContrack added.
        if (cb.isChecked()) {
          cb.setChecked(false);
          back.remove(contactInfolist.get(position));
        } else {
          back.add(contactInfolist.get(position));
          cb.setChecked(true);
        }
      }
    });
  }

  @Override
  protected void onClickEvent(View view) {
    switch (view.getId()) {
      case R.id.btn_refresh:
        Intent intent = new Intent();
        // back is an ArrayList and therefore Serializable; the caller reads it under the same
        // constact key it passes in.
        intent.putExtra("constact", (Serializable) back);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
        break;
    }
  }

  @Override
  protected void processLogic() {
    this.setTitle("选择联系人");
    DbUtils friend_db = DbUtils.create(getApplicationContext(),
        Constant.FRIEND_DB);
    String myPhone = ConfigManager.getString(this.getApplicationContext(),
        "userPhone", "");
    try {
      friends = friend_db.findAll(Selector.from(NewFriend.class).where(
          "myName", "=", myPhone));
      // Created here so a null result from findAll still leaves an empty list for showContrack.
      contactInfolist = new ArrayList<NewFriend>();
      if (friends != null) {
        for (int i = 0; i < friends.size(); i++) {
          // Putting the literal first also skips friends whose presence field is null.
          if ("1".equals(friends.get(i).getPRENSENCE())) {
            contactInfolist.add(friends.get(i));
          }
        }
      }
    } catch (DbException e) {
      e.printStackTrace();
    }
    // 遍历查看联系人
    showContrack();
  }

  /**
   * Posts USER_PHONE and TOKEN (the latter read from the tokey setting) with a 15000 timeout; the
   * Boolean from AddressParser says whether the fetch worked.
   */
  class loadCon extends AsyncTask<RequestVo, Void, Boolean> {

    @Override
    protected Boolean doInBackground(RequestVo... params) {
      RequestVo reqVo = new RequestVo();
      String phone = ConfigManager.getString(ContractActivity.this,
          "userPhone", "");
      String token = ConfigManager.getString(ContractActivity.this,
          "tokey", "");
      HashMap<String, String> map = new HashMap<String, String>();
      map.put("USER_PHONE", phone);
      map.put("TOKEN", token);
      reqVo.context = ContractActivity.this.context;
      reqVo.requestUrl = "http://appone.express-app.example:8080/express/index.php/user/address";
      reqVo.jsonParser = new AddressParser(ContractActivity.this);
      reqVo.requestDataMap = map;
      // b stays null when there is no network or the post throws, and onPostExecute treats null
      // the same as false.
      Boolean b = null;
      if (NetUtil.hasNetwork(ContractActivity.this.context)) {
        try {
          b = (Boolean) NetUtil.post(reqVo, 15000);
        } catch (Exception e) {
        }
      }
      return b;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (result != null && result) {
        // On success the list is reloaded from ADDRESS_LIST.db, not from the friend database used
        // in processLogic.
        db = DbUtils.create(ContractActivity.this.getApplicationContext(),
            "ADDRESS_LIST.db");
        try {
          contactInfolist = db.findAll(Selector.from(ContactInfo.class));
        } catch (DbException e) {
          LogUtils.e(e.getMessage(), e);
        }
        // Falls back to an empty list so the adapter still receives a list after a failed query.
        if (contactInfolist == null) {
          contactInfolist = new ArrayList<NewFriend>();
        }
        // 遍历查看联系人
        showContrack();
        CommonUtil.showToast(ContractActivity.this, "更新成功");
      } else {
        CommonUtil.showToast(ContractActivity.this, "获取联系人失败");
      }
      super.onPostExecute(result);
    }

  }

  /**
   * 遍历联系人
   */
  private void showContrack() {
    if (!contactInfolist.isEmpty()) {
      empty.setVisibility(View.INVISIBLE);
    }
    @SuppressWarnings("unchecked")
    List<NewFriend> chosenContacts = (List<NewFriend>) this.getIntent()
        .getSerializableExtra("constact");
    // For each contact passed in, the first displayed friend with the same user_code is flagged
    // and added to back; break stops at that first match. Example: passed codes A and C over a
    // list A, B, C gives back = [A, C].
    if (chosenContacts != null) {
      for (int i = 0; i < chosenContacts.size(); i++) {
        for (int j = 0; j < contactInfolist.size(); j++) {
          NewFriend contactInfo = contactInfolist.get(j);
          if (chosenContacts.get(i).getUser_code().equals(contactInfo.getUser_code())) {
            contactInfo.isChecked = true;
            back.add(contactInfo);
            break;
          }
        }
      }
    }
    // This cast holds for the lists built in processLogic and in the null fallback, both of which
    // are ArrayLists.
    ContactAdapter adapter = new ContactAdapter(this, (ArrayList<NewFriend>) contactInfolist);
    list.setAdapter(adapter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

}
