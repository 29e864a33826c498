/*
 * Builds an ApplyListInfo from a "true" reply, holding the note id plus one QuestionInfo for each
 * exam_list entry with its title and four answer options.
 */
package com.calvilix.express.parser;

import com.calvilix.express.bean.ApplyListInfo;
import com.calvilix.express.bean.QuestionInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamContentParser extends BaseParser<ApplyListInfo> {
	/**
	 * The result is kept in this field, so a non-true status returns whatever an earlier call on
	 * the same instance built, or null before any successful call.
	 */
	private ApplyListInfo apply_list = null;

	@Override
	public ApplyListInfo parseJSON(String jsonStr) throws JSONException {
		JSONObject js = new JSONObject(jsonStr);
		if ("true".equals(js.getString("status"))) {
			String apply = js.getString("apply_list");
			apply_list = new ApplyListInfo();
			JSONObject apply_list_str = new JSONObject(apply);
			apply_list.setEXAM_NOTE_ID(apply_list_str.getString("EXAM_NOTE_ID"));
			String questions = apply_list_str.getString("exam_list");
			JSONArray jsArray = new JSONArray(questions);
			ArrayList<QuestionInfo> quests = new ArrayList<QuestionInfo>();
			for (int i = 0; i < jsArray.length(); i++) {
				QuestionInfo quest = new QuestionInfo();
				JSONObject jsonObject = jsArray.getJSONObject(i);
				// Every question key is required; a missing one throws JSONException, leaving the
				// field holding a new ApplyListInfo without its exam list.
				quest.setEXAM_ID(jsonObject.getString("EXAM_ID"));
				quest.setEXAM_TITLE(jsonObject.getString("EXAM_TITLE"));
				quest.setEXAM_RESULT_A(jsonObject.getString("EXAM_RESULT_A"));
				quest.setEXAM_RESULT_B(jsonObject.getString("EXAM_RESULT_B"));
				quest.setEXAM_RESULT_C(jsonObject.getString("EXAM_RESULT_C"));
				quest.setEXAM_RESULT_D(jsonObject.getString("EXAM_RESULT_D"));
				quests.add(quest);
			}
			apply_list.setExam_list(quests);
		}
		return apply_list;
	}

}
