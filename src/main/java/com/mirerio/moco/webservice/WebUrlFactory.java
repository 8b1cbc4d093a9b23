/*
 * Builds request URLs for the web service's handler endpoints. Each public GetUrl* helper names
 * one endpoint path and a list of string fields, then hands them to GetUrl or GetUrlToLogin. Those
 * two join URL_PREFIX, the path, a signature from GetSignature and a field string from ReqParam or
 * ReqParamToLigin. The signature and the field string are both computed over the same arguments in
 * the same order, with the client tag and CUR_TIME appended, so argument order is part of every
 * request. Many helpers read MOCOBasics.USER_InnerID at call time, so it must hold the current
 * user before they run.
 */
package com.mirerio.moco.webservice;

import com.mirerio.moco.utils.MOCOBasics;
import com.mirerio.moco.utils.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every member is static and there is no instance state; CUR_TIME is fixed once when the class
 * initializes, so every URL built while the class stays loaded carries that same timestamp in both
 * its signature and its reqParam.
 */
public class WebUrlFactory {
	// 域名
	public static final String URL_DOMAIN = System.getProperty("moco.domain", "http://moco.example/");

	// 加密值秘钥
	public static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
	// 客户端标志
	public static final String CLIENT = "android";

	// 命名空间
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final String URL_SECURITY_SERVICE = "/service/SecurityService.asmx";

	// 请求前缀
	public static final String URL_PREFIX = URL_DOMAIN + "handlers";

	// URL 中加密字符串
	public static final String URL_Parameter_Signature = "?signature=";
	// URL 中请求参数
	public static final String URL_Parameter_ReqParam = "&reqParam=";
	// 类加载时的当前时间
	public static final String CUR_TIME = Date();

	// 当前时间
	public static String Date() {
		// The pattern gives a 14-digit stamp running from year down to second in the default time
		// zone; a fresh formatter is made on each call, so concurrent callers never share one.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date());
	}

