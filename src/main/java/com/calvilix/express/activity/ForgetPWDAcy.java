/*
 * Collects a phone number and a user name, checks both as they are typed, and submits them to
 * reset the password. The two TextWatchers keep nameOk and userName in step with the fields and
 * toggle their warning rows; sendForgetPWD checks for empty text first, then those flags, before
 * building the request. ForgetPWDCallBack reads the JSON reply and shows either a blocking dialog
 * that closes the screen or a toast.
 */
package com.calvilix.express.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.ForgetParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPWDAcy extends BaseActivity {
	private EditText ET_forget_name;
	private EditText ET_forget_userName;

	private Button btn_forget_pwd;
	private LinearLayout warn_name;
	private LinearLayout warn_userName;

	/**
	 * Validation flags written only by the TextWatchers; both start false, so submitting before a
	 * field has been edited fails the check.
	 */
	private boolean nameOk;
	private boolean userName;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_forget_pwd);
	}

	@Override
	protected void findViewById() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("重 置 密 码");

		ET_forget_name = (EditText) findViewById(R.id.ET_forget_name);
		ET_forget_userName = (EditText) findViewById(R.id.ET_forget_userName);

		warn_name = (LinearLayout) findViewById(R.id.warn_name);
		warn_userName = (LinearLayout) findViewById(R.id.warn_userName);

		btn_forget_pwd = (Button) findViewById(R.id.btn_forget_pwd);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {
		btn_forget_pwd.setOnClickListener(this);

		nameOk = false;
		ET_forget_name.addTextChangedListener(new TextWatcher() {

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
				// Accepts exactly 11 digits starting with 1, the second from the bracketed class,
				// on trimmed input: 13812345678 passes, while 1381234567 (10 digits) fails and
				// shows the warning.
				boolean judgePhone = Pattern
						.matches("^[1][3|4|5|8][0-9]\\d{8}$", ET_forget_name.getText()
								.toString().trim());
				if (!judgePhone) {
					warn_name.setVisibility(View.VISIBLE);
					nameOk = false;
				} else {
					warn_name.setVisibility(View.GONE);
					nameOk = true;
				}
			}
		});

		userName = false;
		ET_forget_userName.addTextChangedListener(new TextWatcher() {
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
				// A name passes if it is 1 to 10 Latin letters or 1 to 7 characters from the CJK
				// range or hyphens; mixed input such as Li王 matches neither pattern.
				boolean judgeName = Pattern
						.matches("^[A-Za-z]{1,10}$", ET_forget_userName
								.getText().toString().trim());
				boolean judgeName_ch = Pattern
						.matches("^[\u4e00-\u9fa5-]{1,7}$", ET_forget_userName.getText()
								.toString().trim());
				if (!(judgeName || judgeName_ch)) {
					warn_userName.setVisibility(View.VISIBLE);
					userName = false;
				} else {
					warn_userName.setVisibility(View.GONE);
					userName = true;
				}
			}
		});
	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_forget_pwd:
			sendForgetPWD();
			break;

		default:
			break;
		}
	}

	private void sendForgetPWD() {
		// Empty fields only reveal their warning row, with no toast; the flags are consulted only
		// once both fields contain text.
		if ("".equals(ET_forget_name.getText().toString().trim())) {
			warn_name.setVisibility(View.VISIBLE);
		} else if ("".equals(ET_forget_userName.getText().toString().trim())) {
			warn_userName.setVisibility(View.VISIBLE);
		} else if (nameOk && userName) {
			
			RequestVo vo = new RequestVo();
			vo.requestUrl = Constant.FORGETPWD_RUL;
			HashMap<String, String> forgetMap = new HashMap<String, String>();
			forgetMap.put("USER_PHONE", ET_forget_name.getText().toString().trim());
			forgetMap.put("USER_NAME", ET_forget_userName.getText().toString().trim());
			vo.msg = "重置密码....";
			vo.requestDataMap = forgetMap;
			vo.context = this;
			vo.jsonParser = new ForgetParser();
			super.getDataFromServer(vo, ForgetPWDCallBack);
		} else {
			CommonUtil.showToast(getApplicationContext(),"数据输入不对！");		
		}
	}

	private DataCallback<String> ForgetPWDCallBack = new DataCallback<String>() {

		@Override
		public void processData(String response, boolean isSuccess) {
			String state;
			try {
				JSONObject jObject = new JSONObject(response);
				// optString returns an empty string when status is missing, so such a reply falls
				// to the error toast; "TRUE" and "true" both count as success.
				state = jObject.optString("status");
				if ("true".equalsIgnoreCase(state)) {
					showInfoDialog(ForgetPWDAcy.this,
							"密码重置为" + "123456" + ",请及时修改密码!");
				} else {
					CommonUtil.showToast(context,"手机号或者用户名称不正确!");
				}
			} catch (JSONException e) {
				LogUtil.e("重置密码解析失败！");
				e.printStackTrace();
			}
		}
	};

	private void showInfoDialog(final ForgetPWDAcy activity, String message) {
		// Not cancelable, so the user must press 确定, which finishes this activity.
		new AlertDialog.Builder(activity).setTitle("修改提示").setCancelable(false)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).show();
	}
}
