/*
 * Pairs an exam note ID with its list of QuestionInfo entries. The getter hands back the stored
 * ArrayList itself, so changes made through it show up in this object.
 */
package com.calvilix.express.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplyListInfo implements Serializable {
	private static final long serialVersionUID = -153499732793012448L;
	private String EXAM_NOTE_ID;
	private ArrayList<QuestionInfo> exam_list;
	public String getEXAM_NOTE_ID() {
		return EXAM_NOTE_ID;
	}
	public void setEXAM_NOTE_ID(String eXAM_NOTE_ID) {
		EXAM_NOTE_ID = eXAM_NOTE_ID;
	}
	public ArrayList<QuestionInfo> getExam_list() {
		return exam_list;
	}
	public void setExam_list(ArrayList<QuestionInfo> exam_list) {
		this.exam_list = exam_list;
	}
	
}
