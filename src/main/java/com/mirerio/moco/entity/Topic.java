package com.mirerio.moco.entity;

/**
 * 主题
 */
public class Topic {
	//主题ID
	public String InnerID;
	//主题内容
	public String Topic;
	//发布时间
	public String OccurTime;
	//被评论次数
	public String CommentCount;
	//被赞次数
	public String AdmireCount;
	//被转发次数
	public String RelayCount;
	// 机构LOGO
	public String LogoName;
	// 机构名称
	public String OrgName;
	//主题的属性；0：普通主题；
	// 1、天气预报信息，Topic内容：天气预报信息，Property：天气信息（例如“晴”，“雾霾”，“雨”）；
	// 2、地震预报信息，Topic内容：地震信息，Property：地震的级别（例如“一级”）；
	// 3、新闻预报信息，Topic内容：新闻信息，Property：新闻的分类（例如“全国新闻”，“本省新闻”，“本市新闻”）；
	// 4、股票预报信息，Topic内容：股票信息，Property：股票的分类（例如“网站赚钱”，“西安银行”）；
	// 5、列车预报信息，Topic内容：列车信息，Property：起节地。
	public String Property;
}
