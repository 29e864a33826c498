package com.calvilix.express.bean;

import java.io.Serializable;

/**
 * Sign scan in SCAN_DB.db. The int id is assigned by the database on save. upload is "0" until
 * the CSV upload succeeds, then "1".
 */
public class SendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String num;
	private String time;
	private String name;
	private String userName;
	private String upload = "0";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	/**
	 * Two scans are the same parcel when their bill numbers match, so list contains/remove find a
	 * scan again by num alone.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SendBean)) {
			return false;
		}
		String other = ((SendBean) o).num;
		return num == null ? other == null : num.equals(other);
	}

	@Override
	public int hashCode() {
		return num == null ? 0 : num.hashCode();
	}

}
