/*
 * A small replacement for the ksoap2 library, which is not served here. It holds only what the
 * app's webservice classes use.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * 把 SoapObject 写成 Body 的内容: <方法 xmlns="命名空间"><参数>值</参数>...</方法>
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * 返回结果的文本(没有结果元素时为null)
	 */
	public Object getResponse() {
		return bodyIn;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject soapObject = (SoapObject) bodyOut;
		sb.append("<").append(soapObject.name).append(" xmlns=\"")
				.append(escape(soapObject.namespace)).append("\">");
		for (int i = 0; i < soapObject.names.size(); i++) {
			String name = soapObject.names.get(i);
			Object value = soapObject.values.get(i);
			if (value == null) {
				sb.append("<").append(name).append(" xsi:nil=\"true\" />");
			} else {
				sb.append("<").append(name).append(">").append(escape(value.toString()))
						.append("</").append(name).append(">");
			}
		}
		sb.append("</").append(soapObject.name).append(">");
	}

	// xml 转义
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
