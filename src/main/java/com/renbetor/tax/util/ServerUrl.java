package com.renbetor.tax.util;

/**
 * 服务器地址设置：系统属性tax.server（如http://127.0.0.1:8080）设置时，
 * 代码中写定的地址换成它的协议、主机和端口，路径和参数不变；未设置时地址不变。
 */
public class ServerUrl {

	public static String of(String url) {
		String server = System.getProperty("tax.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return server + url.substring(path);
	}
}
