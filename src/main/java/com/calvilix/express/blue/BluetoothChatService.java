/*
 * A BlueLink whose only addition is passing 10 to the superclass as the state-change message code;
 * all connection behaviour comes from BlueLink.
 */
package com.calvilix.express.blue;

import android.content.Context;
import android.os.Handler;

/**
 * Scanner-gun link of BlueBindAcy. It reports state changes as message 10
 * (BlueBindAcy.MESSAGE_STATE_CHANGE); the other messages are those of BlueLink.
 */
public class BluetoothChatService extends BlueLink {
	public static final int MESSAGE_STATE_CHANGE = 10;

	public BluetoothChatService(Context context, Handler handler) {
		super(context, handler, MESSAGE_STATE_CHANGE);
	}

}
