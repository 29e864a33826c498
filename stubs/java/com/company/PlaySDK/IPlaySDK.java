/*
 * Stand-in for the Dahua video player library (PlaySDK). The real one is a native decoder that
 * draws a stream on a SurfaceView; a real device provides it. This replacement holds only the
 * calls the app makes and decodes nothing. Every call answers success, which is non-zero for
 * the player, as the callers read it.
 */
package com.company.PlaySDK;

import android.view.SurfaceView;

/**
 * The player entry points, all static. A port is one player; non-zero answers mean success.
 */
public class IPlaySDK {
	private static final int OK = 1;
	/** The next port PLAYGetFreePort hands out. */
	private static int nextPort = 1;

	public static synchronized int PLAYGetFreePort() {
		return nextPort++;
	}

	public static int InitSurface(int nPort, SurfaceView surface) {
		return OK;
	}

	public static int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
		return OK;
	}

	/**
	 * Takes nSize bytes of stream data for the port; they are not decoded here.
	 */
	public static int PLAYInputData(int nPort, byte[] pBuf, int nSize) {
		return OK;
	}

	public static int PLAYPlay(int nPort, SurfaceView surface) {
		return OK;
	}

	public static int PLAYPlaySoundShare(int nPort) {
		return OK;
	}

	public static int PLAYStopSoundShare(int nPort) {
		return OK;
	}

	public static int PLAYStop(int nPort) {
		return OK;
	}

	public static int PLAYCloseStream(int nPort) {
		return OK;
	}

	public static int PLAYDestroyStream(int nPort) {
		return OK;
	}
}
