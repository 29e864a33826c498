/*
 * Reads the response as a JSON object and returns its "status" value as text, or an empty string
 * when the key is absent.
 */
package com.calvilix.express.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
* @description 报修解析
*/
public class RepairsParser extends BaseParser<String>{

	@Override
    public String parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
	    return js.optString("status", "");
    }	
}
