package com.mirerio.moco.entity;

/**
 * 用户实体
 */
public class EntityUser {
	//用户名称
	public String UserName;
	//用户详情导航链接
	public String NavigationUrl;
}
