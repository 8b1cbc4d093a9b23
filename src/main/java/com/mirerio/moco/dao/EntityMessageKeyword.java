/*
 * Stores one keyword row belonging to a message as public fields with plain getters and setters.
 * The setters only assign, so direct field access and the accessors behave the same.
 */
package com.mirerio.moco.dao;

/**
 * 消息表对应的关键字实体
 */
public class EntityMessageKeyword {
	/**
	 * Boxed, and null after the no-argument constructor.
	 */
	public Long id;
	/**
	 * 关键字ID
	 */
	public String InnerID;
	/**
	 * 所属消息ID
	 */
	public String MessageID;
	/**
	 * 关键字排序号
	 */
	public String OrderIndex;
	/**
	 * 关键字
	 */
	public String Keyword;
	/**
	 * 关键字预留字段
	 */
	public String UserData;
	/**
	 * 批次ID
	 */
	public String BatchID;
	
    public EntityMessageKeyword() {
    }

    public EntityMessageKeyword(Long id) {
        this.id = id;
    }
    
    /**
     * Takes the seven columns in field order. The six after id are all String, so the compiler
     * does not check argument order.
     */
    public EntityMessageKeyword(Long id, String InnerID,String MessageID,String OrderIndex, String Keyword,
            String UserData,String BatchID) {
        this.id = id;
        this.InnerID = InnerID;
        this.MessageID = MessageID;
        this.OrderIndex = OrderIndex;
        this.Keyword = Keyword;
        this.UserData = UserData;
        this.BatchID = BatchID;
    }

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
    
    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String MessageID) {
        this.MessageID = MessageID;
    }
    
    /**
     * OrderIndex is text, so sorting it as a string puts "10" before "2"; parse it first when
     * numeric order is needed.
     */
    public String getOrderIndex() {
        return OrderIndex;
    }

    public void setOrderIndex(String OrderIndex) {
        this.OrderIndex = OrderIndex;
    }
    
    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String Keyword) {
        this.Keyword = Keyword;
    }
    
    public String getUserData() {
        return UserData;
    }

    public void setUserData(String UserData) {
        this.UserData = UserData;
    }
    
    public String getBatchID() {
        return BatchID;
    }

    public void setBatchID(String BatchID) {
        this.BatchID = BatchID;
    }
}
