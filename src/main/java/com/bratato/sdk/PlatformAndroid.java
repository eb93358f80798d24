package com.bratato.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Where a channel SDK plugs into the activity's lifecycle; none is bundled, so the callbacks do
 * nothing.
 */
public class PlatformAndroid {
	private static PlatformAndroid instance;

	public static PlatformAndroid sharePlatform() {
		if (instance == null) {
			instance = new PlatformAndroid();
		}
		return instance;
	}

	public void init() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onRestart() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void exit(Activity activity) {
		activity.finish();
	}
}
