/*
 * Wraps a single bill number marked with @Id as the xUtils primary key, so each stored row stands
 * for one distinct billNum.
 */
package com.calvilix.express.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class BilltempBean implements Serializable {
	private static final long serialVersionUID = 3121848453339002329L;
	@Id
	private String billNum;

	public String getBillNum() {
		return billNum;
	}

	public void setBillNum(String billNum) {
		this.billNum = billNum;
	}

}
