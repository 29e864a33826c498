// Stand-in for Umeng social share (com.umeng.socialize): the common type of the sign-in handlers SocializeConfig.setSsoHandler takes.
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
}
