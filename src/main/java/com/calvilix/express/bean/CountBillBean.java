/*
 * Records the text values disp, problem and sign for one bill under billNum, the xUtils primary
 * key; unlike BillBean, sign here is a String and every field starts null.
 */
package com.calvilix.express.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class CountBillBean implements Serializable {
	/**
	 * The number matches BillBean's, which has no effect across classes because a serialized
	 * stream also records the class name.
	 */
	private static final long serialVersionUID = 8119029352313290931L;
	@Id
	private String billNum;
	private String disp;
	private String problem;
	private String sign;
	
	public String getBillNum() {
		return billNum;
	}
	public void setBillNum(String billNum) {
		this.billNum = billNum;
	}
	public String getDisp() {
		return disp;
	}
	public void setDisp(String disp) {
		this.disp = disp;
	}
	public String getProblem() {
		return problem;
	}
	public void setProblem(String problem) {
		this.problem = problem;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	

}
