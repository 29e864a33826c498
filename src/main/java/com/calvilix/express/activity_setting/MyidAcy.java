/*
 * Account settings screen that lets the user change the login password and register a superior's
 * phone number, either typed or picked from the device contacts. Text watchers keep three flags,
 * pwd, pwd_again and lingdao_num, in step with the fields. changePwd and changeLdNum send a
 * request only when their flags are true. A successful password change stores the returned token,
 * clears the saved login state and closes the screen with result code 100. The loadCon task posts
 * to the server and then reloads ContactInfo rows from ADDRESS_LIST.db.
 */
package com.calvilix.express.activity_setting;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.MyApplication;
import com.calvilix.express.R;
import com.calvilix.express.bean.ContactInfo;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.changePhoneParser;
import com.calvilix.express.parser.changePwdParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 * 
 */
public class MyidAcy extends BaseActivity{
	private Button btn_change_pwd;
	private Button btn_select_contancts_set;
	private Button change_ld_num;
	private LinearLayout warn_pwd;
	private LinearLayout warn_pwd_again;
	private LinearLayout warn_lingdao;
	private EditText ET_set_lingdao_num;
	private EditText ET_set_pwd;
	private EditText ET_set_pwd_again;
	private View empty;
	private List<ContactInfo> contactInfolist;
	/**
	 * These initial true values are overwritten with false in setListener before any watcher is
	 * attached.
	 */
	private boolean pwd = true;
	private boolean pwd_again = true;
	/**
	 * True only while the number field matches the phone pattern checked in its watcher.
	 */
	private boolean lingdao_num;
	private Button backIV;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_setting_my_zhanghao);
		setTitle("我 的 帐 号");
	}

	@Override
	protected void findViewById() {
		btn_change_pwd = (Button) findViewById(R.id.btn_change_pwd);
		btn_select_contancts_set = (Button) findViewById(R.id.btn_select_contancts_set);
		change_ld_num = (Button) findViewById(R.id.change_ld_num);
		warn_pwd = (LinearLayout) findViewById(R.id.warn_pwd);
		warn_pwd_again = (LinearLayout) findViewById(R.id.warn_pwd_again);
		warn_lingdao = (LinearLayout) findViewById(R.id.warn_lingdao);
		ET_set_lingdao_num = (EditText) findViewById(R.id.ET_set_lingdao_num);
		ET_set_pwd = (EditText) findViewById(R.id.ET_set_pwd);
		ET_set_pwd_again = (EditText) findViewById(R.id.ET_set_pwd_again);
		backIV = (Button) findViewById(R.id.backIV);
	}

	@Override
	protected void setListener() {
		btn_change_pwd.setOnClickListener(this);
		btn_select_contancts_set.setOnClickListener(this);
		change_ld_num.setOnClickListener(this);
		backIV.setOnClickListener(this);

		/*
		 * 修改密码功能
		 */
		pwd = false;
		// pwd was just set to false, so the change button sends nothing until the field has been
		// edited to a valid value.
		ET_set_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String password = ET_set_pwd.getText().toString().trim();
				// Accepts 6 to 16 ASCII letters or digits after trimming: "abc123" passes, "abc12"
				// is too short, and "abc 1234" fails on the inner space.
				if (!Pattern.matches("^[a-zA-Z0-9]{6,16}$", password)) {
					warn_pwd.setVisibility(View.VISIBLE);
					pwd = false;
				} else {
					warn_pwd.setVisibility(View.GONE);
					pwd = true;
				}
				// The confirmation is checked again against the new text.
				pwd_again = password.equals(ET_set_pwd_again.getText().toString().trim());
				// The warning is only toggled while the confirmation has text, so editing the
				// first field alone shows no mismatch warning, though pwd_again is still
				// recomputed.
				if (ET_set_pwd_again.length() > 0) {
					warn_pwd_again.setVisibility(pwd_again ? View.GONE : View.VISIBLE);
				}
			}
		});
		// Reset so that a fresh screen cannot submit before the confirmation field has been
		// edited.
		pwd_again = false;
		ET_set_pwd_again.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Both fields are trimmed before comparing, so leading or trailing spaces in
				// either one do not count as a mismatch.
				if (!ET_set_pwd.getText().toString().trim()
						.equals(ET_set_pwd_again.getText().toString().trim())) {
					warn_pwd_again.setVisibility(View.VISIBLE);
					pwd_again = false;
				} else {
					warn_pwd_again.setVisibility(View.GONE);
					pwd_again = true;
				}
			}
		});

		/*
		 * 改上级领导号码
		 */
		lingdao_num = false;
		ET_set_lingdao_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = ET_set_lingdao_num.getText().toString().trim();
				// The pattern needs exactly 11 characters beginning with 1, such as 13812345678; a
				// 10-digit entry like 1381234567 fails and keeps the warning visible.
				if (!Pattern.matches("^[1][3|4|5|8][0-9]\\d{8}$", phone)) {
					warn_lingdao.setVisibility(View.VISIBLE);
					lingdao_num = false;
				} else {
					warn_lingdao.setVisibility(View.GONE);
					lingdao_num = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		});
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_change_pwd:
			changePwd();
			break;
		case R.id.btn_select_contancts_set:
			// The picked contact comes back in onActivityResult under request code 55.
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 55);

			break;
		case R.id.change_ld_num:
			changeLdNum();
			break;
		case R.id.backIV:
			finish();
			break;
		}
	}

	private void changeLdNum() {
		// When the number is invalid, the click is ignored without any message.
		if (lingdao_num) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = Constant.ADD_SUPER_PHONE_URL;
			HashMap<String, String> changePhoneMap = new HashMap<>();
			// The request carries the stored userPhone and tokey values plus the trimmed number
			// from the field; stored values default to empty strings.
			String phone = ConfigManager.getString(this, "userPhone", "");
			String token = ConfigManager.getString(this, "tokey", "");
			ConfigManager.getString(this, "userName", "");
			changePhoneMap.put("USER_PHONE", phone);
			changePhoneMap.put("USER_SUPERIOR_PHONE", ET_set_lingdao_num.getText().toString().trim());
			changePhoneMap.put("TOKEN", token);
			vo.requestDataMap = changePhoneMap;
			vo.context = this;
			vo.msg = "提交上级号码....";
			vo.jsonParser = new changePhoneParser();
			super.getDataFromServer(vo, ChangeSuperPhoneCallBack);
		}
	}

	private void changePwd() {
		// Both the pattern check and the confirmation match must hold; otherwise the click is
		// ignored.
		if (pwd && pwd_again) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = Constant.CHANGE_PWD_URL;
			HashMap<String, String> changePwdMap = new HashMap<>();
			ConfigManager.getString(this, "tokey", "");
			// The employee code sent is the stored userName, and the password is the trimmed text
			// of the first field.
			String employee_code = ConfigManager.getString(this, "userName", "");
			changePwdMap.put("EMPLOYEE_CODE", employee_code);
			changePwdMap.put("USER_PASSWORD", ET_set_pwd.getText().toString().trim());
			vo.requestDataMap = changePwdMap;
			vo.context = this;
			vo.msg = "修改用户密码....";
			vo.jsonParser = new changePwdParser();
			super.getDataFromServer(vo, ChangePwdCallBack);

		}
	}

	private DataCallback ChangeSuperPhoneCallBack = new DataCallback<String>() {

		@Override
		public void processData(String response, boolean isSuccess) {
			// Both callbacks parse the body as JSON and treat the request as successful only when
			// its status field is the string "true"; a JSONException is only printed, so the user
			// sees no message.
			if (!"".equals(response) && response != null) {
				try {
					JSONObject json = new JSONObject(response);
					if ("true".equals(json.getString("status"))) {
						CommonUtil.showToast(MyidAcy.this, "修改领导号码成功！");
					} else {
						CommonUtil.showToast(MyidAcy.this, "修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CommonUtil.showToast(MyidAcy.this, "服务器返回数据错误！");
			}
		}
	};
	private DataCallback<String> ChangePwdCallBack = new DataCallback<String>() {
		@Override
		public void processData(String response, boolean isSuccess) {
			if (!"".equals(response) && response != null) {
				try {
					JSONObject json = new JSONObject(response);
					if ("true".equals(json.getString("status"))) {
						CommonUtil.showToast(MyidAcy.this, "修改成功！");
						// If TOKEN is absent, getString throws here after the success toast, and
						// the stored login state is left as it was.
						ConfigManager.put(MyidAcy.this, "tokey", json.getString("TOKEN"));
						// Marks the password as changed, clears isLogin, userName and password,
						// and returns result code 100 to the caller before closing.
						MyApplication.CHANGEPWD=true;
						ConfigManager.put(MyidAcy.this, "isLogin", false);
						ConfigManager.put(MyidAcy.this, "userName","");
						ConfigManager.put(MyidAcy.this, "password","");
						setResult(100);
						finish();
					} else {
						CommonUtil.showToast(MyidAcy.this, "修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CommonUtil.showToast(MyidAcy.this, "服务器返回数据错误！");
			} 
		}
	};

	@Override
	protected void processLogic() {
	}

	private void showContrack() {
		// Hides the empty placeholder once at least one contact is loaded; contactInfolist must be
		// non-null when this is called, which onPostExecute ensures.
		if (!contactInfolist.isEmpty()) {
			empty.setVisibility(View.GONE);
		}
	}

	class loadCon extends AsyncTask<RequestVo, Void, Boolean> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(RequestVo... params) {
			// Stays null when there is no network or the post throws, and onPostExecute treats
			// null like false.
			Boolean success = null;
			RequestVo reqVo = new RequestVo();
			String phone = ConfigManager.getString(MyidAcy.this, "userPhone", "");
			String token = ConfigManager.getString(MyidAcy.this, "tokey", "");
			ConfigManager.getString(MyidAcy.this, "userName", "");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("USER_PHONE", phone);
			map.put("TOKEN", token);
			reqVo.context = context;
			reqVo.requestUrl = "http://api.example:8080/express/index.php/user/address";
			reqVo.requestDataMap = map;
			if (NetUtil.hasNetwork(context)) {
				try {
					// The post uses a 15000 ms timeout, and its result is cast to Boolean.
					success = (Boolean) NetUtil.post(reqVo, 15000);
				} catch (Exception e) {
				}
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// The contacts list is read from ADDRESS_LIST.db only after a successful post; a
				// null result from findAll is replaced by an empty list so showContrack can call
				// isEmpty.
				db = DbUtils.create(MyidAcy.this.getApplicationContext(), "ADDRESS_LIST.db");
				try {
					contactInfolist = db.findAll(Selector.from(ContactInfo.class));
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				if (contactInfolist == null)
					contactInfolist = new ArrayList<ContactInfo>();
				showContrack();
				CommonUtil.showToast(MyidAcy.this, "更新成功");
			} else
				CommonUtil.showToast(MyidAcy.this, "获取联系人失败");
			super.onPostExecute(result);
		}
	}

	private DbUtils db;

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case 55:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor c = managedQuery(contactData, null, null, null, null);
				// Reads the picked contact; HAS_PHONE_NUMBER is "1" when the contact has at least
				// one number.
				if (c.moveToFirst()) {
					c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					boolean isHas = false;
					// 是否有电话号码
					if (hasPhone.equalsIgnoreCase("1"))
						isHas = true;
					else
						isHas = false;
					// True only when HAS_PHONE_NUMBER was "1"; contacts without a number leave the
					// field unchanged.
					if (Boolean.parseBoolean(isHas + "")) {
						String phoneNumber = null;
						Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
								null, null);
						// The loop keeps overwriting phoneNumber, so for a contact with several
						// numbers the last row returned is used.
						while (phones.moveToNext()) {
							phoneNumber = phones.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						}
						phones.close();
						// Setting the text runs the number watcher, so a picked number is
						// validated just like a typed one, and one with inner spaces or dashes
						// fails the pattern.
						ET_set_lingdao_num.setText(phoneNumber);
					}
				}
			}
			break;
		case 22:
			// Request code 22 clears the number field, which the watcher then marks invalid.
			StringBuffer sb = new StringBuffer("");
			ET_set_lingdao_num.setText(sb.toString());
			break;
		}
	}

}
