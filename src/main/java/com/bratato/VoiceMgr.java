/*
 * Hands out one shared instance, created on first request.
 */
package com.bratato;

public class VoiceMgr {
	private static VoiceMgr instance;

	public static VoiceMgr getInstance() {
		if (instance == null) {
			instance = new VoiceMgr();
		}
		return instance;
	}
}
