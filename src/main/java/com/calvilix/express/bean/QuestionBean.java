/*
 * Holds one record with an id, time, reason, remarks, bill number num, upload marker and user
 * name. Equality and hashing use only num, so collections treat two instances with one bill number
 * as the same entry.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class QuestionBean implements Serializable {
	private static final long serialVersionUID = -6128986667113276412L;
	private String id;
	private String questTime;
	private String reason;
	private String reMarks = "";
	private String num;// 单号
	/**
	 * upload starts as the string "0" and reMarks as "", so both read non-null before any setter;
	 * the other fields start null.
	 */
	private String upload = "0";
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestTime() {
		return questTime;
	}

	public void setQuestTime(String questTime) {
		this.questTime = questTime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReMarks() {
		return reMarks;
	}

	public void setReMarks(String reMarks) {
		this.reMarks = reMarks;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	/**
	 * Two scans are the same parcel when their bill numbers match, so list contains/remove find a
	 * scan again by num alone.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof QuestionBean)) {
			return false;
		}
		String other = ((QuestionBean) o).num;
		// Two beans whose num are both null are equal, and a null num never equals a non-null one;
		// reason, time and the other fields are ignored.
		return num == null ? other == null : num.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes only num to match equals: beans with num "A1" and different reasons get the same
		// hash, and a null num hashes to 0.
		return num == null ? 0 : num.hashCode();
	}

}
