/*
 * Sends a comment on a topic to the topic SOAP service, with the client field fixed to "android",
 * and reports whether the call went through without an exception. The reply is text split on "|".
 * When its first part reads "true" in any letter case, the second part is parsed as JSON and
 * printed. Any exception turns the result to false, whether it comes from the network, a SOAP
 * fault, a missing second part or bad JSON.
 */
package com.mirerio.moco.webservice;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @ClassName: DiscussTopic.java
 * @Description: webservice 话题 评论
 */
public class DiscussTopic{    
	/**
	 * Built once when the class loads from WebUrlFactory.URL_PREFIX.
	 */
	private static String URL = WebUrlFactory.URL_PREFIX + "/service/TopicService.asmx";
	/**
	* 评论话题
	* @param topicId 话题ID
	* @param topic_comment 评论内容
	* @param orgID 组织ID
	* @param userID 用户ID
	* @return 结果
	*/
	public Boolean SaveCompetition(String topicId, String topic_comment, String orgID, String userID) {
		// Only the catch sets false, so a "false|..." reply from the server still returns true.
		Boolean result = true;
		try {
			// 调用的方法名称
			String METHOD_NAME = "DiscussTopic";
			// SOAP Action
			String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			// 设置调用WebService接口需要传入的参数
			rpc.addProperty("topicId", topicId);
            rpc.addProperty("topic_comment", topic_comment);
            rpc.addProperty("orgID", orgID);
			rpc.addProperty("userID", userID);
			rpc.addProperty("client", "android");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
			envelope.bodyOut = rpc;
			// 设置是否调用的是.Net开发的WebService
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			// A blocking network call, so it must run off Android's main thread.
			ht.call(SOAP_ACTION, envelope);
			Object obj = envelope.getResponse();
			// For example, "true|{...}" splits into ["true", "{...}"]. A "true" reply without "|"
			// has no arr[1], and the resulting exception makes the result false.
			String[] arr = obj.toString().split("\\|");
			String panDuan = arr[0];
			if(panDuan.toLowerCase().equals("true")){
			    String data = arr[1];
			    JSONObject json = new JSONObject(data);
				System.err.println("data:"+data);
			}
			System.err.println("obj:"+obj);
		} catch (Exception err) {
			err.printStackTrace();
			result = false;
		}
		
		return result;
	}
}
