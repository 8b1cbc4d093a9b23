/*
 * Records one comment on a topic: who wrote it, the link to that user, the text and when. All are
 * held as strings that start empty and are set through setters that only assign.
 */
package com.mirerio.moco.entity;

/**
 * 主题评论
 */
public class Topic_Comment {
	public String InnerID = "";
	public String UserID = "";
	public String UserName = "";
	public String NavigationUrl = "";
	/**
	 * The comment text is kept as given; the setter does no length or null check.
	 */
	public String Comment = "";
	public String OccurTime = "";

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

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getOccurTime() {
		return OccurTime;
	}

	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}

}
