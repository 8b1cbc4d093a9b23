package com.mirerio.moco.entity;

/**
 * Every field starts as an empty string, not null, until overwritten.
 */
public class EntityKeywordReply {
	//用户ID
	public String UserID="";
	//用户名称
	public String UserName="";
	//排序号
	public String OrderIndex="";
	//关键字
	public String Keyword="";
	// 关键字预留字段
	public String UserData = "";
}
