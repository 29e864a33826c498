/*
 * Serializable bean for one regulation entry: a Long id, a Long update time, and title, content
 * and type-name strings. Each field has a plain getter and setter with no checks, so any field may
 * be null until it is set.
 */
package com.calvilix.express.bean;

import java.io.Serializable;

public class RulesInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the field set
	 * stays compatible.
	 */
	private static final long serialVersionUID = -2681122984223728419L;
	private Long UPDATE_TIME;
	private Long id;
	private String REGULATIONS_CONTENT;//内容
	private String REGULATIONS_TITLE;// 标题
	private String REGULATIONS_TYPE_NAME;//类型
	
	public Long getUPDATE_TIME() {
		return UPDATE_TIME;
	}
	public void setUPDATE_TIME(Long uPDATE_TIME) {
		UPDATE_TIME = uPDATE_TIME;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getREGULATIONS_CONTENT() {
		return REGULATIONS_CONTENT;
	}
	public void setREGULATIONS_CONTENT(String rEGULATIONS_CONTENT) {
		REGULATIONS_CONTENT = rEGULATIONS_CONTENT;
	}
	public String getREGULATIONS_TITLE() {
		return REGULATIONS_TITLE;
	}
	public void setREGULATIONS_TITLE(String rEGULATIONS_TITLE) {
		REGULATIONS_TITLE = rEGULATIONS_TITLE;
	}
	public String getREGULATIONS_TYPE_NAME() {
		return REGULATIONS_TYPE_NAME;
	}
	public void setREGULATIONS_TYPE_NAME(String rEGULATIONS_TYPE_NAME) {
		REGULATIONS_TYPE_NAME = rEGULATIONS_TYPE_NAME;
	}
	
}
