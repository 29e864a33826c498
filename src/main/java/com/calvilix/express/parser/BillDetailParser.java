/*
 * Converts a reply's dataList array into BillDetailBean objects, one per entry, with every missing
 * field defaulting to the empty string. Entries are added from the last array element to the
 * first, so the list is in reverse server order.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.BillDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailParser extends BaseParser<ArrayList<BillDetailBean>> {

	@Override
	public ArrayList<BillDetailBean> parseJSON(String jsonStr)
			throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		JSONArray jsonArray = js.getJSONArray("dataList");
		ArrayList<BillDetailBean> bdbs = new ArrayList<BillDetailBean>();
		for (int i = jsonArray.length() - 1; i >= 0; i --) {
			BillDetailBean bdb = new BillDetailBean();
			// Each element is read as text and parsed again, so elements must be JSON objects; a
			// plain value throws JSONException.
			JSONObject bdbJsonObject = new JSONObject(jsonArray.getString(i));
			bdb.setBillCode(bdbJsonObject.optString("billCode", ""));
			bdb.setScanType(bdbJsonObject.optString("scanType", ""));
			bdb.setScanDate(bdbJsonObject.optString("scanDate", ""));
			bdb.setPnSiteCode(bdbJsonObject.optString("pnSiteCode", ""));
			bdb.setPnSiteName(bdbJsonObject.optString("pnSiteName", ""));
			bdb.setRemark(bdbJsonObject.optString("remark", ""));
			bdb.setScannerCode(bdbJsonObject.optString("scannerCode", ""));
			bdb.setScannerName(bdbJsonObject.optString("scannerName", ""));
			bdb.setScanSiteCode(bdbJsonObject.optString("scanSiteCode", ""));
			bdb.setScanSiteName(bdbJsonObject.optString("scanSiteName", ""));
			bdb.setWeight(bdbJsonObject.optString("weight", ""));
			bdbs.add(bdb);
		}
		return bdbs;
	}

	public String getStr(String str) {
		// Returns the text before the last comma, e.g. "a,b,c" gives "a,b"; with no comma
		// lastIndexOf is -1 and substring throws.
		return str.substring(0, str.lastIndexOf(","));
	}

}
