/*
 * Turns a penalty-bill response into a list of bill codes, taking BILL_CODE from each entry of the
 * array stored as a JSON string under key "0".
 */
package com.calvilix.express.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*
* @description 获取在罚单列表
*/
public class PenaltyBillpaser extends BaseParser<ArrayList<String>> {

	/**
	 * Replaced by a new list on each call.
	 */
	private ArrayList<String> bills;
	@Override
    public ArrayList<String> parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		bills = new ArrayList<String>();
		// Any status other than the string "false" counts as success; on "false" an empty list is
		// returned, not null.
		if (!"false".equals(js.getString("status"))) {
			String array = js.getString("0");
			JSONArray jsonArray = new JSONArray(array);
			for (int i = 0; i < jsonArray.length(); i++) {
				bills.add(jsonArray.getJSONObject(i).getString("BILL_CODE"));
			}
		}

	    return bills;
    }
}
