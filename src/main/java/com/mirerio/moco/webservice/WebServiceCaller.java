/*
 * Makes three blocking SOAP calls to the security service: user info sync, creating an
 * organisation and updating one. Each sends its arguments plus client="android" in .NET style and
 * returns the server's raw reply text. Only the sync call reads the reply: a "true|{json}" answer
 * overwrites the shared user fields in MOCOBasics before it returns. If any call throws, the error
 * is printed and the method returns "", so callers can tell a failed call apart from any reply
 * text.
 */
package com.mirerio.moco.webservice;

import com.mirerio.moco.utils.MOCOBasics;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @ClassName: WebServiceCaller.java
 * @Description: webservice调用用户接口
 */
public class WebServiceCaller{    
	/**
	 * Built once when the class loads from the two WebUrlFactory parts.
	 */
	private static String URL = WebUrlFactory.URL_PREFIX + WebUrlFactory.URL_SECURITY_SERVICE;
	/**
	* 绑定用户信息
	* @param json_user 用户信息json串
	* @param content 头像内容
	* @param fileExtension 头像扩展名
	* @param userID 用户ID
	* @return 结果
	*/
	public String SaveCompetition(String json_user, String content, String fileExtension, String userID) {
		// Stays "" if any step throws.
		String result = "";
		try {
			// 调用的方法名称
			String METHOD_NAME = "UserInfoSync";
			// SOAP Action
			String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			// 设置调用WebService接口需要传入的参数
			rpc.addProperty("json_user", json_user);
            rpc.addProperty("base64_image", content);
            rpc.addProperty("ext_image", fileExtension);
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
			ht.call(SOAP_ACTION, envelope);
			Object obj = envelope.getResponse();
			// For example, "true|{\"UserName\":\"a\"}" splits into "true" and the JSON text. A
			// reply whose first part is not "true" in any letter case skips the update but is
			// still returned.
			String[] arr = obj.toString().split("\\|");
			String panDuan = arr[0];
			if(panDuan.toLowerCase().equals("true")){
			    JSONObject userJson = new JSONObject(arr[1]);
			    // Runs before result is set, so the shared user fields are already updated by the
			    // time the caller sees the reply.
			    MOCOBasics.setMOCOBasicsUserInfo(userJson);
			}
			// Set only after parsing succeeds. A "true" reply with a missing or unparseable JSON
			// part therefore returns "", not the reply.
			result = obj.toString();
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		return result;
	}
	/**
	 * 添加Org
	 * @param org_name 组织名称
	 * @param org_desc 组织描述
	 * @param content 图片内容
	 * @param fileExtension 图片扩展名
	 * @param userID 用户ID
	 * @return 结果
	 */
	public String AddOrg(String org_name, String org_desc,
                         String content, String fileExtension, String userID) {
		// Stays "" if any step throws.
		String result = "";
		try {
			// 调用的方法名称
			String METHOD_NAME = "AddOrg";
			// SOAP Action
			String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			// 设置调用WebService接口需要传入的参数
			rpc.addProperty("org_name", org_name);
			// The description goes out as "desc", not org_desc. Parameter names must match the
			// service's names exactly.
			rpc.addProperty("desc", org_desc);
            rpc.addProperty("base64_image", content);
            rpc.addProperty("ext_image", fileExtension);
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
			ht.call(SOAP_ACTION, envelope);
			Object obj = envelope.getResponse();
			// The reply is not parsed here; the caller gets the raw text.
			result = obj.toString();
		} catch (Exception err) {
			err.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Sends the same parameters as AddOrg with orgID added first, and follows the same rules for
	 * the result: the raw reply, or "" on any exception.
	 */
	public String UpdateOrg(String org_ID, String org_name, String org_desc,
			String content, String fileExtension, String userID) {
		String result = "";
		try {
			// 调用的方法名称
			String METHOD_NAME = "UpdateOrg";
			// SOAP Action
			String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
			SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
			// 设置调用WebService接口需要传入的参数
			rpc.addProperty("orgID", org_ID);
			rpc.addProperty("org_name", org_name);
			rpc.addProperty("desc", org_desc);
			rpc.addProperty("base64_image", content);
			rpc.addProperty("ext_image", fileExtension);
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
			ht.call(SOAP_ACTION, envelope);
			Object obj = envelope.getResponse();
			result = obj.toString();
		} catch (Exception err) {
			err.printStackTrace();
		}

		return result;
	}
}
