/*
 * A small replacement for the ksoap2 library, which is not served here. It holds only what the
 * app's webservice classes use, and speaks SOAP 1.1 in the form a .Net service expects.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 信封: 请求写成xml, 返回的xml取出结果文本
 */
public class SoapEnvelope {
	public static final int VER11 = 110;

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	// 请求内容
	public Object bodyOut;
	// 返回结果的文本, 由 parse 填入
	public Object bodyIn;
	// 调用处都设为true; 参数总是写在方法的命名空间里(.Net 的写法)
	public boolean dotNet;

	/**
	 * @param version 只支持 VER11
	 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * 整个请求的xml
	 */
	public String write() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"" + ENV + "\">");
		sb.append("<soap:Body>");
		writeBody(sb);
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	// Body 中的内容, 由子类写
	protected void writeBody(StringBuilder sb) {
	}

	/**
	 * 读返回的xml: Body 的第一个子元素(方法Response)的第一个子元素(方法Result)的文本.
	 * soap:Fault 时抛出异常
	 */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException(e);
		}
		Element body = firstChild(root);
		while (body != null && !"Body".equals(body.getLocalName())) {
			body = nextSibling(body);
		}
		Element response = body == null ? null : firstChild(body);
		if (response != null && "Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP fault: " + response.getTextContent());
		}
		Element result = response == null ? null : firstChild(response);
		bodyIn = result == null ? null : result.getTextContent();
	}

	private static Element firstChild(Node node) {
		Node child = node.getFirstChild();
		while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	private static Element nextSibling(Node node) {
		Node next = node.getNextSibling();
		while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
			next = next.getNextSibling();
		}
		return (Element) next;
	}
}
