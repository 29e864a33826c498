/*
 * Reads the traces array into BillDetailBean objects in reverse array order, filling only the scan
 * date from acceptTime, the remark, and the scan site name from acceptAddress, each defaulting to
 * the empty string.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.BillDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailParserTB extends BaseParser<ArrayList<BillDetailBean>> {

	@Override
	public ArrayList<BillDetailBean> parseJSON(String jsonStr)
			throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		JSONArray jsonArray = js.getJSONArray("traces");
		ArrayList<BillDetailBean> bdbs = new ArrayList<BillDetailBean>();
		for (int i = jsonArray.length() - 1; i >= 0; i --) {
			BillDetailBean bdb = new BillDetailBean();
			JSONObject bdbJsonObject = new JSONObject(jsonArray.getString(i));
			bdb.setScanDate(bdbJsonObject.optString("acceptTime", ""));
			bdb.setRemark(bdbJsonObject.optString("remark", ""));
			bdb.setScanSiteName(bdbJsonObject.optString("acceptAddress", ""));
			bdbs.add(bdb);
		}
		return bdbs;
	}

	/**
	 * Cuts off the last comma and everything after it; input without a comma makes substring
	 * throw.
	 */
	public String getStr(String str) {
		return str.substring(0, str.lastIndexOf(","));
	}

}
