// Stand-in for Umeng social share (com.umeng.socialize): the Sina Weibo sign-in handler; it signs in nowhere.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
