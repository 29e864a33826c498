/*
 * Thin wrappers over android.util.Log. Every message passes through String.valueOf, so a null
 * message is logged as "null" and never reaches Log.
 */
package com.calvilix.express.utils;

import android.util.Log;

/**
 * Log output under one tag, or under the caller's tag or class name.
 */
public class LogUtil {
	private static final String TAG = "express";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(Class<?> clazz, String msg) {
		Log.i(clazz.getSimpleName(), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
