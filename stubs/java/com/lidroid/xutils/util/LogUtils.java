// Stand-in for xUtils 2 (com.lidroid.xutils): LogUtils, writing to android.util.Log under the caller's class name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	private static String tag() {
		// Class name only; xUtils' tag adds method and line.
		String name = new Throwable().getStackTrace()[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void e(String content) {
		Log.e(tag(), String.valueOf(content));
	}

	public static void e(String content, Throwable tr) {
		Log.e(tag(), String.valueOf(content), tr);
	}

	public static void w(String content) {
		Log.w(tag(), String.valueOf(content));
	}
}
