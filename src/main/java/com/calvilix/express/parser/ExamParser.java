/*
 * Parses the exam type list and records the reply's UPDATE_TIME in the "exam" shared preferences
 * under Constant.EXAMTYPE_UPDATETIME. When status is "true" each type_list entry becomes an
 * ExamType; otherwise the result is null.
 */
package com.calvilix.express.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvilix.express.MyApplication;
import com.calvilix.express.bean.ExamType;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamParser extends BaseParser<List<ExamType>> {
	
	@Override
	public List<ExamType> parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		List<ExamType> ExamTypeList = null;
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("exam", Context.MODE_PRIVATE);
		// The time is stored before status is checked, so it is saved even for a non-true reply,
		// and commit writes synchronously. A missing UPDATE_TIME throws before anything else is
		// parsed.
		sp.edit().putString(Constant.EXAMTYPE_UPDATETIME, js.getString("UPDATE_TIME")).commit();
		LogUtil.e("考试类型更新时间"+js.getString("UPDATE_TIME"));
		if("true".equals(js.getString("status"))){
			String type_list_js =js.getString("type_list");
			JSONArray type_list = new JSONArray(type_list_js);
			ExamTypeList = new ArrayList<ExamType>();
			for (int i = 0; i < type_list.length(); i++) {
				JSONObject jsonObject = type_list.getJSONObject(i);
				ExamType examType = new ExamType();
				// All six keys are required per entry; a missing one throws JSONException after
				// the update time has already been committed.
				examType.setEXAM_TYPE_ID(jsonObject.getString("EXAM_TYPE_ID"));
				examType.setEXAM_TYPE_NAME(jsonObject.getString("EXAM_TYPE_NAME"));
				examType.setEXAM_LIMIT_TIME(jsonObject.getString("EXAM_LIMIT_TIME"));
				examType.setEXAM_NUM(jsonObject.getString("EXAM_NUM"));
				examType.setEXAM_DIFFICULTY(jsonObject.getString("EXAM_DIFFICULTY"));
				examType.setUPDATE_TIME(jsonObject.getString("UPDATE_TIME"));
				ExamTypeList.add(examType);
			}
		}
		return ExamTypeList;
	}

}
