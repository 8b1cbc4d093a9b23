package com.mirerio.moco.entity;

/**
 * The flags and Source hold text such as "0" or "1", so use equals. Every field starts as "".
 */
public class Ticket {
	//ID
	public String InnerID="";
	//发布时间
	public String OccurTime="";
	//活动ID
	public String TopicID="";
	//用户ID
	public String UserID="";
	//BarCode
	public String BarCode="";
	//断网下载标志
	public String PushFlag="";
	//下载标志
	public String DownloadFlag="";
	//使用标志
	public String UseFlag="";
	//使用时间
	public String UseTime="";
	//票的来源：0：官方来源、1：其他来源
	public String Source="";
	//机构名称
	public String OrgName="";
	//活动内容
	public String Topic="";
}
