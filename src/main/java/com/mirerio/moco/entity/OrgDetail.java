package com.mirerio.moco.entity;

import java.util.ArrayList;

/**
 * 机构详情
 */
public class OrgDetail {
	//机构ID
	public String InnerID="";
	//机构号
	public String OrgCode="";
	//机构名称
	public String OrgName="";
	//LOGO
	public String LogoName="";
	//描述
	public String Description="";
	//是否能否被搜索
	public String CanBeFind="";
	//主题
	public Org_Topic Topic=new Org_Topic();
	//关注用户
	public ArrayList<Org_User> org_Users=new ArrayList<Org_User>();
}
