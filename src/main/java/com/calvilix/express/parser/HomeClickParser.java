/*
 * Returns 1 when status equals "true" and 0 for any other status; a missing status throws
 * JSONException.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeClickParser extends BaseParser<Integer> {

	@Override
	public Integer parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		if("true".equals(js.getString("status"))){
			return 1;
		}
		return 0;
	}

	
}
