/*
 * Bundles a request's URL, string-to-string parameters, parser, Android Context and message as
 * public fields with no accessors or checks.
 */
package com.calvilix.express.bean;

import android.content.Context;

import com.calvilix.express.parser.BaseParser;

import java.util.HashMap;

public class RequestVo {
	public String requestUrl;
	public HashMap<String, String> requestDataMap;
	public BaseParser<?> jsonParser;
	public Context context;
	public String msg;

}
