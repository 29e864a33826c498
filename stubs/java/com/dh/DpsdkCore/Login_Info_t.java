/*
 * Stand-in for the Dahua video platform SDK (DPSDK). The real SDK is a native library that talks
 * to a video platform server; a real device and server provide it. This replacement holds only
 * what the app's callers use.
 */
package com.dh.DpsdkCore;

/**
 * The platform address and account passed to DPSDK_Login.
 */
public class Login_Info_t {
	public byte[] szIp;
	public int nPort;
	public byte[] szUsername;
	public byte[] szPassword;
	public int nProtocol;

	public Login_Info_t() {
	}
}
