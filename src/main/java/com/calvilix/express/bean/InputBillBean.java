/*
 * Holds one input bill record with the same fields, defaults and @Id key on billNum as BillBean,
 * but as a separate class with its own serialized form.
 */
package com.calvilix.express.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class InputBillBean implements Serializable {
	private static final long serialVersionUID = 8119029352313290931L;
	@Id
	private String billNum;
	private String info;
	private String date;
	/**
	 * remarks and attention default to "" and the two flags to false; info, date, userCode and
	 * data start null.
	 */
	private String remarks = "";
	private String attention = "";
	private String userCode;
	private String data;
	private boolean isSign = false;
	private boolean isUpdate = false;

	public boolean isSign() {
		return isSign;
	}

	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBillNum() {
		return billNum;
	}

	public void setBillNum(String billNum) {
		this.billNum = billNum;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

}
