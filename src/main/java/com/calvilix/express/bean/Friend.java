/*
 * Holds one friend-list entry: group, employee name and phone, state, presence, update time and
 * MYNAME, a public checked flag, and the same staff fields as ConstactsInfo plus ADDRESS_CODE and
 * USER_SEND_ID. Every field has its own getter and setter, and none depends on another. Only
 * isChecked, telephone_one and telephone_two have defaults.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class Friend implements Serializable {
	private static final long serialVersionUID = -946851899986460626L;
	/**
	 * A public boxed Boolean starting at false; it can be written directly or through
	 * setIsChecked, and setting it to null makes getIsChecked return null, which throws
	 * NullPointerException if unboxed into a boolean.
	 */
	public Boolean isChecked = false;
	private String id;
	private String FRIEND_GROUP;
	/** 员工OR地址 **/
	private String EMPLOYEE_NAME;
	/** 好友电话 **/
	private String EMPLOYEE_PHONE;
	/** 更新时间 **/
	private String UPDATE_TIME;
	/** 状态 **/
	private String STATE;
	/** 登录状态 **/
	private String PRENSENCE;
	/** 分组名称 **/
	private String MYNAME;

	/**
	 * Fields from here through USER_PLACE match ConstactsInfo name for name; neither class copies
	 * to the other, so moving data between them means calling each setter.
	 */
	private String PROVINCE;// 省份
	/** 员工职务 **/
	private String USER_DUTY;// 职务
	/** 员工所属网点 **/
	private String ADDRESS_ID;// 员工所属网点
	/** 员工所属网点 **/
	private String USER_SITE;// 员工所属网点
	private String USER_POSITION;// 职位
	private String USER_NAME;// 员工姓名
	/**
	 * As in ConstactsInfo, the two fixed-line phone fields start as "" so their getters return an
	 * empty string rather than null when never set.
	 */
	private String telephone_one = ""; // 固定电话
	private String telephone_two = ""; // 固定电话备用
	private String User_city;// 所属，城市
	/** 员工工号 **/
	private String USER_ID;// 员工工号用户ID
	/** 员工电话 **/
	private String USER_PHONE;// 用户电话
	/** 员工邮箱 **/
	private String USER_MAIL;// 用户邮箱
	/** APP 状态标识 **/
	private String USER_APP_STATE;// APP 状态标识
	/** 物理位置-省份 **/
	private String USER_PLACE;// 物理位置-省份

	/** 员工所属网点码地址 **/
	private String ADDRESS_CODE;
	/** 员工 **/
	private String USER_SEND_ID;// 员工

	/**
	 * ADDRESS_CODE and USER_SEND_ID exist only in this class, not in ConstactsInfo, so a Friend
	 * filled field by field from a ConstactsInfo leaves both null.
	 */
	public String getADDRESS_CODE() {
		return ADDRESS_CODE;
	}

	public void setADDRESS_CODE(String aDDRESS_CODE) {
		ADDRESS_CODE = aDDRESS_CODE;
	}

	public String getUSER_SEND_ID() {
		return USER_SEND_ID;
	}

	public void setUSER_SEND_ID(String uSER_SEND_ID) {
		USER_SEND_ID = uSER_SEND_ID;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getEMPLOYEE_NAME() {
		return EMPLOYEE_NAME;
	}

	public void setEMPLOYEE_NAME(String eMPLOYEE_NAME) {
		EMPLOYEE_NAME = eMPLOYEE_NAME;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}

	public String getPROVINCE() {
		return PROVINCE;
	}

	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
	}

	public String getADDRESS_ID() {
		return ADDRESS_ID;
	}

	public void setADDRESS_ID(String aDDRESS_ID) {
		ADDRESS_ID = aDDRESS_ID;
	}

	public String getUSER_SITE() {
		return USER_SITE;
	}

	/**
	 * Sets USER_SITE alone; ADDRESS_ID, which carries the same label, is a separate field and is
	 * not touched.
	 */
	public void setUSER_SITE(String uSER_SITE) {
		USER_SITE = uSER_SITE;
	}

	public String getUSER_POSITION() {
		return USER_POSITION;
	}

	public void setUSER_POSITION(String uSER_POSITION) {
		USER_POSITION = uSER_POSITION;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}

	public String getTelephone_one() {
		return telephone_one;
	}

	public void setTelephone_one(String telephone_one) {
		this.telephone_one = telephone_one;
	}

	public String getTelephone_two() {
		return telephone_two;
	}

	public void setTelephone_two(String telephone_two) {
		this.telephone_two = telephone_two;
	}

	public String getUser_city() {
		return User_city;
	}

	public void setUser_city(String user_city) {
		User_city = user_city;
	}

	public String getUSER_PHONE() {
		return USER_PHONE;
	}

	public void setUSER_PHONE(String uSER_PHONE) {
		USER_PHONE = uSER_PHONE;
	}

	public String getUSER_MAIL() {
		return USER_MAIL;
	}

	public void setUSER_MAIL(String uSER_MAIL) {
		USER_MAIL = uSER_MAIL;
	}

	public String getUSER_APP_STATE() {
		return USER_APP_STATE;
	}

	public void setUSER_APP_STATE(String uSER_APP_STATE) {
		USER_APP_STATE = uSER_APP_STATE;
	}

	public String getUSER_PLACE() {
		return USER_PLACE;
	}

	public void setUSER_PLACE(String uSER_PLACE) {
		USER_PLACE = uSER_PLACE;
	}

	public String getUSER_DUTY() {
		return USER_DUTY;
	}

	public void setUSER_DUTY(String uSER_DUTY) {
		USER_DUTY = uSER_DUTY;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFRIEND_GROUP() {
		return FRIEND_GROUP;
	}

	public void setFRIEND_GROUP(String fRIEND_GROUP) {
		FRIEND_GROUP = fRIEND_GROUP;
	}

	public String getEMPLOYEE_PHONE() {
		return EMPLOYEE_PHONE;
	}

	public void setEMPLOYEE_PHONE(String eMPLOYEE_PHONE) {
		EMPLOYEE_PHONE = eMPLOYEE_PHONE;
	}

	public String getUPDATE_TIME() {
		return UPDATE_TIME;
	}

	public void setUPDATE_TIME(String uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public String getPRENSENCE() {
		return PRENSENCE;
	}

	public void setPRENSENCE(String pRENSENCE) {
		PRENSENCE = pRENSENCE;
	}

	public String getMYNAME() {
		return MYNAME;
	}

	public void setMYNAME(String mYNAME) {
		MYNAME = mYNAME;
	}

}
