// Stand-in for Umeng social share (com.umeng.socialize): the share platforms the screens name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE
}
