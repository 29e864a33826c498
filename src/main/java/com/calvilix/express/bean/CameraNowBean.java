/*
 * Groups the state of one camera session: a start time, camera ID, port, a SurfaceView, an
 * fMediaDataCallback and a DpsdkCore Return_Value_Info_t. Each is held by reference and exposed
 * through its own getter and setter, with no link between them.
 */
package com.calvilix.express.bean;

import android.view.SurfaceView;

import com.dh.DpsdkCore.Return_Value_Info_t;
import com.dh.DpsdkCore.fMediaDataCallback;

import java.io.Serializable;

public class CameraNowBean implements Serializable {
	private static final long serialVersionUID = 3549400630817960285L;
	/**
	 * A primitive long that stays 0 until setStartTime runs; port likewise starts at 0, so reading
	 * either before its setter returns 0 rather than null.
	 */
	private long startTime;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	private Return_Value_Info_t return_Value_Info_t;
	private String cameraID;
	private int port;
	private SurfaceView sv;
	private fMediaDataCallback fm;

	public Return_Value_Info_t getReturn_Value_Info_t() {
		return return_Value_Info_t;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getCameraID() {
		return cameraID;
	}

	public void setCameraID(String cameraID) {
		this.cameraID = cameraID;
	}

	public SurfaceView getSv() {
		return sv;
	}

	public void setSv(SurfaceView sv) {
		this.sv = sv;
	}

	public fMediaDataCallback getFm() {
		return fm;
	}

	public void setFm(fMediaDataCallback fm) {
		this.fm = fm;
	}

	public void setReturn_Value_Info_t(Return_Value_Info_t return_Value_Info_t) {
		this.return_Value_Info_t = return_Value_Info_t;
	}
}
