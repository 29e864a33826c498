/*
 * Extracts the MESSAGE_ID of a published message, returning "-1" when status is false and null for
 * null input.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
* @description 消息发布
*/
public class SendNotitationPaser extends BaseParser<String> {

	@Override
    public String parseJSON(String jsonStr) throws JSONException {
		if (jsonStr != null) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// getBoolean also accepts the strings "true" and "false"; any other value throws
			// JSONException.
			boolean status = jsonObject.getBoolean("status");
			if (status) {
				jsonStr = jsonObject.getString("MESSAGE_ID");
			} else {
				jsonStr = "-1";
			}
		}
	    return jsonStr;
    }	
	
}
