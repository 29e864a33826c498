/*
 * Extracts the UPDATE_TIME of a task reply or completion, returning "-1" when status is false.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
* @description 任务回复或完成
*/
public class ReplayTaskpaser extends BaseParser<String> {

	@Override
    public String parseJSON(String jsonStr) throws JSONException {
		// A null response skips parsing and null is returned.
		if (jsonStr != null) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			boolean status = jsonObject.getBoolean("status");
			if (status) {
				jsonStr = jsonObject.getString("UPDATE_TIME");
			} else {
				jsonStr = "-1";
			}
		}
	    return jsonStr;
    }	
	
}
