// Stand-in for xUtils 2 (com.lidroid.xutils): the callback of HttpUtils.send, called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Before the request is sent. */
	public void onStart() {
	}

	/** Once the request body has been sent (isUploading true, current == total). */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/** A 2xx answer; result holds the body as a String. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Another status code (error.getExceptionCode()), or no answer (code 0). */
	public abstract void onFailure(HttpException error, String msg);
}
