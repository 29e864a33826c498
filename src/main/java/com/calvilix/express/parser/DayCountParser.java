/*
 * Turns the array under key "0" into CountBillBean rows, reading num, disp, problem and sign with
 * empty-string defaults; any status other than "true" gives an empty list.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.CountBillBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayCountParser extends BaseParser<ArrayList<CountBillBean>> {
	@Override
	public ArrayList<CountBillBean> parseJSON(String jsonStr) throws JSONException {

		JSONObject js = new JSONObject(jsonStr);
		ArrayList<CountBillBean> cbbs = new ArrayList<CountBillBean>();
		if ("true".equals(js.getString("status"))) {
			JSONArray jsonArray = js.getJSONArray("0");
			// Walks from the last element to the first, so the list is in reverse server order.
			for (int i = jsonArray.length() - 1; i >= 0; i --) {
				CountBillBean cbb = new CountBillBean();
				JSONObject jo = jsonArray.getJSONObject(i);
				cbb.setBillNum(jo.optString("num", ""));
				cbb.setDisp(jo.optString("disp", ""));
				cbb.setProblem(jo.optString("problem", ""));
				cbb.setSign(jo.optString("sign", ""));
				cbbs.add(cbb);
			}
			return cbbs;
		} else {
			return cbbs;
		}
	}

}
