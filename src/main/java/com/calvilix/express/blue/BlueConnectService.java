package com.calvilix.express.blue;

import android.content.Context;
import android.os.Handler;

/**
 * Scanner-gun link of BluebindService. It reports state changes as message 1
 * (BluebindService.MESSAGE_STATE_CHANGE); the other messages are those of BlueLink.
 */
public class BlueConnectService extends BlueLink {
	public static final int MESSAGE_STATE_CHANGE = 1;

	public BlueConnectService(Context context, Handler handler) {
		super(context, handler, MESSAGE_STATE_CHANGE);
	}

}
