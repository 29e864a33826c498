/*
 * Blocking HTTP helpers, meant to be called off the main thread. post form-encodes a RequestVo's
 * map and hands the reply text to that RequestVo's parser. upload builds a multipart body by hand,
 * with an optional text field before the file part, and returns the trimmed reply.
 * loadImageToSDcard reads the whole reply into memory before saving it and decoding it. Every
 * request opens its own connection and disconnects in finally, so nothing is shared between calls.
 */
package com.calvilix.express.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvilix.express.bean.RequestVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Network access over HttpURLConnection, so the JVM proxy settings apply. Every call returns
 * null when the request fails and never throws.
 */
public class NetUtil {
	/**
	 * Milliseconds, applied separately to connecting and to each read, so a slow request can take
	 * longer than 20 s in total.
	 */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager or no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Object post(RequestVo vo) {
		return post(vo, DEFAULT_TIMEOUT);
	}

	/**
	 * Posts requestDataMap (none when null) as form fields to requestUrl and returns what
	 * jsonParser makes of the reply. Returns null on any failure: no parser, a connection or
	 * HTTP error, or a reply the parser rejects.
	 */
	public static Object post(RequestVo vo, int timeout) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Keys and values are URL-encoded in UTF-8, so {a="x y", b=null} becomes "a=x+y&b=". A
			// null value leaves an empty field, and the field order follows the map's iteration
			// order.
			if (vo.requestDataMap != null) {
				for (Map.Entry<String, String> entry : vo.requestDataMap.entrySet()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
					if (entry.getValue() != null) {
						form.append(URLEncoder.encode(entry.getValue(), CHARSET));
					}
				}
			}
			// The body is encoded to bytes first because fixed-length streaming needs the exact
			// byte count, not the character count, before anything is sent.
			byte[] body = form.toString().getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(vo.requestUrl).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including redirects, returns null before the body is
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e("post " + vo.requestUrl + " : HTTP " + conn.getResponseCode());
				return null;
			}
			String result = readString(conn.getInputStream());
			// The reply is read in full even when there is no parser, so the request still
			// completes on the server side.
			if (vo.jsonParser == null) {
				return null;
			}
			return vo.jsonParser.parseJSON(result);
		} catch (Exception e) {
			LogUtil.e("post " + vo.requestUrl + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Sends a scan or customer file as multipart form data (part "file", plus the field
	 * "userPhone") and returns the reply text, or null on failure.
	 */
	public static String uploadCustomerFile(String url, File file, Context context,
			String userPhone) {
		return upload(url, file, "file", "userPhone", userPhone, null);
	}

	/**
	 * Sends a picture as multipart form data (part "upfile") within the session of cookie and
	 * returns the reply text, which is the stored file's address, or null on failure.
	 */
	public static String uploadFile(String url, File file, Context context, String cookie) {
		return upload(url, file, "upfile", null, null, cookie);
	}

	private static String upload(String url, File file, String partName, String fieldName,
			String fieldValue, String cookie) {
		// The current time in the boundary makes it unlikely to occur inside the file bytes it
		// separates.
		String boundary = "----express" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			OutputStream out = conn.getOutputStream();
			// Only uploadCustomerFile sets a field, so its body holds the text part first and the
			// file part second; uploadFile sends the file part alone.
			if (fieldName != null) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ fieldName + "\"\r\n\r\n" + fieldValue + "\r\n").getBytes(CHARSET));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partName
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary carries a trailing "--", which marks the end of the multipart
			// body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.e("upload " + url + " : HTTP " + conn.getResponseCode());
				return null;
			}
			// Trimmed so that a stored file's address comes back without surrounding line breaks.
			return readString(conn.getInputStream()).trim();
		} catch (Exception e) {
			LogUtil.e("upload " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Downloads a picture; when save is true it is also written to dir + fileName. Returns the
	 * picture, or null on failure.
	 */
	public static Bitmap loadImageToSDcard(String url, String dir, String fileName, boolean save) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setReadTimeout(DEFAULT_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data = readBytes(conn.getInputStream());
			// The bytes are written to disk before decoding, so a reply that is not a picture is
			// still saved even though the call then returns null.
			if (save) {
				File folder = new File(dir);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(folder, fileName));
				fos.write(data);
				fos.close();
			}
			// decodeByteArray gives null when the bytes are not a picture it can read.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			LogUtil.e("load image " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Lower-case hex MD5 of the text, used for cache file names.
	 */
	public static String md5(String text) {
		// Delegates to CommonUtil, so both give the same names for the same text.
		return CommonUtil.md5(text);
	}

	/**
	 * Makes a list as tall as all its rows, for a list that must not scroll by itself.
	 */
	public static void countListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// A measure spec of 0 means UNSPECIFIED, so each row reports its natural height
			// regardless of the list's width.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Adds one divider between each pair of rows: three rows of 40 px with 2 px dividers give
		// 124 px.
		height += listView.getDividerHeight() * (adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// A list that has no layout params yet gets new ones that fill the parent's width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}

	/**
	 * Closes the stream it was given, so callers must not read from it afterwards.
	 */
	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}

	private static String readString(InputStream in) throws IOException {
		return new String(readBytes(in), CHARSET);
	}
}
