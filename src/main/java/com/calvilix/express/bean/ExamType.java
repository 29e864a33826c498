/*
 * Describes one exam type with a numeric id plus EXAM_TYPE_ID, EXAM_TYPE_NAME, EXAM_LIMIT_TIME,
 * EXAM_NUM, EXAM_DIFFICULTY and UPDATE_TIME, all but id kept as strings.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class ExamType implements Serializable {
	private static final long serialVersionUID = 8470272127895669203L;
	/**
	 * id is a primitive long, so an instance that never had it set reports 0, not null.
	 */
	private long id;
	private String EXAM_TYPE_ID;
	private String EXAM_TYPE_NAME;
	/**
	 * These values are text; a caller needing numbers must parse them, and Integer.parseInt on a
	 * null or non-numeric value throws NumberFormatException, so "30" gives 30 but "30min" throws.
	 */
	private String EXAM_LIMIT_TIME;
	private String EXAM_NUM;
	private String EXAM_DIFFICULTY;
	private String UPDATE_TIME;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEXAM_TYPE_ID() {
		return EXAM_TYPE_ID;
	}

	public void setEXAM_TYPE_ID(String eXAM_TYPE_ID) {
		EXAM_TYPE_ID = eXAM_TYPE_ID;
	}

	public String getEXAM_TYPE_NAME() {
		return EXAM_TYPE_NAME;
	}

	public void setEXAM_TYPE_NAME(String eXAM_TYPE_NAME) {
		EXAM_TYPE_NAME = eXAM_TYPE_NAME;
	}

	public String getEXAM_LIMIT_TIME() {
		return EXAM_LIMIT_TIME;
	}

	public void setEXAM_LIMIT_TIME(String eXAM_LIMIT_TIME) {
		EXAM_LIMIT_TIME = eXAM_LIMIT_TIME;
	}

	public String getEXAM_NUM() {
		return EXAM_NUM;
	}

	public void setEXAM_NUM(String eXAM_NUM) {
		EXAM_NUM = eXAM_NUM;
	}

	public String getEXAM_DIFFICULTY() {
		return EXAM_DIFFICULTY;
	}

	public void setEXAM_DIFFICULTY(String eXAM_DIFFICULTY) {
		EXAM_DIFFICULTY = eXAM_DIFFICULTY;
	}

	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}

	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}

}
