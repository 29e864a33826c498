/*
 * Serializable bean for one notification sent to a receiver. It holds an id, state and
 * task-version codes, read and done times as strings, the receiver's name and phone, reply text
 * and numbler, each with a plain unchecked accessor. Unlike the reply bean it has no receive state
 * or isNew flag, and returnContent starts as null.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class UserNotitationMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String readTime;
	private String doneTime;
	private int state;
	private String receivePhone;
	private int taskVersion;
	private String receiveName;
	private String returnContent;

	private int numbler;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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
	 * The printed label reads "UserBackMessage", so log lines from both beans share one prefix. id
	 * is not printed here, and an unset returnContent shows as "null".
	 */
	@Override
	public String toString() {
		return "UserBackMessage [numbler=" + numbler
				+ ", readTime=" + readTime + ", doneTime=" + doneTime
				+ ", state=" + state
				+ ", taskVersion=" + taskVersion + ", receiveName="
				+ receiveName + ", receivePhone=" + receivePhone
				+ ", returnContent=" + returnContent + "]";
	}


}
