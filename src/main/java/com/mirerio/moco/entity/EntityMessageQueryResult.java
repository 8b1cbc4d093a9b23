package com.mirerio.moco.entity;

import java.util.ArrayList;

/**
 * 消息查询结果实体
 */

public class EntityMessageQueryResult {
	//用户1集合
	public ArrayList<EntityUser> User1=new ArrayList<EntityUser>();
	//用户2集合
	public ArrayList<EntityUser> User2=new ArrayList<EntityUser>();
	//关键字集合
	public ArrayList<EntityKeywordReply> Keywords=new ArrayList<EntityKeywordReply>();
}
