/*
 * Records one relay of a topic by a user, as public strings with getters and setters that only
 * assign.
 */
package com.mirerio.moco.entity;

/**
 * 主题被转发的用户数据
 */

public class Topic_Relay {
	/**
	 * Unlike the admire and comment records, these fields have no initializer, so every getter
	 * returns null until its setter runs.
	 */
	public String InnerID;
	// 转发用户ID
	public String SourceUserID;
	// 转发用户
	public String SourceUserName;
	// 转发用户详情链接
	public String SourceNavigationUrl;
	// 被转发时间
	public String OccurTime;

	public String getInnerID() {
		return InnerID;
	}

	public void setInnerID(String innerID) {
		InnerID = innerID;
	}

	public String getSourceUserID() {
		return SourceUserID;
	}

	public void setSourceUserID(String sourceUserID) {
		SourceUserID = sourceUserID;
	}

	public String getSourceUserName() {
		return SourceUserName;
	}

	public void setSourceUserName(String sourceUserName) {
		SourceUserName = sourceUserName;
	}

	public String getSourceNavigationUrl() {
		return SourceNavigationUrl;
	}

	public void setSourceNavigationUrl(String sourceNavigationUrl) {
		SourceNavigationUrl = sourceNavigationUrl;
	}

	/**
	 * Returns the relay time as text, or null if never set.
	 */
	public String getOccurTime() {
		return OccurTime;
	}

	public void setOccurTime(String occurTime) {
		OccurTime = occurTime;
	}

}
