package com.calvilix.express.bean;

import java.io.Serializable;

/**
 * Delivery scan in SCAN_DB.db. The id is set to num by the caller. upload is "0" until the CSV
 * upload succeeds, then "1".
 */
public class PJBean implements Serializable, ScanRecord {
	private static final long serialVersionUID = 1L;
	private String id;
	private String num;
	private String time;
	private String pjcode;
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

	public String getPjcode() {
		return pjcode;
	}

	public void setPjcode(String pjcode) {
		this.pjcode = pjcode;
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
		if (!(o instanceof PJBean)) {
			return false;
		}
		String other = ((PJBean) o).num;
		return num == null ? other == null : num.equals(other);
	}

	@Override
	public int hashCode() {
		return num == null ? 0 : num.hashCode();
	}

}
