/*
 * Holds one article whose fields are set once in the constructor and only read afterwards. It is
 * Serializable, so it can be put into an intent or bundle extra.
 */
package com.renbetor.tax.util;

import java.io.Serializable;

/**
 * 文章实体：标题、正文、发布时间，flag为1表示后面还有下一页。
 */
public class ArticleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String ttime;
	private int flag;

	public ArticleInfo(String title, String content, String ttime, int flag) {
		this.title = title;
		this.content = content;
		this.ttime = ttime;
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTtime() {
		return ttime;
	}

	public int getFlag() {
		return flag;
	}
}
