// Stand-in for xUtils 2 (com.lidroid.xutils): the headers and body fields HttpUtils.send sends.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	/** A file part; with one, a POST is sent as multipart/form-data. */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	/** Each entry is { name, value }. */
	public List<String[]> getHeaders() {
		return headers;
	}

	/** Each entry is { name, String or File }, in the order added. */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}
}
