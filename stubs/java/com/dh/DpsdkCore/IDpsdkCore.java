/*
 * Stand-in for the Dahua video platform SDK (DPSDK). The real SDK is a native library that talks
 * to a video platform server; a real device and server provide it. This replacement holds only
 * the calls the app makes. It opens no network connection: every call answers 0 (success, as
 * the callers read DPSDK results) but a login without an address or user, and a record stream
 * is a small sample made here in code.
 */
package com.dh.DpsdkCore;

/**
 * The SDK entry points, all static. 0 means success.
 */
public class IDpsdkCore {
	/** The handle DPSDK_Create hands out; the callers pass it back to every later call. */
	private static int nextHandle = 1;
	/** The sequence of each record stream request. */
	private static int nextSeq = 1;

	/** The media type passed to fMediaDataCallback for the sample. */
	private static final int MEDIA_TYPE_VIDEO = 1;
	/** The sample stream is fed in chunks of this size. */
	private static final int SAMPLE_CHUNK = 256;

	public IDpsdkCore() {
	}

	/**
	 * Creates an SDK instance and puts its handle in ret.nReturnValue.
	 */
	public static synchronized int DPSDK_Create(int nType, Return_Value_Info_t ret) {
		ret.nReturnValue = nextHandle++;
		return 0;
	}

	public static int DPSDK_Destroy(int nPDLLHandle) {
		return 0;
	}

	/**
	 * Accepts any account with a server address and a user name, and refuses (1) one without.
	 * No connection is made.
	 */
	public static int DPSDK_Login(int nPDLLHandle, Login_Info_t loginInfo, int nTimeout) {
		// The port, password and protocol are never read, so any password is accepted here; a real
		// platform login refuses a wrong account.
		return loginInfo.szIp.length == 0 || loginInfo.szUsername.length == 0 ? 1 : 0;
	}

	public static int DPSDK_Logout(int nPDLLHandle, int nTimeout) {
		return 0;
	}

	public static int DPSDK_SetCompressType(int nPDLLHandle, int nCompressType) {
		return 0;
	}

	/**
	 * Loads the device groups. There are none here; nGroupLen.nReturnValue is set to 0.
	 */
	public static int DPSDK_LoadDGroupInfo(int nPDLLHandle, Return_Value_Info_t nGroupLen,
			int nTimeout) {
		nGroupLen.nReturnValue = 0;
		return 0;
	}

	/**
	 * Answers the root group; its coding is left as it is.
	 */
	public static int DPSDK_GetDGroupRootInfo(int nPDLLHandle, Dep_Info_t depInfo) {
		return 0;
	}

	public static int DPSDK_ControlVideoAlarmHost(int nPDLLHandle, byte[] szCameraId,
			int nControlType, int nParam, int nTimeout) {
		return 0;
	}

	public static int DPSDK_ControlNetAlarmHostCmd(int nPDLLHandle, byte[] szCameraId,
			int nCmd, int nChannel, int nParam1, int nParam2, int nTimeout) {
		return 0;
	}

	/**
	 * Opens one camera's record between two times. The request sequence goes into
	 * nPlaybackSeq.nReturnValue, and the sample stream is fed to fun before this returns.
	 */
	public static int DPSDK_GetRecordStreamByTime(int nPDLLHandle,
			Return_Value_Info_t nPlaybackSeq, Get_RecordStream_Time_Info_t timeInfo,
			fMediaDataCallback fun, int nTimeout) {
		int seq;
		synchronized (IDpsdkCore.class) {
			seq = nextSeq++;
		}
		nPlaybackSeq.nReturnValue = seq;
		if (fun != null) {
			// Every camera and time span gets the same sample, because the times and mode fields
			// of timeInfo are never read.
			byte[] sample = sampleStream();
			for (int off = 0; off < sample.length; off += SAMPLE_CHUNK) {
				int len = Math.min(SAMPLE_CHUNK, sample.length - off);
				byte[] chunk = new byte[len];
				System.arraycopy(sample, off, chunk, 0, len);
				fun.invoke(nPDLLHandle, seq, MEDIA_TYPE_VIDEO, timeInfo.szCameraId, 0, chunk, len);
			}
		}
		return 0;
	}

	public static int DPSDK_CloseRecordStreamBySeq(int nPDLLHandle, int nSeq, int nTimeout) {
		return 0;
	}

	/**
	 * The local sample: four frames of 256 bytes, each a start code followed by a counting
	 * pattern.
	 */
	static byte[] sampleStream() {
		byte[] data = new byte[4 * SAMPLE_CHUNK];
		for (int frame = 0; frame < 4; frame++) {
			int base = frame * SAMPLE_CHUNK;
			data[base + 3] = 1;
			for (int i = 4; i < SAMPLE_CHUNK; i++) {
				data[base + i] = (byte) (frame + i);
			}
		}
		return data;
	}
}
