/*
 * Carries four String values, BILL_CODE, SCAN_DATE, WEIGHT and SCAN_MAN, each null until its
 * setter runs.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

/**托运件原单信息**/
public class JJBILLBean implements Serializable{
	private static final long serialVersionUID = -3847771152783589453L;
	/** 物流单号 **/
	private String BILL_CODE;
	/** 拍照日期 **/
	private String SCAN_DATE;
	/** 重量 **/
	private String WEIGHT;
	/**拍照人员**/
	private String SCAN_MAN;
	public String getBILL_CODE() {
		return BILL_CODE;
	}
	public void setBILL_CODE(String bILL_CODE) {
		BILL_CODE = bILL_CODE;
	}
	public String getSCAN_DATE() {
		return SCAN_DATE;
	}
	public void setSCAN_DATE(String sCAN_DATE) {
		SCAN_DATE = sCAN_DATE;
	}
	public String getWEIGHT() {
		return WEIGHT;
	}
	public void setWEIGHT(String wEIGHT) {
		WEIGHT = wEIGHT;
	}
	public String getSCAN_MAN() {
		return SCAN_MAN;
	}
	public void setSCAN_MAN(String sCAN_MAN) {
		SCAN_MAN = sCAN_MAN;
	}
	
	
}
