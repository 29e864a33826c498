/*
 * Serializable bean for one reply to a task message. It holds an int id, int codes for state,
 * receive state and task version, read and done times kept as strings, the receiver's name and
 * phone, the reply text, and a numbler counter. It also has an isNew flag with its own accessors.
 * All setters store values unchecked.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class UserBackMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private int receiveState;
	private String readTime;
	private String doneTime;
	private int state;
	private String receivePhone;
	private int taskVersion;
	private String receiveName;
	/**
	 * returnContent starts as "", so it is never null unless a caller sets null.
	 */
	private String returnContent = "";

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	private int numbler;
	/**
	 * isNew defaults to false, and toString leaves it out.
	 */
	private boolean isNew;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getDoneTime() {
		return doneTime;
	}

	public void setDoneTime(String doneTime) {
		this.doneTime = doneTime;
	}

	public int getState() {
		return state;
	}

	public String getReceivePhone() {
		return receivePhone;
	}

	public void setReceivePhone(String receivePhone) {
		this.receivePhone = receivePhone;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTaskVersion() {
		return taskVersion;
	}

	public void setTaskVersion(int taskVersion) {
		this.taskVersion = taskVersion;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReturnContent() {
		return returnContent;
	}

	public void setReturnContent(String returnContent) {
		this.returnContent = returnContent;
	}

	public int getNumbler() {
		return numbler;
	}

	public void setNumbler(int numbler) {
		this.numbler = numbler;
	}

	/**
	 * Prints every field except isNew and the serialVersionUID, for logging; a null time or name
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return "UserBackMessage [id=" + id + ", numbler=" + numbler
				+ ", readTime=" + readTime + ", doneTime=" + doneTime
				+ ", state=" + state + ", receiveState=" + receiveState
				+ ", taskVersion=" + taskVersion + ", receiveName="
				+ receiveName + ", receivePhone=" + receivePhone
				+ ", returnContent=" + returnContent + "]";
	}

}
