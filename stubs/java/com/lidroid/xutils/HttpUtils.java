// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils.send over java.net.HttpURLConnection (so the
// JVM's http.proxyHost/http.proxyPort apply), on a background thread, with the callback on the main thread.
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final String BOUNDARY = "----RequestParamsBoundary20150101";

	/**
	 * Sends the request: GET puts the text fields in the query; POST sends them form-urlencoded, or as
	 * multipart/form-data when a file was added. A 2xx answer goes to onSuccess with the body as the
	 * result; another status or an I/O error goes to onFailure.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					request(handler, method, url, params == null ? new RequestParams() : params, callBack);
				} catch (final IOException e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private <T> void request(Handler handler, HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) throws IOException {
		boolean multipart = false;
		StringBuilder form = new StringBuilder();
		for (Object[] param : params.getBodyParams()) {
			if (param[1] instanceof File) {
				multipart = true;
			} else {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1] == null ? "" : (String) param[1], "UTF-8"));
			}
		}
		String target = url;
		if (method == HttpRequest.HttpMethod.GET && form.length() > 0) {
			target = url + (url.indexOf('?') >= 0 ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setRequestMethod(method.name());
			for (String[] header : params.getHeaders()) {
				conn.addRequestProperty(header[0], header[1]);
			}
			if (method != HttpRequest.HttpMethod.GET) {
				final byte[] body = multipart ? multipartBody(params) : form.toString().getBytes("UTF-8");
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
						: "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// onLoading fires only once, after the whole body is written, with total
						// equal to current. xUtils reports progress step by step during upload and
						// download.
						callBack.onLoading(body.length, body.length, true);
					}
				});
			}
			final int code = conn.getResponseCode();
			final String message = conn.getResponseMessage();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			final String result = in == null ? "" : new String(readAll(in), "UTF-8");
			if (code >= 200 && code < 300) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<T>((T) result));
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(code, message), message);
					}
				});
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] multipartBody(RequestParams params) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object[] param : params.getBodyParams()) {
			String name = (String) param[0];
			StringBuilder head = new StringBuilder("--").append(BOUNDARY).append("\r\n");
			if (param[1] instanceof File) {
				File file = (File) param[1];
				head.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
						.append(file.getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					out.write(readAll(in));
				} finally {
					in.close();
				}
			} else {
				head.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
						.append(param[1] == null ? "" : (String) param[1]);
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
