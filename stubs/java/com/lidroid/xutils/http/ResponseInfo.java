// Stand-in for xUtils 2 (com.lidroid.xutils): the answer HttpUtils hands to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/** The response body. */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
