package com.calvilix.express.bean;

/**
 * Courier of the site (EMPLOYEE_NAME, EMPLOYEE_CODE), kept in SCAN_DB.db to turn a typed code into a
 * name.
 */
public class EmployeeBean {
	private int id;
	private String userName;
	private String userCode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

}
