package com.mirerio.moco.entity;

/**
 * 机构相关用户
 */
public class Org_User {
	// InnerID
	public String InnerID="";
	// UserID
	public String UserID="";
	// UserName
	public String UserName="";
	// NavigationUrl
	public String NavigationUrl="";
	//机构中用户排列顺序：1、2、3、4、5、6、7、8
	public String OrderIndex="";
}
