/*
 * Compile-time constants plus two mutable statics shared by the whole app. The preference keys
 * index ConfigManager's file, the database names go to DbUtils.create, and the broadcast actions
 * and extras pair a sender with its receivers. Every static final String initialised with a
 * literal is inlined into the classes that use it, so a changed value only takes effect in classes
 * that are recompiled.
 */
package com.calvilix.express.utils;

/**
 * Preference keys, database names, broadcast actions, extras, server addresses and fixed codes
 * shared by the screens and services.
 */
public class Constant {

	/* ---------- preference keys (ConfigManager) ---------- */
	/** int, 0 until the first-use screen has been passed */
	public static final String isFirstUse = "isFirstUse";
	/**
	 * Key in ConfigManager's file.
	 */
	public static final String SITENAME = "siteName";
	/**
	 * Key in ConfigManager's file.
	 */
	public static final String USERCODE = "userCode";
	/** boolean, notifications vibrate (default true) */
	public static final String VIBRATION = "vibration";
	/** boolean, notifications ring (default true) */
	public static final String RING = "ring";
	/** boolean, call interception switch (default true) */
	public static final String INTERCEPT = "intercept";
	/** boolean, out-of-area check on pickup scans (default true) */
	public static final String ChaoQu = "chaoQu";
	/** boolean, true while a scan screen wants gun scans broadcast instead of stored */
	public static final String isShowBillNUM = "isShowBillNUM";
	/** name of the bound scanner gun */
	public static final String BindDeviceName = "bindDeviceName";
	/** user id at the gun binding server */
	public static final String MYUID = "myUid";
	/** boolean, true once a common note address has been created */
	public static String createAddress = "createAddress";
	/** key in the "exam" preferences holding the last exam type update time */
	public static final String EXAMTYPE_UPDATETIME = "examTypeUpdateTime";
	/** preferences file of UpdateService (long "lasttime"): ConfigManager's, where log-out resets it */
	public static final String SP_NAME = "config";

	/* ---------- databases ---------- */
	public static final String BILL_DB = "BILL_DB.db";
	/**
	 * CallTabAcy opens this database and reads the NewFriend rows whose myName equals the stored
	 * "userPhone".
	 */
	public static final String FRIEND_DB = "FRIEND_DB.db";

	/* ---------- broadcasts and extras ---------- */
	/** broadcast of a number read by the scanner gun, carried under SCANNUM */
	public static final String scanNumReceive = "com.calvilix.express.SCAN_NUM_RECEIVE";
	/**
	 * Extra key under which a scanNumReceive broadcast carries the scanned number; sender and
	 * receiver must both use this constant.
	 */
	public static final String SCANNUM = "scanNum";
	/** broadcast when the scanner gun is connected (extras "bindedMac", "DeviceName") */
	public static final String BIND_SUCCESS_RECEIVE = "com.calvilix.express.BIND_SUCCESS_RECEIVE";

	/* ---------- server addresses ---------- */
	public static final String FORGETPWD_RUL = "http://api.example:8080/express/index.php/user/forgetpwd";
	/**
	 * All addresses here share one host, port and path prefix, so a change of server means editing
	 * each of them.
	 */
	public static final String CHANGE_PWD_URL = "http://api.example:8080/express/index.php/user/changepwd";
	/**
	 * Same server prefix as the other user endpoints.
	 */
	public static final String ADD_SUPER_PHONE_URL = "http://api.example:8080/express/index.php/user/superior";
	/**
	 * Same server prefix as the other user endpoints.
	 */
	public static final String MY_INFO_URL = "http://api.example:8080/express/index.php/user/info";
	/**
	 * Has a different path layout from the user endpoints.
	 */
	public static final String FindFriend = "http://api.example:8080/app/app_findfriend.php";
	/** download page of the app, put into shared texts */
	public static final String DOWNLOADURL = "http://download.example/app";

	/* ---------- fixed codes ---------- */
	/** customer code sent with login, SMS code, register and gun binding */
	public static final String customer_code = "YOUR_CUSTOMER_CODE";
	/** database code of the qyjson interface */
	public static final String dbcode = "21";
	/** port of the video platform */
	public static final int port = 9000;
	/** SMS text of the invitation */
	public static final String shareMessAndr = "HI，我正在使用这款快递员APP进行视频监管以及内部沟通，觉得很好用，现在想邀请你一起来用。下载地址：" + DOWNLOADURL;

	/** set by the home screen each time it resumes: the update check may run again */
	public static boolean isfirstdialog = true;
}
