/*
 * Stand-in for the Dahua video platform SDK (DPSDK). The real SDK is a native library that talks
 * to a video platform server; a real device and server provide it. This replacement holds only
 * what the app's callers use.
 */
package com.dh.DpsdkCore;

/**
 * Receives the media bytes of a stream opened by DPSDK_GetRecordStreamByTime.
 */
public interface fMediaDataCallback {
	void invoke(int nPDLLHandle, int nSeq, int nMediaType, byte[] szNodeId, int nParamVal,
			byte[] szData, int nDataLen);
}
