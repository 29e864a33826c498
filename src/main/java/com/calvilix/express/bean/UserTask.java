package com.calvilix.express.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Task or notice. The int id is the table key; number is the server's TASK_ID or MESSAGE_ID.
 * userList is not a column. A task starts as first-time (isFirst) until its final state has been
 * viewed.
 */
public class UserTask implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int number;
	private int state;
	private String publishTime;
	private String publishName;
	private String publishPhone;
	private String taskTitle;
	private String taskDetail;
	private String imageUrl;
	private String readTime;
	private String doneTime;
	private String returnContent;
	private boolean isNew;
	private boolean isFirst = true;
	private List<UserBackMessage> userList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getPublishName() {
		return publishName;
	}

	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}

	public String getPublishPhone() {
		return publishPhone;
	}

	public void setPublishPhone(String publishPhone) {
		this.publishPhone = publishPhone;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public String getTaskDetail() {
		return taskDetail;
	}

	public void setTaskDetail(String taskDetail) {
		this.taskDetail = taskDetail;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public String getReturnContent() {
		return returnContent;
	}

	public void setReturnContent(String returnContent) {
		this.returnContent = returnContent;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public List<UserBackMessage> getUserList() {
		return userList;
	}

	public void setUserList(List<UserBackMessage> userList) {
		this.userList = userList;
	}

}
