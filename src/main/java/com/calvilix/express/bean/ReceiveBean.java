package com.calvilix.express.bean;

import java.io.Serializable;

/**
 * Pickup scan in SCAN_DB.db. The id is set to num by the caller. upload is "0" until the CSV
 * upload succeeds, then "1".
 */
public class ReceiveBean implements Serializable, ScanRecord {
	private static final long serialVersionUID = 1L;
	private String id;
	private String num;
	private String time;
	private String receiveName;
	private String receivePhone;
	private String userName;
	private String upload = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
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
		if (!(o instanceof ReceiveBean)) {
			return false;
		}
		String other = ((ReceiveBean) o).num;
		return num == null ? other == null : num.equals(other);
	}

	@Override
	public int hashCode() {
		return num == null ? 0 : num.hashCode();
	}

}
