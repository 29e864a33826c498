// Stand-in for Umeng social share (com.umeng.socialize): there is no network and no sign-in here, so
// postShare sends nothing and reports a failure code to its listener.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	/** The code postShare reports: not 200, the code of a successful share. */
	private static final int SHARE_FAILED = 40000;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	UMSocialService() {
	}

	/** Accepted; nothing is shared. */
	public void setShareContent(String content) {
	}

	/** Accepted; nothing is shared. */
	public void setShareImage(UMImage image) {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Calls listener.onStart(), then onComplete(platform, SHARE_FAILED, entity); nothing is sent. */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// Both callbacks run before postShare returns; Umeng calls onComplete later, once the
		// share request ends.
		listener.onStart();
		listener.onComplete(platform, SHARE_FAILED, entity);
	}
}
