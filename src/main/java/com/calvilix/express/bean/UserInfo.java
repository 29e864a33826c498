package com.calvilix.express.bean;

/**
 * Login result. employee_code starts as "" so a failed login (only siteID set, holding the server
 * message) still compares cleanly.
 */
public class UserInfo {
	private String employee_code = "";
	private String employee_name;
	private String must_update;
	private String have_new_version;
	private String download_url;
	private String update_desc;
	private String latest_version_code;
	private String phone;
	private String owner_site;
	private String siteID;

	public String getEmployee_code() {
		return employee_code;
	}

	public void setEmployee_code(String employee_code) {
		this.employee_code = employee_code;
	}

	public String getEmployee_name() {
		return employee_name;
	}

	public void setEmployee_name(String employee_name) {
		this.employee_name = employee_name;
	}

	public String getMust_update() {
		return must_update;
	}

	public void setMust_update(String must_update) {
		this.must_update = must_update;
	}

	public String getHave_new_version() {
		return have_new_version;
	}

	public void setHave_new_version(String have_new_version) {
		this.have_new_version = have_new_version;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getUpdate_desc() {
		return update_desc;
	}

	public void setUpdate_desc(String update_desc) {
		this.update_desc = update_desc;
	}

	public String getLatest_version_code() {
		return latest_version_code;
	}

	public void setLatest_version_code(String latest_version_code) {
		this.latest_version_code = latest_version_code;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOwner_site() {
		return owner_site;
	}

	public void setOwner_site(String owner_site) {
		this.owner_site = owner_site;
	}

	public String getSiteID() {
		return siteID;
	}

	public void setSiteID(String siteID) {
		this.siteID = siteID;
	}

}
