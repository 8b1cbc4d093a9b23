/*
 * Records one user's admire of a topic as public strings that start empty, with getters and
 * setters that only assign.
 */
package com.mirerio.moco.entity;

/**
 * 主题点赞
 */
public class Topic_Admire {
	public  String InnerID="";
	public  String UserID="";
	public  String UserName="";
	public  String NavigationUrl="";
	/**
	 * The time stays as text; no format is checked.
	 */
	public  String OccurTime="";
	/**
	 * Returns "" unless a value, possibly null, was set.
	 */
	public String getInnerID() {
		return InnerID;
	}
	public void setInnerID(String innerID) {
		InnerID = innerID;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getNavigationUrl() {
		return NavigationUrl;
	}
	public void setNavigationUrl(String navigationUrl) {
		NavigationUrl = navigationUrl;
	}
	public String getOccurTime() {
		return OccurTime;
	}
	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}
	
}
