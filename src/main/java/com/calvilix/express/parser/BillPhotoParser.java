/*
 * Extracts photo entries for the one bill number given at construction. On a "true" status it
 * reads object "0", takes the array stored under the bill number key, and maps each item's
 * SITE_NAME and COME_PHOTO into a BillPhotoBean; other statuses give an empty list.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.BillPhotoBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPhotoParser extends BaseParser<ArrayList<BillPhotoBean>> {
	private String billNum;
	public BillPhotoParser(String billNum) {
		this.billNum = billNum;
	}
	@Override
	public ArrayList<BillPhotoBean> parseJSON(String jsonStr) throws JSONException {

		JSONObject js = new JSONObject(jsonStr);

		ArrayList<BillPhotoBean> bpbs = new ArrayList<BillPhotoBean>();

		if ("true".equals(js.getString("status"))) {
			JSONObject js0 = new JSONObject(js.getString("0"));
			// A reply lacking the bill number key throws JSONException rather than returning an
			// empty list.
			JSONArray jsonArray = new JSONArray(js0.getString(billNum));
			for (int i = 0; i < jsonArray.length(); i ++) {
				JSONObject photojs = jsonArray.getJSONObject(i);
				BillPhotoBean bpb = new BillPhotoBean();
				String siteName = photojs.getString("SITE_NAME");
				String photoUrl = photojs.getString("COME_PHOTO");
				bpb.setPhotoUrl(photoUrl);
				bpb.setSiteName(siteName);
				bpbs.add(bpb);
			}
			
			return bpbs;
		} else {
			return bpbs;
		}
	}

}
