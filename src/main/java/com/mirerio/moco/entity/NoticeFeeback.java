package com.mirerio.moco.entity;

/**
 * 回执实体
 */
public class NoticeFeeback {
	//消息ID
	public String InnerID="";
	//消息批次ID
	public String MessageID="";
	//回执发生时间
	public String OccurTime="";
	//已接收标志
	public String ReceiveFlag="";
	//Question内容
	public String QuestionContent="";
	//Answer内容
	public String AnswerContent="";
}
