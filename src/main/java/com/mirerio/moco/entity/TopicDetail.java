package com.mirerio.moco.entity;

import java.util.ArrayList;

/**
 * 主题详情
 */

public class TopicDetail {
	//主题ID
	public String InnerID;
	//主题内容
	public String Topic;
	//发布时间
	public String OccurTime;
	// 机构LOGO
	public String LogoName;
	// 机构名称
	public String OrgName;
	//主题属性
	public String Property;
	//被评论次数
	public String CommentCount;
	//被赞次数
	public String AdmireCount;
	//被转发次数
	public String RelayCount;
	//被收藏次数
	public String FavouriteCount;
	//主题所属主机构ID
	public String OrgID;
	//该主题被点赞的用户集合
	public ArrayList<Topic_Admire> Admires=new ArrayList<Topic_Admire>();
	//评论集合
	public ArrayList<Topic_Comment> Comments=new ArrayList<Topic_Comment>();
	//转发集合
	public ArrayList<Topic_Relay> Relays=new ArrayList<Topic_Relay>();
}
