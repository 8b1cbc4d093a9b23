/*
 * Stores one message row as public fields with matching getters and setters, plus an in-memory
 * list of its keywords that the all-fields constructor does not take. The setters only assign, so
 * writing a field directly has the same effect as calling its setter.
 */
package com.mirerio.moco.dao;

import java.util.ArrayList;

/**
 * 消息表：对应消息类的相关属性
 */
public class EntityMessage {
	/**
	 * Boxed, so it can hold null; the no-argument and id-only constructors leave every string
	 * field null.
	 */
	public Long id;

	/**
	 * 消息ID
	 */
	public String InnerID;
	/**
	 * 批次ID
	 */
	public String BatchID;
	/**
	 * 所属机构ID
	 */
	public String OrgID;
	/**
	 * 所属机构名称
	 */
	public String OrgName;
	/**
	 * 所属机构LOGO
	 */
	public String LogoName;

	/**
	 * 消息来源用户ID
	 */
	public String SourceUserID;
	/**
	 * 消息来源用户名称
	 */
	public String SourceUserName;
	/**
	 * 消息来源用户详情导航链接
	 */
	public String SourceNavigationUrl;

	/**
	 * 消息接收用户名称
	 */
	public String TargetUserName;
	/**
	 * 消息接收详情导航链接
	 */
	public String TargetNavigationUrl;
	/**
	 * 消息内容
	 */
	public String Content;
	/**
	 * 发生时间
	 */
	public String OccurTime;

	/**
	 * 数据分类: 0、个人广播数据 1、个人带回执数据
	 */
	public String DataType;

	/**
	 * 下载标志 0、数据未下载 1、数据已经下载
	 */
	public String DownloadFlag;
	/**
	 * 下载时间
	 */
	public String DownloadTime;
	/**
	 * 回执时间
	 */
	public String ResTime;
	/**
	 * 回执标志 0、还未回执 1、已经回执
	 */
	public String ResFlag;
	
	/**
	 * Starts as an empty list, so getKeywords does not return null unless setKeywords was passed
	 * null. No constructor here fills it.
	 */
	public ArrayList<EntityMessageKeyword> Keywords = new ArrayList<EntityMessageKeyword>(); // 关键字
	
    /**
     * Leaves id and every string null, and Keywords empty.
     */
    public EntityMessage() {
    }

    public EntityMessage(Long id) {
        this.id = id;
    }
    
    /**
     * Takes all eighteen columns in field order. The seventeen after id are all String, so
     * swapping two arguments still compiles and silently stores values in the wrong fields; for
     * example, passing OrgName before OrgID puts the name into OrgID.
     */
    public EntityMessage(Long id, String InnerID,String BatchID,String OrgID, String OrgName,
            String LogoName,String SourceUserID, String SourceUserName,String SourceNavigationUrl,
            String TargetUserName, String TargetNavigationUrl,String Content, String OccurTime, 
            String DataType,String DownloadFlag, String DownloadTime, String ResTime, String ResFlag) {
        this.id = id;
        this.InnerID = InnerID;
        this.BatchID = BatchID;
        this.OrgID = OrgID;
        this.OrgName = OrgName;
        this.LogoName = LogoName;
        this.SourceUserID = SourceUserID;
        this.SourceUserName = SourceUserName;
        this.SourceNavigationUrl = SourceNavigationUrl;
        this.TargetUserName = TargetUserName;
        this.TargetNavigationUrl = TargetNavigationUrl;
        this.Content = Content;
        this.OccurTime = OccurTime;
        this.DataType = DataType;
        this.DownloadFlag = DownloadFlag;
        this.DownloadTime = DownloadTime;
        this.ResTime = ResTime;
        this.ResFlag = ResFlag;
    }
    
    /**
     * Returns the list object itself, not a copy, so adding to the result changes this message's
     * keywords.
     */
    public ArrayList<EntityMessageKeyword> getKeywords() {
		return Keywords;
	}
	
    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here; passing null makes getKeywords return null.
     */
    public void setKeywords(ArrayList<EntityMessageKeyword> keywords) {
		Keywords = keywords;
	}

    /**
     * Returns null when no id was given by a constructor or by setId.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the message ID text exactly as set, with no trimming or null check.
     */
    public String getInnerID() {
        return InnerID;
    }

    public void setInnerID(String InnerID) {
        this.InnerID = InnerID;
    }
    
    public String getBatchID() {
        return BatchID;
    }

    public void setBatchID(String BatchID) {
        this.BatchID = BatchID;
    }
    
    public String getOrgID() {
        return OrgID;
    }

    public void setOrgID(String OrgID) {
        this.OrgID = OrgID;
    }
    
    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String OrgName) {
        this.OrgName = OrgName;
    }
    
    public String getLogoName() {
        return LogoName;
    }

    public void setLogoName(String LogoName) {
        this.LogoName = LogoName;
    }
    
    public String getSourceUserID() {
        return SourceUserID;
    }

    public void setSourceUserID(String SourceUserID) {
        this.SourceUserID = SourceUserID;
    }
    
    public String getSourceUserName() {
        return SourceUserName;
    }

    public void setSourceUserName(String SourceUserName) {
        this.SourceUserName = SourceUserName;
    }
    
    public String getSourceNavigationUrl() {
        return SourceNavigationUrl;
    }

    public void setSourceNavigationUrl(String SourceNavigationUrl) {
        this.SourceNavigationUrl = SourceNavigationUrl;
    }
    
    public String getTargetUserName() {
        return TargetUserName;
    }

    public void setTargetUserName(String TargetUserName) {
        this.TargetUserName = TargetUserName;
    }
    
    public String getTargetNavigationUrl() {
        return TargetNavigationUrl;
    }

    public void setTargetNavigationUrl(String TargetNavigationUrl) {
        this.TargetNavigationUrl = TargetNavigationUrl;
    }
    
    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }
    
    public String getOccurTime() {
        return OccurTime;
    }

    public void setOccurTime(String OccurTime) {
        this.OccurTime = OccurTime;
    }
    
    public String getDataType() {
        return DataType;
    }

    public void setDataType(String DataType) {
        this.DataType = DataType;
    }
    
    /**
     * Returns the stored flag text; its 0/1 meaning is not checked, so any other string set
     * earlier comes back unchanged.
     */
    public String getDownloadFlag() {
        return DownloadFlag;
    }

    public void setDownloadFlag(String DownloadFlag) {
        this.DownloadFlag = DownloadFlag;
    }
    
    public String getDownloadTime() {
        return DownloadTime;
    }

    public void setDownloadTime(String DownloadTime) {
        this.DownloadTime = DownloadTime;
    }
    
    public String getResTime() {
        return ResTime;
    }

    public void setResTime(String ResTime) {
        this.ResTime = ResTime;
    }
    
    public String getResFlag() {
        return ResFlag;
    }

    /**
     * Assigns without validation, so null or a value other than 0 or 1 is stored as given.
     */
    public void setResFlag(String ResFlag) {
        this.ResFlag = ResFlag;
    }
    
}
