/*
 * Only changes which category the inherited Reminder screen loads.
 */
package com.renbetor.tax.swzx;

/**
 * 通知公告：与办税提醒(Reminder)相同的文章列表，只是分类号为145。
 */
public class Notification extends Reminder {

	public Notification() {
		// 构造时设定，Reminder在onCreate里才开始按cid加载
		cid = 145;
	}
}
