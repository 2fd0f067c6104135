/*
 * Fetches the server's version information by handing the URL to Common.getApi.
 */
package com.zenrimex.jinshoufu.update;

import com.zenrimex.jinshoufu.Common;

/**
 * 取服务器上的版本信息
 */
public class GetUpdateInfo {

	public static String getUpdataVerJSON(String url) {
		return Common.getApi(url);
	}
}
