package com.calvilix.express.bean;

import java.io.Serializable;

/**
 * Friend or friend request kept in FRIEND_DB. The String id is the friend's code (ADDRESS_CODE).
 * PRENSENCE "1" means an accepted friend. myName is the owner's own code. isChecked marks a pick
 * in the contact chooser.
 */
public class NewFriend implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String PRENSENCE;
	private String user_code;
	private String user_name;
	private String FRIEND_GROUP;
	private String myName;
	private String owner_site;
	private String phone;
	public boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPRENSENCE() {
		return PRENSENCE;
	}

	public void setPRENSENCE(String PRENSENCE) {
		this.PRENSENCE = PRENSENCE;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getFRIEND_GROUP() {
		return FRIEND_GROUP;
	}

	public void setFRIEND_GROUP(String FRIEND_GROUP) {
		this.FRIEND_GROUP = FRIEND_GROUP;
	}

	public String getMyName() {
		return myName;
	}

	public void setMyName(String myName) {
		this.myName = myName;
	}

	public String getOwner_site() {
		return owner_site;
	}

	public void setOwner_site(String owner_site) {
		this.owner_site = owner_site;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
