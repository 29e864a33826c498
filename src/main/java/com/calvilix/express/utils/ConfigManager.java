/*
 * Static helpers that read and write single values in one private preferences file. Each call
 * looks the file up again through the Context, and Android hands back the same shared instance for
 * a given name. Writes use commit, so they finish on the calling thread before returning. Because
 * the file name matches Constant.SP_NAME, other code reading that file sees these same values.
 */
package com.calvilix.express.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the private preferences file "config". Any Context works, the
 * Application included.
 */
public class ConfigManager {
	/**
	 * Constant.SP_NAME holds the same name, so a change here must be made there too.
	 */
	private static final String FILE_NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		// commit writes to disk synchronously and its boolean result is ignored, so a failed write
		// goes unnoticed by the caller.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void put(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void put(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void put(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
}
