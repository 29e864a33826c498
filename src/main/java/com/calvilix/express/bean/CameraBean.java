/*
 * Describes one camera by ID, name and type text, stored as a row whose primary key is
 * DEVICE_CAMERA_ID.
 */
package com.calvilix.express.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class CameraBean implements Serializable{
	private static final long serialVersionUID = -2014840968280689766L;
	@Id
	private String DEVICE_CAMERA_ID;//String	摄像头ID
	private String DEVICE_CAMERA_NAME;//String	摄像头
	private String CAMERA_TYPENAME;//String	类型说明
	public String getDEVICE_CAMERA_ID() {
		return DEVICE_CAMERA_ID;
	}
	public void setDEVICE_CAMERA_ID(String dEVICE_CAMERA_ID) {
		DEVICE_CAMERA_ID = dEVICE_CAMERA_ID;
	}
	public String getDEVICE_CAMERA_NAME() {
		return DEVICE_CAMERA_NAME;
	}
	public void setDEVICE_CAMERA_NAME(String dEVICE_CAMERA_NAME) {
		DEVICE_CAMERA_NAME = dEVICE_CAMERA_NAME;
	}
	public String getCAMERA_TYPENAME() {
		return CAMERA_TYPENAME;
	}
	public void setCAMERA_TYPENAME(String cAMERA_TYPENAME) {
		CAMERA_TYPENAME = cAMERA_TYPENAME;
	}
	
	
}
