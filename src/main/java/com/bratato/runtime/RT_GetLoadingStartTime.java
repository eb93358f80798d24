/*
 * Answers the "GetLoadingStartTime" interface call with a new JSON object whose loadingStartTime
 * field holds Utils.getLoadingStartTime(); the request data is ignored.
 */
package com.bratato.runtime;

import com.bratato.Utils;

import org.json.JSONObject;

// 这个类实现了原生给js引擎提供加载开始时间的功能

public class RT_GetLoadingStartTime extends RuntimeIface {
	public RT_GetLoadingStartTime() {
		name = "GetLoadingStartTime";
	}

	@Override
	public JSONObject doIface(JSONObject _data) throws Exception {
		JSONObject data = new JSONObject();
		data.put("loadingStartTime", Utils.getLoadingStartTime());

		return data;
	}
}
