package com.calvilix.express.bean;

/**
 * One trace step of a bill, with the server's key names.
 */
public class BillDetailBean {
	private String billCode;
	private String scanType;
	private String scanDate;
	private String pnSiteCode;
	private String pnSiteName;
	private String remark;
	private String scannerCode;
	private String scannerName;
	private String scanSiteCode;
	private String scanSiteName;
	private String weight;

	public String getBillCode() {
		return billCode;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public String getScanType() {
		return scanType;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	public String getScanDate() {
		return scanDate;
	}

	public void setScanDate(String scanDate) {
		this.scanDate = scanDate;
	}

	public String getPnSiteCode() {
		return pnSiteCode;
	}

	public void setPnSiteCode(String pnSiteCode) {
		this.pnSiteCode = pnSiteCode;
	}

	public String getPnSiteName() {
		return pnSiteName;
	}

	public void setPnSiteName(String pnSiteName) {
		this.pnSiteName = pnSiteName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getScannerCode() {
		return scannerCode;
	}

	public void setScannerCode(String scannerCode) {
		this.scannerCode = scannerCode;
	}

	public String getScannerName() {
		return scannerName;
	}

	public void setScannerName(String scannerName) {
		this.scannerName = scannerName;
	}

	public String getScanSiteCode() {
		return scanSiteCode;
	}

	public void setScanSiteCode(String scanSiteCode) {
		this.scanSiteCode = scanSiteCode;
	}

	public String getScanSiteName() {
		return scanSiteName;
	}

	public void setScanSiteName(String scanSiteName) {
		this.scanSiteName = scanSiteName;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
