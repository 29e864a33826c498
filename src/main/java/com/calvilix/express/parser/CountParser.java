/*
 * Copies the sign, rec, problem and disp counters from data into a map when success is true;
 * otherwise the map is empty.
 */
package com.calvilix.express.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CountParser extends BaseParser<HashMap<String, String>> {

	@Override
	public HashMap<String, String> parseJSON(String jsonStr)
			throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		HashMap<String, String> hm = new HashMap<String, String>();
		if (js.getBoolean("success")) {
			// All four keys are required; one missing key throws and no partial map is returned.
			JSONObject jo = new JSONObject(js.getString("data"));
			hm.put("sign", jo.getString("sign"));
			hm.put("rec", jo.getString("rec"));
			hm.put("problem", jo.getString("problem"));
			hm.put("disp", jo.getString("disp"));
		}
		return hm;
	}

}
