// Stand-in for Umeng social share (com.umeng.socialize): the entity handed to SnsPostListener.onComplete; it holds nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
