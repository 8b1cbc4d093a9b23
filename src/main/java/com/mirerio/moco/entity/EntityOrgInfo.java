/*
 * Holds one organization's summary as public strings, each starting as an empty string rather than
 * null.
 */
package com.mirerio.moco.entity;

public class EntityOrgInfo {

	/**
	 * Because of the empty-string defaults, the getters return "" for any field never set, unless
	 * a setter was passed null.
	 */
	public String TagID = "";
	public String OrgName = "";
	public String OrgCode = "";
	public String LogoName = "";
	public String Description = "";
	public String Add_Time = "";
	public String UserCount = "";
	/**
	 * 主账号标识 0普通账号1主账号
	 */
	public String MasterFlag = "";

	/**
	 * Only calls Object's constructor, so the field defaults above are the initial state.
	 */
	public EntityOrgInfo() {
		super();
	}

	public String getTagID() {
		return TagID;
	}

	public void setTagID(String tagID) {
		TagID = tagID;
	}

	public String getOrgName() {
		return OrgName;
	}

	public void setOrgName(String orgName) {
		OrgName = orgName;
	}

	public String getLogoName() {
		return LogoName;
	}

	public void setLogoName(String logoName) {
		LogoName = logoName;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getAdd_Time() {
		return Add_Time;
	}

	public void setAdd_Time(String add_Time) {
		Add_Time = add_Time;
	}

	public String getUserCount() {
		return UserCount;
	}

	public void setUserCount(String userCount) {
		UserCount = userCount;
	}

}
