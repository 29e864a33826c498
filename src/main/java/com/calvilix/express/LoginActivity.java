/*
 * Login screen built on BaseActivity's setup order. A saved name and password are restored when
 * "isRecord" is set, and a watcher shows the login_visible warning while the password is not 6 to
 * 16 letters or digits; the login button does nothing while that warning shows. Login runs in two
 * requests: LoginInfoCallBack checks the employee code, getYwyInfo downloads the employee list,
 * and YwyInfoCallBack calls recordLoginInfo. That method stores the session in ConfigManager,
 * starts the background services, opens HomeActivity and closes this screen. On first run
 * processLogic copies the bundled database into app storage.
 */
package com.calvilix.express;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvilix.express.bean.CountBillBean;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.bean.UserInfo;
import com.calvilix.express.parser.LoginParser;
import com.calvilix.express.parser.YWYInfoParser;
import com.calvilix.express.service.ProtectService;
import com.calvilix.express.service.ShowLocationService;
import com.calvilix.express.service.UpdateService;
import com.calvilix.express.service.UploadService;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.ConfigManager;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.calvilix.express.utils.VersionLoadTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText login_Name, login_Pwd;
	private TextView  tv_AppVersion;// 登陆界面的APP版本：
	private Button btn_login;
	private UserInfo user;
	private TextView btn_register;
	private CheckBox login_savepwd;
	private TextView login_visible;
	private TextView btn_forget_pwd;
	private VersionLoadTask versionLoadTask;
	private LayoutInflater factory;
	private TextView title_tv;
	private AlertDialog.Builder builder;
	private TextView open_www;

	/**
	 * Runs only when BaseHandler got a non-null result, so recordLoginInfo is reached only after
	 * the list request was parsed; DOWNYWY_INFO is set only for a non-empty list, and login
	 * completes either way.
	 */
	private DataCallback<Object> YwyInfoCallBack = new DataCallback<Object>() {

		@SuppressWarnings("unchecked")
		@Override
		public void processData(Object obj, boolean isSuccess) {
			ArrayList<CountBillBean> cbbs = (ArrayList<CountBillBean>) obj;
			// 业务员数量
			if (cbbs.size() > 0) {
				ConfigManager.put(context, "DOWNYWY_INFO", true);
			}
			recordLoginInfo(user);
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void sendLogin() {
		// Either field empty after trimming stops here; otherwise the name must be 11 digits
		// starting with 1: 12345678901 passes, while 1234567890 (ten digits) and 22345678901 fail.
		if ("".equals(login_Name.getText().toString().trim())
				|| "".equals(login_Pwd.getText().toString().trim())) {
			CommonUtil.showToast(LoginActivity.this, "用户名和密码不能为空");
		} else if (!Pattern.matches("^[1]\\d{10}$", login_Name.getText()
				.toString().trim())) {
			CommonUtil.showToast(LoginActivity.this, "请输入11位有效号码！");
		} else {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "http://api.syschain.example:80/syschainapi/login";
			HashMap<String, String> loginMap = new HashMap<String, String>();
			loginMap.put("productCode", "YOUR_PRODUCT_CODE");
			loginMap.put("customerCode", Constant.customer_code);
			// The trimmed password is sent as its CommonUtil.md5 hash; the version is the text set
			// on tv_AppVersion in findViewById.
			loginMap.put("password",
					CommonUtil.md5(login_Pwd.getText().toString().trim()));
			loginMap.put("loginName", login_Name.getText().toString().trim());
			loginMap.put("accountType", "PHONE");
			loginMap.put("version", tv_AppVersion.getText().toString().trim());

			vo.requestDataMap = loginMap;
			vo.context = LoginActivity.this;
			// A non-empty msg makes getDataFromServer show a progress dialog until the reply
			// arrives.
			vo.msg = "正在登录....";
			vo.jsonParser = new LoginParser();
			super.getDataFromServer(vo, LoginInfoCallBack);
		}
	}

	private DataCallback<Object> LoginInfoCallBack = new DataCallback<Object>() {

		@Override
		public void processData(Object obj, boolean result) {

			UserInfo userInfo = (UserInfo) obj;
			// An empty employee code counts as a failed login, and the text in the site ID field
			// is shown instead.
			if ("".equals(userInfo.getEmployee_code())) {
				CommonUtil.showToast(context, userInfo.getSiteID());
			} else {
				// 验证工号格式是否正确
				if (!userInfo.getEmployee_code().contains(".")) {

					// A code without a dot ends here, before anything is stored: 12.345 continues,
					// 12345 stops.
					CommonUtil.showToast(context,
							"身份验证失败！请咨询站点客服！");
					return;
				}
				// Must be set before getYwyInfo, which reads the employee code from user;
				// YwyInfoCallBack later passes it to recordLoginInfo.
				user = (UserInfo) obj;

				CommonUtil.showToast(context, "登录成功");
				// 下载业务员信息
				getYwyInfo();
			}

		}

	};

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

	
	protected void loadViewLayout() {
		setContentView(R.layout.express_login_acy);
	    File filesDir = this.getFilesDir();
		File cacheDir= this.getCacheDir();
		
	}

	
	@Override
	protected void findViewById() {
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (TextView) findViewById(R.id.btn_register);
		login_visible = (TextView) findViewById(R.id.login_visible);
		btn_forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		login_Name = (EditText) findViewById(R.id.login_Name);
		login_Pwd = (EditText) findViewById(R.id.login_Pwd);
		tv_AppVersion = (TextView) findViewById(R.id.tv_AppVersion);
		login_savepwd = (CheckBox) findViewById(R.id.login_savepwd);
		factory = LayoutInflater.from(this);
		String version = MyApplication.getInstance().getVersion();
		tv_AppVersion.setText(version);
		Boolean isRecord = ConfigManager.getBoolean(context, "isRecord", false);
		if (isRecord) {// 如果记录密码相关内容显示
			login_Name.setText(ConfigManager.getString(context, "login_name", ""));
			// These are set before textSign adds the watcher, so the restored password does not
			// run the check and the warning keeps its layout state.
			login_Pwd.setText(ConfigManager.getString(context, "password", ""));
			login_savepwd.setChecked(true);
		}
		textSign();
		
	}

	@Override
	protected void setListener() {
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);

	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd:
			Intent intent = new Intent(this, RegisterAcy.class);
			intent.putExtra("title", "重 置 密 码");

			startActivity(intent);
			break;
		case R.id.btn_register:
			Intent i = new Intent(this, RegisterAcy.class);
			i.putExtra("title", "注  册");
			startActivity(i);
			break;
		case R.id.btn_login:
			// Login starts only while the warning is hidden, that is, when the last typed password
			// passed the 6-to-16 check.
			if (!(login_visible.getVisibility() == View.VISIBLE)) {

				toLogin();
			}
			break;
		case R.id.backIV:// 点击返回
			finish();
			break;
		}
	}

	public void textSign() {
		login_Pwd.addTextChangedListener(new TextWatcher() {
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

				// Checks the trimmed text: abc123 passes, while abc12 (five characters) and
				// abc_123 (underscore) fail.
				if (!Pattern.matches("^[a-zA-Z0-9]{6,16}$", s.toString()
						.trim())) {
					login_visible.setVisibility(View.VISIBLE);
				} else {
					login_visible.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	protected void processLogic() {
		// DB_OK is written only at the end of a completed CopyDb, so a failed copy is tried again
		// on the next launch.
		if (!ConfigManager.getBoolean(this, "DB_OK", false)) {
			CopyDb();
		}
	}

	private void toLogin() {
		if (NetUtil.hasNetwork(context)) {
			sendLogin();
		} else {
			CommonUtil.showToast(context, "您当前没有可用网络");
		}
	}

	private void recordLoginInfo(UserInfo userInfo) {
		// Both userPhone and USERCODE store the employee code, not the typed phone number.
		ConfigManager.put(LoginActivity.this, "userPhone",
				userInfo.getEmployee_code());
		ConfigManager.put(LoginActivity.this, "isLogin", true);
		// The password is kept only when the save-password box is ticked; the login form fills in from it.
		ConfigManager.put(LoginActivity.this, "password", login_savepwd.isChecked()
				? login_Pwd.getText().toString().trim() : "");
		// isRecord follows the checkbox, so the next launch knows whether to fill the form.
		if (login_savepwd.isChecked()) {
			ConfigManager.put(LoginActivity.this, "isRecord", true);
		} else {
			ConfigManager.put(LoginActivity.this, "isRecord", false);
		}
		ConfigManager.put(LoginActivity.this, Constant.SITENAME,
				userInfo.getOwner_site());
		ConfigManager.put(LoginActivity.this, "userName",
				userInfo.getEmployee_name());
		ConfigManager.put(LoginActivity.this, Constant.USERCODE,
				userInfo.getEmployee_code());
		ConfigManager.put(LoginActivity.this, "login_name", login_Name.getText()
				.toString().trim());
		// 启动关方坐标代理后台服务
		Intent i = new Intent(this, ShowLocationService.class);
		startService(i);
		// 启动定位上传后台服务
		Intent ii = new Intent(this, UploadService.class);
		startService(ii);
		// 新版检测
		Intent iii = new Intent(this, UpdateService.class);
		startService(iii);
		// HomeActivity opens before ProtectService and MyService start, and the finish() at the
		// end takes the login screen off the back stack.
		Intent intent1 = new Intent(this, HomeActivity.class);
		startActivity(intent1);
		Intent pro= new Intent(this,ProtectService.class);
		startService(pro);
		// The floating quick menu; SettingAcy's exit stops it with the other services.
		startService(new Intent(this, MyService.class));
		finish();

	}

	// **********************************************登录成功获取业务员信息*****************************************************************/
	private void getYwyInfo() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://appone.syschain.example:6189/qyjson/api/qf/employee/getEmployeeList";
		HashMap<String, String> map = new HashMap<String, String>();
		// empCode comes from the login reply, so this request needs user to be set already.
		map.put("dbcode", "21");
		map.put("empCode", user.getEmployee_code());
		vo.requestDataMap = map;
		vo.context = LoginActivity.this;
		vo.msg = "正在下载相关业务员信息……";
		vo.jsonParser = new YWYInfoParser(LoginActivity.this);
		super.getDataFromServer(vo, YwyInfoCallBack);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result code of 100 from a screen started here ends the whole process, so in that case
		// the super call below is never reached.
		if (resultCode == 100) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	public void toNextScreen() {

	}

	private void CopyDb() {
		// Copies the asset contacts_express into the files directory, replacing any existing copy,
		// with the whole asset held in one buffer sized by available().
		String FILES_NAME = getFilesDir().toString();
		File jhFile = new File(FILES_NAME);
		File dbFilePath = new File(jhFile, "contacts_express");

		int size = 0;
		InputStream isf = null;
		try {
			isf = getAssets().open("contacts_express");
			size = isf.available();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// 创建app文件路径
		if (!jhFile.exists()) {
			try {
				jhFile.mkdirs(); // 自动创建文件路径
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			if (dbFilePath.exists()) {
				// Any earlier file is deleted and recreated, so the copy always starts from an
				// empty file.
				dbFilePath.delete(); // 删除已有的数据库文件
			}

			dbFilePath.createNewFile();
			byte[] by = new byte[size];

			isf.read(by);

			isf.close();

			FileOutputStream ek = new FileOutputStream(dbFilePath);
			ek.write(by);
			ek.flush();
			ek.close();
			// Reached only when every step above succeeded; an exception skips it and leaves DB_OK
			// false.
			ConfigManager.put(this, "DB_OK", true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
