/*
 * Builds a BillBean summary from a tracking reply's dataList. The raw array text is kept, each
 * entry becomes a BillDetailBean, and the last array element supplies the date, bill number,
 * status text and signed flag. Entries are walked from the end, so the first one handled is the
 * summary source.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.BillBean;
import com.calvilix.express.bean.BillDetailBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillAttentionParser extends BaseParser<BillBean> {

	@Override
	public BillBean parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		JSONArray jsonArray = js.getJSONArray("dataList");
	
		BillBean billBean = new BillBean();
		// getString on an array value returns its JSON text, so setData receives the whole
		// dataList serialized.
		billBean.setData(js.getString("dataList"));
	
		ArrayList<BillDetailBean> bdbs = new ArrayList<BillDetailBean>();
		for (int i = jsonArray.length() - 1; i >= 0; i --) {
			BillDetailBean bdb = new BillDetailBean();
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
			// True only on the first pass, which is the last element of dataList; an empty
			// dataList leaves all summary fields unset.
			if (i == jsonArray.length() - 1) {
				billBean.setDate(bdbJsonObject.optString("scanDate", ""));
				billBean.setBillNum(bdb.getBillCode());
				// optString yields the text "null" for a JSON null, which is what this compares
				// against; then the forwarding part is left out, e.g. scan type "X" at site "A"
				// gives "X【A】".
				if(bdb.getPnSiteName().equals("null")){
					billBean.setInfo(bdb.getScanType()+"【"+bdb.getScanSiteName()+"】");
				}else{
					billBean.setInfo(bdb.getScanType()+"【"+bdb.getScanSiteName()+"】"+", 正发往【"+bdb.getPnSiteName()+"】");
				}
				// The signed flag depends only on whether the latest scan type contains 签收.
				if (bdb.getScanType().contains("签收")) {
					billBean.setSign(true);
				} else {
					billBean.setSign(false);
				}
			}
		}
	
		return billBean;
	}

}
