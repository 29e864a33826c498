/*
 * Collects the non-empty device_camera_id values from page.items, keeping array order.
 */
package com.calvilix.express.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJCameraIDParser extends BaseParser<ArrayList<String>> {

	@Override
	public ArrayList<String> parseJSON(String jsonStr) throws JSONException {
		
		ArrayList<String> cameraIDs = new ArrayList<String>();
		
		// page is read as text and parsed again, so it may be a nested object or an encoded
		// string.
		JSONObject js = new JSONObject(new JSONObject(jsonStr).getString("page"));
		JSONArray jsArr = js.getJSONArray("items");
		for (int i = 0; i < jsArr.length(); i++) {
			// Items without this key yield "" and are skipped.
			String ID = jsArr.getJSONObject(i).optString("device_camera_id", "");
			if (!"".equals(ID)) {
				cameraIDs.add(ID);
			}
		}
		return cameraIDs;
	}

}
