package com.mirerio.moco.entity;

/**
 * 机构动态消息
 */
public class Org_Topic {
	//主题内容
	public String Content="";
}
