/*
 * Binds each native interface to the engine by its name. When the game calls it, the message is
 * parsed as JSON and handed to doIface, and any non-null reply is sent back under the same name.
 * Utils.ENGINE must be set before this runs.
 */
package com.bratato;

import android.util.Log;

import com.bratato.runtime.RT_CopyText;
import com.bratato.runtime.RT_GetLoadingStartTime;
import com.bratato.runtime.RuntimeIface;

import org.egret.egretframeworknative.engine.IRuntimeInterface;
import org.json.JSONObject;

/**
 * Registers each RuntimeIface with the engine; a reply goes back to the game under the same name.
 */
public class DefaultIfaceUtils {
	public static void registerIface() {
		RuntimeIface[] ifaces = { new RT_CopyText(), new RT_GetLoadingStartTime() };
		for (final RuntimeIface iface : ifaces) {
			Utils.ENGINE.setRuntimeInterface(iface.name, new IRuntimeInterface() {
				@Override
				public void callback(String message) {
					try {
						JSONObject reply = iface.doIface(new JSONObject(message));
						if (reply != null) {
							Utils.ENGINE.callEgretInterface(iface.name, reply.toString());
						}
					} catch (Exception e) {
						Log.e(Utils.getTag(), iface.name + ": " + e);
					}
				}
			});
		}
	}
}
