/*
 * Carries one advertisement image's five text fields, all null until assigned.
 */
package com.mirerio.moco.entity;

/**
 * 页面顶部广告图片实体
 */
public class EntityAdvertisementImage {

	public String InnerID;
	public String Name;
	public String Url;
	public String Description;
	public String Src;
}
