/*
 * Fetches the current user's profile in one request keyed by the stored userPhone and token, then
 * fills the text views. The code field is set at once from local storage; the other four wait for
 * the callback. The base class delivers that callback on the main thread. MyInfoParser reduces the
 * reply to the text of its data object, which is parsed here into the fields.
 */
package com.calvilix.express.activity;

import android.view.View;
import android.widget.TextView;

import com.eltaria.bean.MyInforTest;
import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.MyInfoParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 * Loads the user's details from the server (MyInfoParser gives the "data" object as text) and
 * shows the employee code with the name, department, site and type.
 */
public class MyInfoActivity extends BaseActivity {
	private TextView tv_my_code, tv_my_name, tv_my_dept, tv_my_site,
			tv_my_type;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_my_info);
		setTitle("个人信息");
	}

	@Override
	protected void findViewById() {
		tv_my_code = (TextView) findViewById(R.id.tv_my_code);
		tv_my_name = (TextView) findViewById(R.id.tv_my_name);
		tv_my_dept = (TextView) findViewById(R.id.tv_my_dept);
		tv_my_site = (TextView) findViewById(R.id.tv_my_site);
		tv_my_type = (TextView) findViewById(R.id.tv_my_type);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		// The stored userPhone serves as the employee code; it is empty if none was saved.
		String employee_code = ConfigManager.getString(this, "userPhone", "");
		tv_my_code.setText(employee_code);
		RequestVo vo = new RequestVo();
		vo.requestUrl = Constant.MY_INFO_URL;
		HashMap<String, String> myInfoMap = new HashMap<String, String>();
		myInfoMap.put("EMPLOYEE_CODE", employee_code);
		// "tokey" is the key the token is stored under.
		myInfoMap.put("TOKEN", ConfigManager.getString(this, "tokey", ""));
		vo.requestDataMap = myInfoMap;
		vo.context = this;
		// A non-empty msg makes the base class show the loading dialog until the reply arrives.
		vo.msg = "获取个人信息....";
		vo.jsonParser = new MyInfoParser();
		super.getDataFromServer(vo, MyInfoCallBack);
	}

	/**
	 * Field initialisers run in the constructor, before onCreate calls processLogic, so this
	 * callback already exists when it is passed on.
	 */
	private DataCallback<String> MyInfoCallBack = new DataCallback<String>() {

		@Override
		public void processData(String data, boolean isSuccess) {
			// The base handler calls this only with a non-null result; text that is not a JSON
			// object lands in the catch.
			try {
				JSONObject json = new JSONObject(data);
				// MyInforTest only carries the values between parsing and display.
				MyInforTest info = new MyInforTest();
				// optString gives an empty string for a missing key, so an absent field shows
				// blank rather than failing.
				info.EMPLOYEE_NAME = json.optString("EMPLOYEE_NAME");
				info.DEPT_NAME = json.optString("DEPT_NAME");
				info.OWNER_SITE = json.optString("OWNER_SITE");
				info.EMPLOYEE_TYPE = json.optString("EMPLOYEE_TYPE");
				tv_my_name.setText(info.EMPLOYEE_NAME);
				tv_my_dept.setText(info.DEPT_NAME);
				tv_my_site.setText(info.OWNER_SITE);
				tv_my_type.setText(info.EMPLOYEE_TYPE);
			} catch (JSONException e) {
				CommonUtil.showToast(MyInfoActivity.this, "服务器返回数据错误！");
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onClickEvent(View view) {

	}
}
