/*
 * Stand-in for the Dahua video platform SDK (DPSDK). The real SDK is a native library that talks
 * to a video platform server; a real device and server provide it. This replacement holds only
 * what the app's callers use.
 */
package com.dh.DpsdkCore;

/**
 * The request of DPSDK_GetRecordStreamByTime: one camera's record between two times in seconds.
 */
public class Get_RecordStream_Time_Info_t {
	public long uBeginTime;
	public long uEndTime;
	public byte[] szCameraId;
	public int nMode;
	public int nRight;
	public int nSource;

	public Get_RecordStream_Time_Info_t() {
	}
}
