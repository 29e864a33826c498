/*
 * Stand-in for the Dahua video platform SDK (DPSDK). The real SDK is a native library that talks
 * to a video platform server; a real device and server provide it. This replacement holds only
 * what the app's callers use.
 */
package com.dh.DpsdkCore;

/**
 * A device group (department) of the platform, filled by DPSDK_GetDGroupRootInfo.
 */
public class Dep_Info_t {
	public byte[] szCoding = new byte[64];

	public Dep_Info_t() {
	}
}
