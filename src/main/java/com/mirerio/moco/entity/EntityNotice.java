/*
 * Holds one message for display: the same columns as the stored message entity, plus a read flag
 * and three schedule fields. Its keyword list uses the stored entity's keyword type. There is no
 * all-fields constructor, so an instance is filled field by field through the public fields or the
 * setters, which only assign.
 */
package com.mirerio.moco.entity;

import com.mirerio.moco.dao.EntityMessageKeyword;

import java.util.ArrayList;

/**
 * 个人消息业务实体
 */
public class EntityNotice {
	/**
	 * Boxed, so it can be null; both constructors leave every string field null.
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
	 * 消息是否已经阅读过标志 0、以前未阅读过该条消息 1、以前已经阅读过该条消息
	 */
	public int IsRead;

	/**
	 * Starts empty and uses the stored keyword type, so a list taken from
	 * EntityMessage.getKeywords can be set here directly; doing so shares one list between both
	 * objects.
	 */
	public ArrayList<EntityMessageKeyword> Keywords = new ArrayList<EntityMessageKeyword>(); // 关键字

	/**
	 * The schedule fields have no initializer, so they stay null, not empty, until set.
	 */
	public String Schedule_Time;
	public String Schedule_Address;
	public String Schedule_Event;

    /**
     * Leaves IsRead at 0, the not-yet-read value, and every reference null except Keywords.
     */
    public EntityNotice() {
    }

    /**
     * Sets only id; IsRead stays 0.
     */
    public EntityNotice(Long id) {
        this.id = id;
    }
	
	public String getSchedule_Time() {
		return Schedule_Time;
	}

	public void setSchedule_Time(String schedule_Time) {
		Schedule_Time = schedule_Time;
	}

	public String getSchedule_Address() {
		return Schedule_Address;
	}

	public void setSchedule_Address(String schedule_Address) {
		Schedule_Address = schedule_Address;
	}

	public String getSchedule_Event() {
		return Schedule_Event;
	}

	public void setSchedule_Event(String schedule_Event) {
		Schedule_Event = schedule_Event;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public ArrayList<EntityMessageKeyword> getKeywords() {
		return Keywords;
	}

	/**
	 * Keeps the caller's list reference; passing null makes getKeywords return null.
	 */
	public void setKeywords(ArrayList<EntityMessageKeyword> keywords) {
		Keywords = keywords;
	}

	/**
	 * Returns 0 unless set. Unlike the string flags, this is an int, so it is compared as a
	 * number.
	 */
	public int getIsRead() {
		return IsRead;
	}

	/**
	 * Accepts any int; values other than 0 and 1 are stored unchanged.
	 */
	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

	/**
	 * Returns null unless set by the id constructor or by setId.
	 */
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
    
    /**
     * Returns the data type code as text, such as "1" for the reply-expected kind, not as a
     * number.
     */
    public String getDataType() {
        return DataType;
    }

    public void setDataType(String DataType) {
        this.DataType = DataType;
    }
    
    /**
     * Returns the download flag text as stored, with no check that it is 0 or 1.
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
    
    /**
     * Returns the reply flag text as stored; null means it was never set.
     */
    public String getResFlag() {
        return ResFlag;
    }

    public void setResFlag(String ResFlag) {
        this.ResFlag = ResFlag;
    }
    
}
