/*
 * Maps the reply's status field to a result: both "true" and "addfalse" come back as "true", and
 * any other status string is returned unchanged.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendParser extends BaseParser<String> {

    @Override
	public String parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
        if(!"true".equals(js.getString("status"))&& !"addfalse".equals(js.getString("status"))) {
        	
        	return js.getString("status");
        	
        } else {
        	return "true";
        }
	}

	
}
