package com.calvilix.express.bean;

/**
 * Company contact kept in ADDRESS_LIST.db; the int id is assigned on save.
 */
public class ContactInfo {
	private int id;
	private String contactName;
	private String SEND;
	private String SITE;
	private String superiorPhone;
	private String time;
	private String userNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getSEND() {
		return SEND;
	}

	public void setSEND(String SEND) {
		this.SEND = SEND;
	}

	public String getSITE() {
		return SITE;
	}

	public void setSITE(String SITE) {
		this.SITE = SITE;
	}

	public String getSuperiorPhone() {
		return superiorPhone;
	}

	public void setSuperiorPhone(String superiorPhone) {
		this.superiorPhone = superiorPhone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

}
