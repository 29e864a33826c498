// Stand-in for the courier back end: accounts (login, employee list, SMS code, register and reset,
// forgotten password, change password, supervisor phone, user details) and the clock.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {

	/** How long an SMS code stays valid. */
	static final long SMS_CODE_MILLIS = 10 * 60 * 1000L;
	/** The password ForgetPWDAcy tells the user it was reset to. */
	static final String RESET_PASSWORD = "123456";

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;

		// LoginActivity: loginName (11-digit phone), password (MD5 hex), version, ...
		s.on("/syschainapi/login", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee e = st.byPhone(r.get("loginName").trim());
				if (e == null) {
					return Resp.json(Json.obj("success", false, "msg", "用户不存在！"));
				}
				if (e.passwordMd5 == null || e.passwordMd5.isEmpty()) {
					return Resp.json(Json.obj("success", false, "msg", "该手机号尚未注册！"));
				}
				if (!e.passwordMd5.equalsIgnoreCase(r.get("password").trim())) {
					return Resp.json(Json.obj("success", false, "msg", "密码错误！"));
				}
				Map<String, Object> user = Json.obj("LOGIN_NAME", e.code.isEmpty() ? e.phone : e.code,
						"USER_NAME", e.name, "ALIAS", e.phone, "SITE_NAME", e.siteName, "SITE_CODE", e.siteCode);
				return Resp.json(Json.obj("success", true, "msg", "登录成功", "userInfo", user, "softupdate",
						InfoApi.softUpdate(st, r.get("version"))));
			}
		});

		// LoginActivity and TakeAcy: dbcode, empCode → the employees of the caller's site.
		s.on("/qyjson/api/qf/employee/getEmployeeList", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee me = st.find(r.get("empCode"));
				List<Object> data = new ArrayList<Object>();
				if (me != null) {
					for (Store.Employee e : st.employees) {
						if (e.siteCode.equals(me.siteCode) && !e.code.isEmpty()) {
							data.add(Json.obj("EMPLOYEE_NAME", e.name, "EMPLOYEE_CODE", e.code));
						}
					}
				}
				return Resp.json(Json.obj("success", me != null, "data", data));
			}
		});

		// RegisterAcy "get code": phone, productId. No SMS can be sent: the code goes to the log.
		s.on("/serviceapi/api/sms/getVarifyCode", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String phone = r.get("phone").trim();
				if (!phone.matches("^1\\d{10}$")) {
					return Resp.json(Json.obj("success", false, "msg", "手机号码不正确！"));
				}
				Store.SmsCode c = new Store.SmsCode();
				c.code = String.format("%06d", RANDOM.nextInt(1000000));
				c.expires = System.currentTimeMillis() + SMS_CODE_MILLIS;
				st.smsCodes.put(phone, c);
				StubServer.log("SMS code for " + phone + ": " + c.code);
				return Resp.json(Json.obj("success", true, "msg", "验证码已发送"));
			}
		});

		// RegisterAcy register / reset: phone, password (plain), authCode, customerCode.
		s.on("/serviceapi/api/user/updatePasswd", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String phone = r.get("phone").trim();
				String code = r.get("authCode").trim();
				Store.SmsCode c = st.smsCodes.get(phone);
				if (c == null || !c.code.equals(code)) {
					return Resp.json(Json.obj("success", false, "msg", "验证码错误！"));
				}
				if (c.expires < System.currentTimeMillis()) {
					st.smsCodes.remove(phone);
					return Resp.json(Json.obj("success", false, "msg", "验证码已过期，请重新获取！"));
				}
				st.smsCodes.remove(phone);
				Store.Employee e = st.byPhone(phone);
				String msg;
				if (e == null) {
					e = new Store.Employee();
					e.phone = phone;
					e.code = "";
					e.name = "";
					e.siteCode = "";
					e.siteName = "";
					st.employees.add(e);
					msg = "注册成功！";
				} else if (e.passwordMd5 == null || e.passwordMd5.isEmpty()) {
					e.appStamp = st.stamp();
					msg = "注册成功！";
				} else {
					msg = "密码修改成功！";
				}
				e.passwordMd5 = Store.md5(r.get("password").trim());
				return Resp.json(Json.obj("success", true, "msg", msg));
			}
		});

		// ForgetPWDAcy (Constant.FORGETPWD_RUL): USER_PHONE, USER_NAME → password reset to 123456.
		s.on("/express/index.php/user/forgetpwd", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee e = st.byPhone(r.get("USER_PHONE").trim());
				if (e == null || e.name.isEmpty() || !e.name.equals(r.get("USER_NAME").trim())) {
					return Resp.json(Json.obj("status", "false"));
				}
				e.passwordMd5 = Store.md5(RESET_PASSWORD);
				return Resp.json(Json.obj("status", "true"));
			}
		});

		// MyidAcy (Constant.CHANGE_PWD_URL): EMPLOYEE_CODE (code, phone or name), USER_PASSWORD (plain).
		s.on("/express/index.php/user/changepwd", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee e = st.find(r.get("EMPLOYEE_CODE"));
				String pwd = r.get("USER_PASSWORD").trim();
				if (e == null || pwd.isEmpty()) {
					return Resp.json(Json.obj("status", "false"));
				}
				e.passwordMd5 = Store.md5(pwd);
				e.token = newToken();
				return Resp.json(Json.obj("status", "true", "TOKEN", e.token));
			}
		});

		// MyidAcy (Constant.ADD_SUPER_PHONE_URL): USER_PHONE (the user's code), USER_SUPERIOR_PHONE, TOKEN.
		s.on("/express/index.php/user/superior", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee e = st.find(r.get("USER_PHONE"));
				if (e == null) {
					return Resp.json(Json.obj("status", "false"));
				}
				e.superiorPhone = r.get("USER_SUPERIOR_PHONE").trim();
				return Resp.json(Json.obj("status", "true"));
			}
		});

		// ContractActivity / MyidAcy contact refresh (never called by the app): USER_PHONE, TOKEN.
		s.on("/express/index.php/user/address", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee me = st.find(r.get("USER_PHONE"));
				if (me == null) {
					return Resp.json(Json.obj("status", "false"));
				}
				List<Object> list = new ArrayList<Object>();
				for (Store.Employee e : st.employees) {
					if (e != me && e.siteCode.equals(me.siteCode) && !e.code.isEmpty()) {
						list.add(Json.obj("USER_CREATE_TIME", "", "USER_NAME", e.name, "USER_PHONE", e.phone,
								"USER_SITE_ID", e.siteCode, "USER_SEND_ID", e.code, "USER_SUPERIOR_PHONE",
								e.superiorPhone));
					}
				}
				return Resp.json(Json.obj("status", "true", "address_list", list));
			}
		});

		// MyInfoActivity (Constant.MY_INFO_URL): EMPLOYEE_CODE, TOKEN → the user's details under "data".
		// The seed holds no department or employee type, so only the name and the site are given.
		s.on("/express/index.php/user/info", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee e = st.find(r.get("EMPLOYEE_CODE"));
				if (e == null) {
					return Resp.json(Json.obj("status", "false"));
				}
				return Resp.json(Json.obj("status", "true", "data",
						Json.obj("EMPLOYEE_NAME", e.name, "OWNER_SITE", e.siteName)));
			}
		});

		// HomeActivity's clock check reads only the Date header, which every answer carries.
		s.on("/time.asp", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return Resp.text("t0=" + System.currentTimeMillis() + ";\n");
			}
		});
	}

	static String newToken() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}
}
