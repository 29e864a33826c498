/*
 * Stand-in for the Dahua video platform SDK (DPSDK). The real SDK is a native library that talks
 * to a video platform server; a real device and server provide it. This replacement holds only
 * what the app's callers use.
 */
package com.dh.DpsdkCore;

/**
 * An out-value of the SDK: the SDK handle from DPSDK_Create, or the request sequence from
 * DPSDK_GetRecordStreamByTime.
 */
public class Return_Value_Info_t {
	public int nReturnValue;

	public Return_Value_Info_t() {
	}
}
