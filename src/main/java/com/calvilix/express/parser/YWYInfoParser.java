/*
 * Turns the data array of an employee-list response into EmployeeBean objects holding each name
 * and code, saves them all to SCAN_DB.db through xUtils, and returns the list.
 */
package com.calvilix.express.parser;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.bean.EmployeeBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWYInfoParser extends BaseParser<ArrayList<EmployeeBean>>{
	private DbUtils db;
	public YWYInfoParser(Context ctx) {
		// The database is opened once here and reused by every parseJSON call.
		db = DbUtils.create(ctx, "SCAN_DB.db");
	}
	@Override
	public ArrayList<EmployeeBean> parseJSON(String json) throws JSONException {
		JSONObject js = new JSONObject(json);
		JSONArray jsarr = new JSONArray(js.getString("data"));
		ArrayList<EmployeeBean> ebs = new ArrayList<EmployeeBean>();
		for (int i = 0; i < jsarr.length(); i++) {
			EmployeeBean eb = new EmployeeBean();
			// Each element is read as text and parsed again. Both the name and the code are
			// required.
			JSONObject jsonObject = new JSONObject(jsarr.getString(i));
			eb.setUserName(jsonObject.getString("EMPLOYEE_NAME"));
			eb.setUserCode(jsonObject.getString("EMPLOYEE_CODE"));
			ebs.add(eb);
		}
		try {
			// If saveAll throws, the exception is logged and the parsed list is still returned.
			db.saveAll(ebs);
		} catch (DbException e) {
			
			e.printStackTrace();
		}
		return ebs;
	}
}
