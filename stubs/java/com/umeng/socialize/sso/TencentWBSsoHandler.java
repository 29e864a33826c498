// Stand-in for Umeng social share (com.umeng.socialize): the Tencent Weibo sign-in handler; it signs in nowhere.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
