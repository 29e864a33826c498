package com.calvilix.express.bean;

/** A scan row of SCAN_DB.db as the history lists show it: its bill number and upload state. */
public interface ScanRecord {
	String getNum();

	String getUpload();
}
