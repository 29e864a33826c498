/*
 * Turns a reply into "true" when its status field equals "true", and into the empty string for any
 * other status.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeFriendParser extends BaseParser<String> {

    @Override
	public String parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
        if("true".equals(js.getString("status"))) {
        	return "true";
        } else {
        	return "";
        }
	}

	
}
