/*
 * Maps the success field to 1 when true and -1 otherwise; a missing success field throws
 * JSONException.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class BindGunParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		if (jsonObject.getBoolean("success")) {
			return 1;
		} else {
			return -1;
		}
	}
	
}
