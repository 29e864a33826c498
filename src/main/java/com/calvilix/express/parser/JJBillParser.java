/*
 * Maps the data array into JJBILLBean rows of bill code, scan date and weight when success reads
 * as "true"; any other value yields an empty list.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.JJBILLBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJBillParser extends BaseParser<ArrayList<JJBILLBean>> {

	@Override
	public ArrayList<JJBILLBean> parseJSON(String jsonStr) throws JSONException{
		JSONObject js = new JSONObject(jsonStr);
		ArrayList<JJBILLBean> jbbs = new ArrayList<JJBILLBean>();
		// success is read with getString, so a JSON boolean true also matches, since it is
		// rendered as the text "true".
		if("true".equals(js.getString("success"))){
			JSONArray jsonArray = js.getJSONArray("data");
			// Reads from the last element down to index 0, giving reverse server order.
			for (int i=jsonArray.length()-1; i>=0; i--) {
				JJBILLBean jbb = new JJBILLBean();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Each row needs all three keys; a missing one throws JSONException.
				jbb.setBILL_CODE(jsonObject.getString("BILL_CODE"));
				jbb.setSCAN_DATE(jsonObject.getString("SCAN_DATE"));
				jbb.setWEIGHT(jsonObject.getString("WEIGHT"));
				jbbs.add(jbb);
			}
			return jbbs;
		}else{
			return jbbs;
		}
	}

}
