// Stand-in for Umeng social share (com.umeng.socialize): UMSocialService.getConfig(); the platform
// settings are accepted and not used, since nothing is ever sent.
package com.umeng.socialize.bean;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		return new UMWXHandler();
	}

	public void supportQQPlatform(Activity activity, String appId, String contentUrl) {
	}

	public void supportQQPlatform(Activity activity, boolean flag, String contentUrl) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}
}