	// 存入加密值
	public static String GetSignature(String... args) {
		StringBuilder sb = new StringBuilder();
		// The null check covers a caller passing an explicit null array; a call with no fields
		// passes an empty array and skips the loop.
		if (args != null && args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				// Fields are joined with no separator, so ("ab","c") and ("a","bc") sign the same
				// string; a null field is appended as the text "null".
				sb = sb.append(args[i]);
			}
		}
		// The client tag, CUR_TIME and ENCRYPT_KEY always follow the fields, so a call with no
		// fields still signs a non-empty string.
		sb = sb.append(CLIENT).append(CUR_TIME).append(ENCRYPT_KEY);
		// Keeps characters 8 to 23 of Util.MD5's output, giving a 16-character signature; that
		// output must be at least 24 characters long, or substring throws
		// StringIndexOutOfBoundsException.
		return Util.MD5(sb.toString()).substring(8, 24);
	}

	// 请求参数
	public static String ReqParam(String... args) {
		StringBuilder sb = new StringBuilder();
		if (args != null && args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				// Each field is URL-encoded with the platform default charset before its @@@@
				// separator, so ("a b","c") starts the result as "a+b@@@@c@@@@"; a null field
				// makes URLEncoder.encode throw NullPointerException.
				sb = sb.append(URLEncoder.encode(args[i]) + "@@@@");
			}
		}
		// Whichever branch runs, the tail is the client tag, @@@@ and CUR_TIME, so a call with no
		// fields yields "android@@@@" followed by the timestamp.
		if (args == null) {
			sb = sb.append(CLIENT + "@@@@" + CUR_TIME);
		} else {
			sb = sb.append(CLIENT + "@@@@" + CUR_TIME);
		}
		return sb.toString();
	}

	// 登录时
	public static String ReqParamToLigin(String... args) {
		StringBuilder sb = new StringBuilder();
		if (args != null && args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				// Unlike ReqParam, fields are appended as given without URL encoding, and a null
				// field becomes the text "null".
				sb = sb.append(args[i] + "@@@@");
			}
		}
		if (args == null) {
			sb = sb.append(CLIENT + "@@@@" + CUR_TIME);
		} else {
			sb = sb.append(CLIENT + "@@@@" + CUR_TIME);
		}
		return sb.toString();
	}

	/* -------------------URL地址-------------------------- */
	public static final String URL_GET_ORG_LIST = "/org/GetOrgListHandler.ashx";
	public static final String URL_GET_TAG = "/org/GetTagHandler.ashx";
	public static final String URL_LOGIN = "/security/LoginHandler.ashx";
	public static final String URL_MOBILE_LOGIN = "/security/MobileLoginHandler.ashx";
	public static final String URL_REG = "/security/RegisterHandler.ashx";
	public static final String URL_REG_CODE = "/security/RequestCodeHandler.ashx";
	public static final String URL_ADD_ORG = "/org/AddOrg.ashx";
	public static final String URL_GET_MY_ORG_LIST = "/org/GetMyOrgListHandler.ashx";
	public static final String URL_PASSWORD = "/security/PasswordHandler.ashx";
	public static final String URL_GET_TOPIC_LIST = "/topic/GetTopicListHandler.ashx";
	public static final String URL_REMOVE_TOPIC = "/topic/RemoveTopicHandler.ashx";
	public static final String URL_GET_JOIN_TOPIC = "/topic/GetJoinTopicListHandler.ashx";
	public static final String URL_ADVERTISEMENT = "/topic/GetAdvertisementHandler.ashx";
	public static final String URL_GET_ORG_DETAIL = "/org/GetOrgDetailHandler.ashx";
	public static final String URL_FOCUS_ORG = "/org/FocusOrgHandler.ashx";
	public static final String URL_JOIN_ORG = "/org/JoinOrgHandler.ashx";
	public static final String URL_GET_FAVOURITE_TOPIC_LIST = "/topic/GetFavouriteTopicListHandler.ashx";
	public static final String URL_GET_MY_TOPIC_LIST = "/topic/GetMyTopicListHandler.ashx";
	public static final String URL_FAVOURITE_REMOVE = "/topic/FavouriteRemoveHandler.ashx";
	public static final String URL_BIND_TOPIC_Detail = "/topic/BindTopicDetailHandler.ashx";
	public static final String URL_FAVOURITE_TOPIC = "/topic/FavouriteTopicHandler.ashx";
	public static final String URL_ADMIRE_TOPIC = "/topic/AdmireTopicHandler.ashx";
	public static final String URL_REMOVE_USER = "/org/RemoveUserHandler.ashx";

	/* -------------------消息提醒服务地址-------------------------- */
	// 推送接口
	public static final String URL_MESSAGE_UNICAST_PUSH = "/baidu/MessageUnicastPushHandler_V2.ashx";
	// 通知内容下载
	public static final String URL_MESSAGE_DOWNLOAD = "/baidu/MessageDownloadHandler.ashx";
	// 按机构下载
	public static final String URL_MESSAGE_BY_ORG_ID = "/baidu/MessageByOrgID.ashx";
	// 回执
	public static final String URL_MESSAGE_RECEIVE = "/baidu/MessageReceiveHandler.ashx";
	// 提问
	public static final String URL_MESSAGE_ASK_QUESTION = "/baidu/MessageQuestionHandler.ashx";
	// 回复
	public static final String URL_MESSAGE_ANSWER = "/baidu/MessageAnswerHandler.ashx";
	// 反馈
	public static final String URL_MESSAGE_FEEBACK = "/baidu/MessageFeebackHandler.ashx";
	// 响应
	public static final String URL_MESSAGE_RESPONSE = "/baidu/MessageResponseHandler.ashx";
	// 推送统计
	public static final String URL_MESSAGE_QUERY = "/baidu/MessageQueryHandler.ashx";
	// 删除消息提醒
	public static final String URL_MESSAGE_REMIND_DELETE = "/baidu/MessageRemindDeleteHandler.ashx";
	// 消息提醒列表
	public static final String URL_MESSAGE_REMIND_LIST = "/baidu/MessageRemindList.ashx";
	// 发送统计
	public static final String URL_SEND_EXCEL = "/org/SendStatistics.ashx";
	// 重新发送
	public static final String URL_MESSAGE_RETRY = "/baidu/MessageRetryHandler_V2.ashx";
	// 消息提醒
	public static final String URL_MESSAGE_REMIND = "/baidu/MessageRemindHandler.ashx";
	// 推送账号同步
	public static final String URL_UPDATE_PUSH = "/baidu/UserAccountSyncHandler.ashx";

	// 验证码 领奖
	public static final String URL_GET_TICKET_BY_ADMIRE = "/ticket/TicketPickupHandler.ashx";

	// 领奖Token下载
	public static final String URL_TICKET_DOWNLOAD = "/ticket/TicketDownloadHandler.ashx";

	// 领奖验证
	public static final String URL_TICKET_VALIDATE = "/ticket/TicketValidateHandler.ashx";

	// 临时领奖
	public static final String URL_TICKET_TMP_VALIDATE = "/ticket/TicketTmpPickupHandler.ashx";
	// 踢人出机构
	public static final String URL_KICK_USER_OUT = "/org/KickUserOutHandler.ashx";
	// 检查版本
	public static final String URL_CHECK_VERSION = "/version/GetLastestVersionHandler.ashx";
	// 修改机构显示
	public static final String URL_UPDATE_ORG_CANBEFIND = "/org/UpdateOrgCanBeFindHandler.ashx";
	// 学校列表
	public static final String URL_SCHOOL_LIST = "/security/GetSchoolListHandler.ashx";

	/**
	 * 拼接带签名和请求参数的完整地址
	 * 
	 * @param apiMethod
	 *            接口路径
	 */
	public static String GetUrl(String apiMethod, String... args) {
		// Joins the prefix, the path, "?signature=", the signature, "&reqParam=" and the field
		// string. For example, GetUrl(URL_GET_TAG) gives the prefix, then
		// "/org/GetTagHandler.ashx?signature=", then 16 signature characters, then
		// "&reqParam=android@@@@" and CUR_TIME. Paths begin with a slash and the default domain
		// ends with one, so a domain set through the moco.domain property needs its trailing slash
		// too.
		return WebUrlFactory.URL_PREFIX + apiMethod + WebUrlFactory.URL_Parameter_Signature
				+ WebUrlFactory.GetSignature(args) + WebUrlFactory.URL_Parameter_ReqParam
				+ WebUrlFactory.ReqParam(args);
	}

	/*
	 * 登录时用
	 */
	public static String GetUrlToLogin(String apiMethod, String... args) {
		// Uses the same layout as GetUrl, but the reqParam fields come from ReqParamToLigin
		// unencoded; in both cases the signature is computed over the raw fields.
		return WebUrlFactory.URL_PREFIX + apiMethod + WebUrlFactory.URL_Parameter_Signature
				+ WebUrlFactory.GetSignature(args) + WebUrlFactory.URL_Parameter_ReqParam
				+ WebUrlFactory.ReqParamToLigin(args);
	}

	/*
	 * 0.学校列表
	 */
	public static String GetUrlSchoolList() {
		// With no fields, reqParam carries only the client tag and the timestamp.
		return GetUrl(URL_SCHOOL_LIST);
	}

	/*
	 * 0.1登录
	 */
	public static String GetUrlLogin(String userName, String password) {
		// This goes through GetUrl, so the user name and password are URL-encoded into reqParam
		// and sent in the query string.
		return GetUrl(URL_LOGIN, userName, password);
	}

	/*
	 * 0.2获取验证码
	 */
	public static String GetUrlRegCode(String phone) {
		return GetUrl(URL_REG_CODE, phone);
	}

	/*
	 * 0.3机构详细
	 */
	public static String GetUrlOrgDetail(String orgID) {
		// The current user id comes first and the organization id second; most helpers below put
		// the user id first in the same way.
		return GetUrl(URL_GET_ORG_DETAIL, MOCOBasics.USER_InnerID, orgID);
	}

	/*
	 * 0.3加入机构
	 */
	public static String GetUrlOrgJoin(String orgID) {
		return GetUrl(URL_JOIN_ORG, MOCOBasics.USER_InnerID, orgID);
	}

	/*
	 * 0.4 主题列表
	 */
	public static String GetUrlTopicList() {
		return GetUrl(URL_GET_TOPIC_LIST, MOCOBasics.USER_InnerID);
	}

	public static String GetUrlJoinTopic() {
		return GetUrl(URL_GET_JOIN_TOPIC, MOCOBasics.USER_InnerID);
	}

	public static String GetUrlSchoolAdvertisement() {
		return GetUrl(URL_ADVERTISEMENT);
	}

	/*
	 * 0.5注册
	 */
	public static String GetUrlRegister(String phone, String regVerify, String passWord) {
		return GetUrl(URL_REG, phone, regVerify, passWord);
	}

	/*
	 * 0.6机构分类
	 */
	public static String GetUrlTag() {
		return GetUrl(URL_GET_TAG);
	}

	/*
	 * 0.6机构列表
	 */
	public static String GetUrlOrgList(String keyword) {
		return GetUrl(URL_GET_ORG_LIST, keyword);
	}

	/*
	 * 0.6创建新机构
	 */
	public static String GetUrlAddOrg(String userID, String orgName, String orgDesc) {
		return GetUrl(URL_ADD_ORG, userID, orgName, orgDesc);
	}

	/*
	 * 0.7 我的机构列表
	 */
	public static String GetUrlMyOrgList(String userType) {
		// The user type follows the current user id; both end up in the signature as well as in
		// reqParam.
		return GetUrl(URL_GET_MY_ORG_LIST, MOCOBasics.USER_InnerID, userType);
	}

	/*
	 * 0.8 修改用户信息(密码)
	 */
	public static String GetUrlUpdateUserInfo(String old_password, String password) {
		// The old password and then the new one follow the user id, and the server sees them in
		// that positional order.
		return GetUrl(URL_PASSWORD, MOCOBasics.USER_InnerID, old_password, password);
	}

	/**
	 * 0.9 收藏的最新活动列表
	 */
	public static String GetUrlFavriteTopicList() {
		return GetUrl(URL_GET_FAVOURITE_TOPIC_LIST, MOCOBasics.USER_InnerID);
	}

	/**
	 * 0.10 我的活动
	 */
	public static String GetUrlMyTopicList() {
		return GetUrl(URL_GET_MY_TOPIC_LIST, MOCOBasics.USER_InnerID);
	}

	/**
	 * 0.11 取消我收藏的活动
	 */
	public static String GetUrlDeleteFavourite(String topicID) {
		return GetUrl(URL_FAVOURITE_REMOVE, MOCOBasics.USER_InnerID, topicID);

	}

	/*
	 * 0.12获取活动详情
	 */
	public static String GetUrlTopicDetail(String topicID) {
		return GetUrl(URL_BIND_TOPIC_Detail, MOCOBasics.USER_InnerID, topicID);

	}

	/*
	 * 0.13收藏活动
	 */
	public static String GetUrlFavouriteTopic(String topicID) {
		return GetUrl(URL_FAVOURITE_TOPIC, MOCOBasics.USER_InnerID, topicID);

	}

	/*
	 * 0.14给某个活动点赞
	 */
	public static String GetUrlTopicAdmire(String topicID, String orgID) {
		// Here the topic id comes before the user id, unlike the user-first order of the other
		// topic helpers.
		return GetUrl(URL_ADMIRE_TOPIC, topicID, MOCOBasics.USER_InnerID, orgID);
	}

	/**
	 * 0.1 关注某个机构
	 * 
	 * @param orgID
	 *            机构ID
	 */
	public static String GetUrlFocusOrg(String orgID) {
		return GetUrl(URL_FOCUS_ORG, MOCOBasics.USER_InnerID, orgID);
	}

	public static String GetUrlRemoveUser(String id) {
		return GetUrl(URL_REMOVE_USER, MOCOBasics.USER_InnerID, id);
	}

	/*
	 * 2.1 推送接口
	 */
	public static String GetUrlSendNotice(String orgid, String content, String keywords,
			String schedule_time, String schedule_address, String schedule_event) {
		// Sends seven positional fields with the user id first; each one is URL-encoded, so none
		// of them may be null.
		return GetUrl(URL_MESSAGE_UNICAST_PUSH, MOCOBasics.USER_InnerID, orgid, content, keywords,
				schedule_time, schedule_address, schedule_event);
	}

	/*
	 * 2.2 通知下载
	 */
	public static String GetUrlNotice(String type) {
		return GetUrl(URL_MESSAGE_DOWNLOAD, MOCOBasics.USER_InnerID, type);
	}

	/*
	 * 2.2.1 通知下载按机构
	 */
	public static String GetUrlNoticeByOrgID(String orgID) {
		return GetUrl(URL_MESSAGE_BY_ORG_ID, MOCOBasics.USER_InnerID, orgID);
	}

	/*
	 * 2.3 回执
	 */
	public static String GetUrlReceive(String messageId) {
		// The message endpoints from here on send only the message-level fields, with no
		// current-user id.
		return GetUrl(URL_MESSAGE_RECEIVE, messageId);
	}

	/*
	 * 2.4提问
	 */
	public static String GetUrlAskQuestion(String messageId, String content) {
		return GetUrl(URL_MESSAGE_ASK_QUESTION, messageId, content);
	}

	/*
	 * 2.5回答
	 */
	public static String GetUrlAnswer(String messageId, String content) {
		return GetUrl(URL_MESSAGE_ANSWER, messageId, content);
	}

	/*
	 * 2.6 反馈
	 */
	public static String GetUrlFeeback(String messageId) {
		return GetUrl(URL_MESSAGE_FEEBACK, messageId);
	}

	/*
	 * 2.7关键词
	 */
	public static String GetUrlSendKeyword(String messageId, String jsonData) {
		return GetUrl(URL_MESSAGE_RESPONSE, messageId, jsonData);
	}

	/*
	 * 2.8 推送统计
	 */
	public static String GetUrlMessageQuery(String batchId) {
		return GetUrl(URL_MESSAGE_QUERY, batchId);
	}

	/*
	 * 2.9删除消息提醒
	 */
	public static String GetUrlMessageRemindDelete(String remindID) {
		return GetUrl(URL_MESSAGE_REMIND_DELETE, remindID);
	}

	/*
	 * 2.10 消息提醒列表
	 */
	public static String GetUrlMessageRemindList(String userID) {
		// The user id is a parameter here rather than read from MOCOBasics, so the caller decides
		// whose list is requested.
		return GetUrl(URL_MESSAGE_REMIND_LIST, userID);
	}

	/*
	 * 3.1 发送统计
	 */
	public static String GetUrlSendExcel(String batchId, String orgID) {
		return GetUrl(URL_SEND_EXCEL, batchId, orgID);
	}

	/*
	 * 3.2 重新消息
	 */
	public static String GetUrlMessageRetry(String OrgID, String batchId) {
		return GetUrl(URL_MESSAGE_RETRY, MOCOBasics.USER_InnerID, OrgID, batchId);
	}

	/*
	 * 1.3.1消息提醒
	 */
	public static String GetUrlMessageRemind(String messageID, String remind_times) {
		return GetUrl(URL_MESSAGE_REMIND, messageID, remind_times);
	}

	/*
	 * 1.3.2注册推送ID
	 */
	public static String GetUrlRegisterPushID(String baiduTag) {
		// Reads the push user and channel ids from MOCOBasics at call time, so both must be set
		// before this is called.
		return GetUrl(URL_UPDATE_PUSH, MOCOBasics.USER_InnerID, MOCOBasics.PUSH_USERID,
				MOCOBasics.PUSH_CHANNELID, baiduTag);
	}

	/*
	 * 1.3取消注册更新用户id
	 */
	public static String GetUrlUnRegisterPushID(String baiduTag) {
		// Uses the same endpoint and four-field layout as GetUrlRegisterPushID, but sends the push
		// user and channel positions empty while keeping the tag.
		return GetUrl(URL_UPDATE_PUSH, MOCOBasics.USER_InnerID, "", "", baiduTag);
	}

	/**
	 * 0.10 赞了活动，生成验证码
	 */
	public static String GetUrlTicketByAdmire(String topicID) {
		return GetUrl(URL_GET_TICKET_BY_ADMIRE, MOCOBasics.USER_InnerID, topicID);
	}

	/**
	 * 2.1领取验证码
	 */
	public static String GetUrlTicketDownload(String DataType) {
		return GetUrl(URL_TICKET_DOWNLOAD, MOCOBasics.USER_InnerID, DataType);
	}

	/**
	 * 2.2 活动验证领奖
	 */
	public static String GetUrlTicketValidate(String topicId, String barCode) {
		return GetUrl(URL_TICKET_VALIDATE, MOCOBasics.USER_InnerID, topicId, barCode);
	}

	/**
	 * 2.3临时领奖
	 */
	public static String GetUrlTicketTmpValidate(String topicId) {
		return GetUrl(URL_TICKET_TMP_VALIDATE, MOCOBasics.USER_InnerID, topicId);
	}

	/**
	 * 2.4踢人出机构
	 */
	public static String GetUrlKickUserOut(String orgID, String delUserID) {
		// Sends only the organization id and the id of the user to remove; the current user is not
		// included.
		return GetUrl(URL_KICK_USER_OUT, orgID, delUserID);
	}

	/**
	 * 2.5检查版本
	 */
	public static String GetUrlCheckVersion() {
		return GetUrl(URL_CHECK_VERSION);
	}

	/**
	 * 2.6 修改机构显示
	 */
	public static String GetUrlUpdateOrgCanbefind(String userID, String orgID, String canbefind) {
		// The caller supplies userID, and canbefind is passed through as a string, so its format
		// is whatever the caller gives.
		return GetUrl(URL_UPDATE_ORG_CANBEFIND, userID, orgID, canbefind);
	}

}
