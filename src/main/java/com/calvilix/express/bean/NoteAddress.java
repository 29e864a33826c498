package com.calvilix.express.bean;

/**
 * Common address for notes, kept in Note_DB.db.
 */
public class NoteAddress {
	private int id;
	private String address;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
