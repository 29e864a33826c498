// Stand-in for Umeng social share (com.umeng.socialize): the WeChat platform settings; the titles are accepted and not used.
package com.umeng.socialize.controller;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
