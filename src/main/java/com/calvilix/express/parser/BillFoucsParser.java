/*
 * Reports true when status is "true", or when status is anything else but the optional type field
 * equals "repeat"; otherwise false.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class BillFoucsParser extends BaseParser<Boolean> {

	@Override
	public Boolean parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		Boolean b = false;
		
		if ("true".equals(js.getString("status"))) {
			b = true;
		} else {
			if ("repeat".equals(js.optString("type", ""))) {
				b = true;
			} else {
				b = false;
			}
		}
		
		return b;
	}

}
