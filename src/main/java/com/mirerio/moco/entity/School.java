package com.mirerio.moco.entity;

/**
 * 学校
 */
public class School {
	//InnerID
	public String InnerID="";
	//省份名称
	public String ProvinceName="";
	//城市名称
	public String CityName="";
	//学校名称
	public String SchoolName="";
	//学校名称首字母
	public String  FirstLetter="";
}
