// Stand-in for Umeng social share (com.umeng.socialize): the service kind passed to UMServiceFactory.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
