/*
 * Holds one staff contact record: name, duty, position, site and address ID, city, province,
 * place, phones, mail, user ID and app state, each a String with its own getter and setter. Only
 * the two fixed-line phone fields have defaults; every other field is null until set.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class ConstactsInfo implements Serializable {
	/**
	 * An explicit serialVersionUID keeps earlier serialized instances readable after fields are
	 * added; changing this number makes reading them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5047502451752712446L;
	private String id;
	private String PROVINCE;//省份
	/**员工职务**/
	private String USER_DUTY;//职务
	/**员工所属网点**/
	private String ADDRESS_ID;//员工所属网点
	/**员工所属网点**/
	private String USER_SITE;//员工所属网点
	private String USER_POSITION;//职位
	private String USER_NAME;// 员工姓名
	/**
	 * Both fixed-line phone fields start as "" rather than null, so getTelephone_one and
	 * getTelephone_two return an empty string for a record that never set them.
	 */
	private String telephone_one = ""; //固定电话
	private String telephone_two = ""; //固定电话备用
	private String User_city;//所属，城市
	/**员工工号**/
	private String USER_ID;//员工工号
	/**员工电话**/
	private String USER_PHONE;//用户电话
	/**员工邮箱**/
	private String USER_MAIL;//用户邮箱
	/**APP 状态标识**/
	private String USER_APP_STATE;//APP 状态标识
	/**物理位置-省份**/
	private String USER_PLACE;//物理位置-省份
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPROVINCE() {
		return PROVINCE;
	}
	/**
	 * The setters assign without "this." because each parameter name differs from its field by the
	 * case of its first letter, for example pROVINCE against PROVINCE.
	 */
	public void setPROVINCE(String pROVINCE) {
		PROVINCE = pROVINCE;
	}
	public String getUSER_DUTY() {
		return USER_DUTY;
	}
	public void setUSER_DUTY(String uSER_DUTY) {
		USER_DUTY = uSER_DUTY;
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
	 * Sets USER_SITE alone; ADDRESS_ID, which carries the same label above, is a separate field
	 * and keeps its own value.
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
	public String getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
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
	
}
