/*
 * File helpers for the recordings folder: listing a folder's entries, measuring how much space a
 * file or folder tree takes, and opening a single file in an external viewer. Missing or
 * unreadable folders yield empty results instead of throwing. openFile reports a missing viewer
 * with a toast, so callers need no error handling.
 */
package com.calvilix.express.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local file helpers for the recordings folder.
 */
public class FileUtil {

	/**
	 * The entries of a folder. A missing or unreadable folder gives an empty list.
	 */
	public static List<File> getFileListByPath(String path) {
		List<File> files = new ArrayList<File>();
		// listFiles returns null when the path is not a folder or cannot be read; that is the only
		// case giving an empty list. The order of the entries is not defined.
		File[] list = new File(path).listFiles();
		if (list != null) {
			for (File f : list) {
				files.add(f);
			}
		}
		return files;
	}

	/**
	 * Opens the file in whatever app handles its type, chosen by the extension of name.
	 */
	public static void openFile(Context context, String name, File file) {
		String type = null;
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when context is not an Activity, for example the Application; starting an
		// activity from there without a new task fails.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtil.showToast(context, "没有可以打开此文件的程序！");
		}
	}

	/**
	 * Size in bytes of a file, or of everything under a folder.
	 */
	public static long getDirSize(File dir) {
		// Recursion stops at files. An empty or unreadable folder adds 0, so a folder holding 100
		// and 250 byte files plus an empty subfolder gives 350.
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				size += getDirSize(f);
			}
		}
		return size;
	}
}
