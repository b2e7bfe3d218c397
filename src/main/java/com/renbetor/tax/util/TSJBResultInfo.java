/*
 * Holds one complaint record whose fields are fixed in the constructor. It is Serializable, so it
 * can be passed between activities in an extra.
 */
package com.renbetor.tax.util;

import java.io.Serializable;

/**
 * 投诉举报查询结果：status为"已回复"或"未回复"，reply为回复内容。
 */
public class TSJBResultInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * type and tel are stored but have no getter, so nothing outside this class reads them after
	 * construction.
	 */
	private long type;
	private String status;
	private String date;
	private String content;
	private String name;
	private String tel;
	private String reply;
	private String hftime;

	public TSJBResultInfo(String title, long type, String status, String date,
			String content, String name, String tel, String reply, String hftime) {
		this.title = title;
		this.type = type;
		this.status = status;
		this.date = date;
		this.content = content;
		this.name = name;
		this.tel = tel;
		this.reply = reply;
		this.hftime = hftime;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returned exactly as given to the constructor, and shown as it is in the result list's status
	 * column.
	 */
	public String getStatus() {
		return status;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getReply() {
		return reply;
	}

	public String getHftime() {
		return hftime;
	}
}
