/*
 * Publishes a new topic, with its text and an image string, through the topic SOAP service,
 * sending client as "android". Returns the string "true" unless any exception occurs, in which
 * case it returns "false". The server's reply is printed but not examined, so a reply that rejects
 * the topic still yields "true".
 */
package com.mirerio.moco.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @ClassName: PublishTopic.java
 * @Description: webservice 发布话题
 */
public class PublishTopic{    
	/**
	 * Built once when the class loads from WebUrlFactory.URL_PREFIX.
	 */
	private static String URL = WebUrlFactory.URL_PREFIX + "/service/TopicService.asmx";
	/**
	* 发布话题
	* @param topic_content 话题内容
	* @param image 图片
	* @param orgID 组织ID
	* @param userID 用户ID
	* @return 结果
	*/
	public String SaveCompetition(String topic_content, String image, String orgID, String userID) {
		String result = "true";
		try {
			// 调用的方法名称
			String METHOD_NAME = "PublishTopic";
			// SOAP Action
			String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			// 设置调用WebService接口需要传入的参数
			rpc.addProperty("topic_content", topic_content);
            // The caller's image string goes out unchanged under the base64_image parameter, so it
            // must already be in the form the service expects.
            rpc.addProperty("base64_image", image);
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
			System.err.println("-----------------------obj:"+obj);
		} catch (Exception err) {
			err.printStackTrace();
			System.err.println("11111111111111111111111111111111111111111");
			System.err.println(err);
			result = "false";
		}
		
		return result;
	}
}
