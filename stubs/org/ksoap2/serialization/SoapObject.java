/*
 * A small replacement for the ksoap2 library, which is not served here. It holds only what the
 * app's webservice classes use.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用的方法: 命名空间、方法名和按顺序的参数
 */
public class SoapObject {
	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	// 添加参数, 值可为null
	public void addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
	}
}
