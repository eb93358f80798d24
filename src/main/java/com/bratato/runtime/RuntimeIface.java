package com.bratato.runtime;

import org.json.JSONObject;

/**
 * A native interface that the game calls by name; doIface returns the reply, or null for none.
 */
public abstract class RuntimeIface {
	public String name;

	public abstract JSONObject doIface(JSONObject _data) throws Exception;
}
