/*
 * Serializable record of one waybill entry, keyed by billNum. It carries the operator's user code,
 * text fields for info, date, data state, remarks and attention notes, and two flags for signed
 * and needs-upload. Both flags start false.
 */
package com.calvilix.express.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class ThrowBean implements Serializable{
	
	private static final long serialVersionUID = 8119029352313290931L;
	private String userCode;//工号
	private String info;//EXPRESS_INFO
	private String date;//日期
	@Id
	private String billNum;//运单号
	private String data;//数据状态
	private boolean isSign = false;//是否已经签收
	private boolean isUpdate = false;//是否需要上传
	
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
	/**
	 * remarks and attention start as empty strings, so their getters return "" rather than null
	 * until set. They are declared last but are still initialised at construction.
	 */
	private String remarks = "";//备注
	private String attention = "";//注意事项
}
