/*
 * Handles the "copyText" interface call by reading the copyText string from the request, logging
 * it and passing it to Utils.copyText; no reply object is returned.
 */
package com.bratato.runtime;

import android.util.Log;

import com.bratato.Utils;

import org.json.JSONObject;

// 这个类实现了原生复制文本给js引擎的功能

public class RT_CopyText extends RuntimeIface {
	public RT_CopyText() {
		name = "copyText";
	}

	@Override
	public JSONObject doIface(JSONObject _data) throws Exception {
		Log.d("==APP_DEBUG==", "text for copy : " + _data.getString("copyText"));

		// getString throws if the key is missing, and the exception leaves through doIface.
		Utils.copyText(_data.getString("copyText"));
		return null;
	}
}
