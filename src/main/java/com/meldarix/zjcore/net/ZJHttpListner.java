/*
 * Callback contract for request results: one success form with data, headers and total, and two
 * failure forms.
 */
package com.meldarix.zjcore.net;

import com.meldarix.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * 网络请求监听器
 */
public interface ZJHttpListner
{
	void onZJSuccess(String itfurl, String code, JSONArray data, Map<String, List<String>> headers, int total);

	void onZJFailure(String itfurl, Throwable error, String msg);

	void onZJFailure(String itfurl, String errorCode, String msg);
}
