package com.mirerio.moco.entity;

/**
 * 消息通知实体类
 */
public class Notice {
	// 消息源用户ID
	public String SourceUserID = "";
	// 消息源 用户名称
	public String SourceUserName = "";
	// 消息源 用户详情链接
	public String SourceNavigationUrl = "";
	// 消息发布目标接收用户名称
	public String TargetUserName = "";
	// 消息发布目标接收用户详情链接
	public String TargetNavigationUrl = "";
	// 消息内容
	public String Content = "";
	// 发生时间
	public String OccurTime = "";
}
