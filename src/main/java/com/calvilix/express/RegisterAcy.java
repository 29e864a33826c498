/*
 * Runs one screen for both account registration and password reset, picked by the "title" extra,
 * built around a phone number, an SMS verification code and a new password. Text watchers recheck
 * the phone, password and contact-number fields after every edit and store the result in boolean
 * flags, which onClickEvent and sendRegisterInfo read before anything is sent. Asking for a code
 * starts a 60-second countdown driven by mhandler that keeps the code button idle, and a failed
 * code request ends that countdown early. Both modes send the same request and differ only in how
 * the reply is shown, while the contact picker fills the contact-number field through
 * onActivityResult.
 */
package com.calvilix.express;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.RegisterParser;
import com.calvilix.express.parser.YZCodeParser;
import com.calvilix.express.utils.CommonUtil;
import com.calvilix.express.utils.Constant;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册、忘记密码
 */
public class RegisterAcy extends BaseActivity {
	private EditText ET_reg_name, ET_reg_pwd, ET_reg_pwd_again, ET_phone_pwd,
			ET_reg_group, ET_reg_lingdao_num;
	private Button btn_register_no, btn_send_register, btn_select_contancts;
	private TextView btn_getPhonePWD, btn_yaoqing;
	private LinearLayout warn_name, warn_pwd, warn_pwd_again, warn_zhandian,
			warn_fenbo, warn_lingdao, warn_userName;
	/**
	 * False while the countdown runs; clicks on the code button do nothing until mhandler sets it
	 * back to true.
	 */
	private boolean canPhonePwd = true;
	/**
	 * Message code for one countdown tick handled by mhandler.
	 */
	private final int WAIT_TIME = 111;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.acy_register);
	}

	/**
	 * Reads the "title" extra from the starting intent, so that intent must carry extras;
	 * getExtras() returns null when there are none and the title line would throw.
	 */
	@Override
	protected void findViewById() {
		((TextView) findViewById(R.id.title_tv)).setText(getIntent()
				.getExtras().getString("title"));
		ET_reg_name = (EditText) findViewById(R.id.ET_reg_name);
		ET_reg_pwd = (EditText) findViewById(R.id.ET_reg_pwd);
		ET_reg_pwd_again = (EditText) findViewById(R.id.ET_reg_pwd_again);
		ET_reg_group = (EditText) findViewById(R.id.ET_reg_group);
		ET_reg_lingdao_num = (EditText) findViewById(R.id.ET_reg_lingdao_num);
		ET_phone_pwd = (EditText) findViewById(R.id.ET_phone_pwd);
		warn_name = (LinearLayout) findViewById(R.id.warn_name);
		warn_pwd = (LinearLayout) findViewById(R.id.warn_pwd);
		warn_pwd_again = (LinearLayout) findViewById(R.id.warn_pwd_again);
		warn_zhandian = (LinearLayout) findViewById(R.id.warn_zhandian);
		warn_fenbo = (LinearLayout) findViewById(R.id.warn_fenbo);
		warn_lingdao = (LinearLayout) findViewById(R.id.warn_lingdao);
		warn_userName = (LinearLayout) findViewById(R.id.warn_userName);
		btn_getPhonePWD = (TextView) findViewById(R.id.btn_getPhonePWD);
		btn_send_register = (Button) findViewById(R.id.btn_send_register);
		btn_yaoqing = (TextView) findViewById(R.id.btn_yaoqing);
		btn_select_contancts = (Button) findViewById(R.id.btn_select_contancts);

		// ==================部分内容改变文字样式============================
		Spanned spanned = Html
				.fromHtml("<a href='#' style='color:#FF7900 ; text-decoration: none; border-bottom: 1px solid #FF7900;'>"
						+ btn_yaoqing.getText().toString() + "</a>");
		// 这里，把Android的新式兼容文本填写上
		SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
		// The label text is wrapped in an HTML link and set back on the same view so it renders as
		// a link.
		btn_yaoqing.setText(spannable);
		// ==================部分内容改变文字样式============================
	}

	@Override
	protected void setListener() {
		// 验证
		btn_send_register.setOnClickListener(this);
		btn_yaoqing.setOnClickListener(this);
		btn_select_contancts.setOnClickListener(this);
		btn_getPhonePWD.setOnClickListener(this);

		// Each flag starts false, so a form submitted before the field is ever edited fails its
		// check.
		nameOk = false;
		ET_reg_name.addTextChangedListener(new TextWatcher() {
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
				// Accepts exactly 11 digits starting with 1 after trimming, e.g. 13812345678
				// passes and 1381234567 (10 digits) fails; the warning row is shown exactly when
				// the flag is false.
				if (!Pattern.matches("^[1][0-9][0-9]\\d{8}$",
						ET_reg_name.getText().toString().trim())) {
					warn_name.setVisibility(View.VISIBLE);
					nameOk = false;
				} else {
					warn_name.setVisibility(View.GONE);
					nameOk = true;
				}
			}
		});

		// 密码验证
		pwd = false;
		ET_reg_pwd.addTextChangedListener(new TextWatcher() {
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
				// Six to sixteen ASCII letters or digits after trimming, e.g. abc12 (5 characters)
				// fails and abc123 passes.
				if (!Pattern.matches("^[a-zA-Z0-9]{6,16}$", ET_reg_pwd
						.getText().toString().trim())) {
					warn_pwd.setVisibility(View.VISIBLE);
					pwd = false;
				} else {
					warn_pwd.setVisibility(View.GONE);
					pwd = true;
				}
			}

		});

		// 填写领导手机号验证
		lingdao_num = false;
		ET_reg_lingdao_num.addTextChangedListener(new TextWatcher() {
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
				// A leading 1, one character from the listed class, then nine more digits, 11
				// characters in all.
				if (!Pattern.matches("^[1][3|4|5|7|8][0-9]\\d{8}$",
						ET_reg_lingdao_num.getText().toString().trim())) {
					warn_lingdao.setVisibility(View.VISIBLE);
					lingdao_num = false;
				} else {
					warn_lingdao.setVisibility(View.GONE);
					lingdao_num = true;
				}
			}
		});

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_yaoqing:
			// Opens the SMS composer with Constant.shareMessAndr prefilled as the message body.
			Intent shareInent = new Intent(Intent.ACTION_VIEW);
			shareInent.putExtra("sms_body", Constant.shareMessAndr);
			shareInent.setType("vnd.android-dir/mms-sms");
			startActivity(shareInent);

			break;

		case R.id.btn_getPhonePWD:
			if (canPhonePwd) {
				// The countdown starts on every accepted click, whether or not the phone field
				// turns out to be empty.
				mhandler.sendEmptyMessage(WAIT_TIME);
				if ("".equals(ET_reg_name.getText().toString().trim())) {
					CommonUtil.showToast(context, "请填写手机号码！");
				} else {
					getVarifyCode();
				}
			}
			break;

		case R.id.btn_select_contancts:
			// 从联系人列表取出联系人号码
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);

			// Request code 44 is the one matched in onActivityResult.
			startActivityForResult(intent, 44);
			break;

		case R.id.btn_send_register:
			// Only the code and the password flag are checked here; the phone number and the
			// confirmation field are checked in sendRegisterInfo.
			if ("".equals(ET_phone_pwd.getText().toString().trim())) {
				CommonUtil.showToast(context, "请输入验证码！");
			} else {
				// 异步更新密码
				if (pwd) {
					sendRegisterInfo();
				} else {
					CommonUtil.showToast(context, "密码不能小于6位");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Seconds left on the code-button countdown; set back to 60 when the countdown ends.
	 */
	int waitSecond = 60;
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Each tick decrements first and reposts itself one second later until 0 is reached;
			// starting at 60 the label shows 59 down to 1, and the tick that reaches 0 restores
			// the label and canPhonePwd.
			case WAIT_TIME:
				waitSecond--;
				if (waitSecond != 0) {
					canPhonePwd = false;
					sendEmptyMessageDelayed(WAIT_TIME, 1000);
					btn_getPhonePWD.setText(waitSecond + "秒后可用");
				} else {
					canPhonePwd = true;
					waitSecond = 60;
					btn_getPhonePWD.setText("获取验证码");
				}
				break;

			default:
				break;
			}
		};
	};

	private void getVarifyCode() {
		// 发起服务器请求
		RequestVo vo = new RequestVo();
		vo.requestUrl = "http://api.express.example:80/serviceapi/api/sms/getVarifyCode";
		HashMap<String, String> registerMap = new HashMap<String, String>();
		// Sends the trimmed phone number together with Constant.customer_code as productId.
		registerMap.put("phone", ET_reg_name.getText().toString().trim());
		registerMap.put("productId", Constant.customer_code);
		vo.msg = "获取验证码....";
		vo.requestDataMap = registerMap;
		vo.context = this;
		vo.jsonParser = new YZCodeParser();
		// The request runs through the parent class, and VarifyCallBack receives the parsed reply.
		super.getDataFromServer(vo, VarifyCallBack);
	}

	DataCallback<String> VarifyCallBack = new DataCallback<String>() {
		@Override
		public void processData(String response, boolean isSuccess) {
			// Only the exact string "true" counts as success; anything else, null included, is
			// treated as a failure.
			if ("true".equals(response)) {
				CommonUtil.showToast(context, "验证码获取成功！稍后将收到短信！");
			} else {
				CommonUtil.showToast(context, "验证码获取失败！");
				// With waitSecond at 1, the next tick handled decrements it to 0 and restores the
				// button label.
				waitSecond = 1;
				mhandler.sendEmptyMessage(WAIT_TIME);
			}
		}
	};

	/**
	 * 从选中的联系人中读取手机号，填入领导手机号输入框
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		Cursor c;
		String num = null;
		switch (reqCode) {
		case 44:

			if (resultCode == RESULT_OK) {

				Uri contactData = data.getData();
				// Only the first row of the picked contact is read.
				c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					c.getString(c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts._ID));

					// HAS_PHONE_NUMBER holds "1" for a contact with a number; it is mapped to
					// "true" or "false" so parseBoolean can read it.
					if (hasPhone.equalsIgnoreCase("1")) {
						hasPhone = "true";
					} else {
						hasPhone = "false";
					}

					if (Boolean.parseBoolean(hasPhone)) {
						Cursor phones = getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { id }, null);
						// When the contact has several numbers the loop keeps overwriting num, so
						// the last row returned wins.
						while (phones.moveToNext()) {
							num = phones
									.getString(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						}
						phones.close();
						// setText fires the contact-number watcher, which updates lingdao_num and
						// its warning row.
						ET_reg_lingdao_num.setText(num);
					}
				}

			}
			break;

		default:
			break;
		}
	}

	private void sendRegisterInfo() {
		// Checks run in order and stop at the first failure: empty phone, empty password, a
		// confirmation that does not match, then the watcher flags; when nameOk or pwd is false
		// nothing at all is shown.
		if ("".equals(ET_reg_name.getText().toString().trim())) {
			warn_name.setVisibility(View.VISIBLE);
		} else if ("".equals(ET_reg_pwd.getText().toString().trim())) {
			warn_pwd.setVisibility(View.VISIBLE);
		} else if (!ET_reg_pwd.getText().toString().trim()
				.equals(ET_reg_pwd_again.getText().toString().trim())) {
			CommonUtil.showToast(context, "二次输入密码不一致！重重新输入！");
		} else if (nameOk && pwd) {
			// 发起服务器请求
			RequestVo vo = new RequestVo();
			vo.requestUrl = "http://203.0.113.47/serviceapi/api/user/updatePasswd";
			HashMap<String, String> registerMap = new HashMap<String, String>();
			// Register and reset send the same fields: phone, new password, the SMS code and
			// Constant.customer_code.
			registerMap.put("phone", ET_reg_name.getText().toString().trim());
			registerMap.put("password", ET_reg_pwd.getText().toString().trim());
			registerMap.put("authCode", ET_phone_pwd.getText().toString()
					.trim());
			registerMap.put("customerCode", Constant.customer_code);
			vo.msg = "处理中....";
			vo.requestDataMap = registerMap;
			vo.context = this;
			vo.jsonParser = new RegisterParser();
			super.getDataFromServer(vo, RegisterInfoCallBack);

		}
	}

	DataCallback<String> RegisterInfoCallBack = new DataCallback<String>() {
		@Override
		public void processData(String response, boolean isSuccess) {
			JSONObject js;
			try {
				js = new JSONObject(response);

				// Picks the messages by comparing the title extra with the register title; the
				// server's success field is read as a string and must equal "true".
				if (getIntent().getExtras().getString("title").equals("注  册")) {
					if ("true".equals(js.getString("success"))) {
						CommonUtil.showToast(context, js.getString("msg"));
						finish();
					} else {
						// A failed registration shows the server message with LENGTH_LONG, while a
						// failed reset uses the default length.
						CommonUtil.showToast(context, js.getString("msg"), Toast.LENGTH_LONG);
					}
				} else {
					if ("true".equals(js.getString("success"))) {
						CommonUtil.showToast(context, "修改密码成功！");
						finish();
					} else {
						CommonUtil.showToast(context, js.getString("msg"));
					}
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only printed, so the user sees no message and
				// the screen stays open.
				e.printStackTrace();
			}

		}
	};

	/** 从EditText控件查找验证状态 */
	// 用户名
	private boolean userName;
	/**
	 * Set by the phone watcher; together with pwd it gates the request in sendRegisterInfo.
	 */
	private boolean nameOk;
	// 密码
	private boolean pwd;
	// 验证密码
	private boolean pwd_again;
	// 联系方式
	private boolean lingdao_num;
	// 占点
	private boolean zhandian;
}
