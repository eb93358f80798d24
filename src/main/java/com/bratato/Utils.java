/*
 * Keeps process-wide statics: the current activity, the engine and the engine's root directory.
 * init must run before copyText, because copyText reads the stored activity. init also sets up the
 * Cocos2d-x helper, the network helper and the logger, and stores the launch intent's data string.
 */
package com.bratato;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.bradanex.network.NetWork;
import com.melvolin.Until;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.egret.egretframeworknative.engine.EgretGameEngine;

/**
 * Holds the running activity and the engine, and connects the helpers to the activity.
 */
public class Utils {
	public static final String URL_RUNTIME_JSON = "file:///android_asset/game/runtime.json";
	public static String EGRET_ROOT;
	public static EgretGameEngine ENGINE;

	private static Activity activity;

	public static String getTag() {
		return "bratato";
	}

	public static void init(Activity activity) {
		Utils.activity = activity;
		Cocos2dxHelper.init(activity);
		NetWork.init(activity);
		// Clearing first means a repeated init does not add a second Android adapter and print
		// each log twice.
		Logger.clearLogAdapters();
		Logger.addLogAdapter(new AndroidLogAdapter());
		Until.scheme = activity.getIntent().getDataString();
		// The root is the egret folder under the app's private files directory.
		EGRET_ROOT = new File(activity.getFilesDir(), "egret").getAbsolutePath();
	}

	public static void copyText(String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(getTag(), text));
	}

	public static long getLoadingStartTime() {
		return Main.loadingStartTime.getTime();
	}
}
