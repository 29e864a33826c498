/*
 * Returns the response's success value as a string and throws JSONException when that key is
 * missing.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class YZCodeParser extends BaseParser<String>{
	@Override
	public String parseJSON(String json) throws JSONException {
		JSONObject js = new JSONObject(json);
		return js.getString("success");
	}
}
