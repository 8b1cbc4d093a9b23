package com.mirerio.moco.entity;

/**
 * 日程表
 */
public class EntityRemind {
	// 时间
	public String Schedule_Time = "";
	// 地点
	public String Schedule_Address = "";
	// 内容
	public String Schedule_Event = "";
	// 提醒时间
	public String RemindTime = "";

	// 提醒ID
	public String RemindID = "";

	/**
	 * All fields start as empty strings, so an unset value reads as "" rather than null.
	 */
	public EntityRemind() {
		super();
	}

}
