/*
 * Holds one exam question with its ID, title and exactly four result slots A to D; ApplyListInfo
 * collects these into exam_list. Every field starts null until its setter runs.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class QuestionInfo implements Serializable {
	private static final long serialVersionUID = 1700354578813023357L;
	private String EXAM_ID;
	private String EXAM_TITLE;
	/**
	 * A, B, C and D each have their own field rather than a list, so a fifth option would need a
	 * new field and accessor pair.
	 */
	private String EXAM_RESULT_A;
	private String EXAM_RESULT_B;
	private String EXAM_RESULT_C;
	private String EXAM_RESULT_D;
	public String getEXAM_ID() {
		return EXAM_ID;
	}
	public void setEXAM_ID(String eXAM_ID) {
		EXAM_ID = eXAM_ID;
	}
	public String getEXAM_TITLE() {
		return EXAM_TITLE;
	}
	public void setEXAM_TITLE(String eXAM_TITLE) {
		EXAM_TITLE = eXAM_TITLE;
	}
	public String getEXAM_RESULT_A() {
		return EXAM_RESULT_A;
	}
	public void setEXAM_RESULT_A(String eXAM_RESULT_A) {
		EXAM_RESULT_A = eXAM_RESULT_A;
	}
	public String getEXAM_RESULT_B() {
		return EXAM_RESULT_B;
	}
	public void setEXAM_RESULT_B(String eXAM_RESULT_B) {
		EXAM_RESULT_B = eXAM_RESULT_B;
	}
	public String getEXAM_RESULT_C() {
		return EXAM_RESULT_C;
	}
	public void setEXAM_RESULT_C(String eXAM_RESULT_C) {
		EXAM_RESULT_C = eXAM_RESULT_C;
	}
	public String getEXAM_RESULT_D() {
		return EXAM_RESULT_D;
	}
	public void setEXAM_RESULT_D(String eXAM_RESULT_D) {
		EXAM_RESULT_D = eXAM_RESULT_D;
	}
	
	
}
