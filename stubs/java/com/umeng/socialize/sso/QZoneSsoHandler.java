// Stand-in for Umeng social share (com.umeng.socialize): the QZone sign-in handler; it signs in nowhere.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity) {
	}
}
