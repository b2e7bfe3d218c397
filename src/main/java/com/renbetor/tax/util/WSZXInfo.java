/*
 * Holds one consultation record whose fields are fixed in the constructor. It is Serializable, so
 * it can travel between activities.
 */
package com.renbetor.tax.util;

import java.io.Serializable;

/**
 * 网上咨询实体：isanswer为1表示已回复，flag为1表示后面还有下一页。
 */
public class WSZXInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String name;
	private String answer;
	private String date;
	/**
	 * name and hftime have no getters, so only the constructor receives them.
	 */
	private String hftime;
	/**
	 * WSZXAdapter compares this with 1. A value of 1 shows as answered, while 0 or any other value
	 * shows as unanswered.
	 */
	private long isanswer;
	private int flag;

	public WSZXInfo(String title, String content, String name, String answer,
			String date, String hftime, long isanswer, int flag) {
		this.title = title;
		this.content = content;
		this.name = name;
		this.answer = answer;
		this.date = date;
		this.hftime = hftime;
		this.isanswer = isanswer;
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAnswer() {
		return answer;
	}

	public String getDate() {
		return date;
	}

	public long getIsanswer() {
		return isanswer;
	}

	public int getFlag() {
		return flag;
	}
}
