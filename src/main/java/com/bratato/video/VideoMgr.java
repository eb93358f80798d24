/*
 * Starts and stops the single live player the game asks for. replyVideo first stops any current
 * player and records the game type and the callback name. It then builds the stream URL from the
 * scheme, the match id and the key stored by initKey. Finally it creates and plays a new
 * LivePlayer in the main activity's layout, and that player's ready event calls the game back.
 */
package com.bratato.video;

import com.bradanex.video.LivePlayer;
import com.bratato.Main;
import com.melvolin.Until;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Keeps the viewer's key and the live player that plays now.
 */
public class VideoMgr {
	private static VideoMgr instance;
	private static String imei;
	private static String nickname;

	public LivePlayer player;

	public static VideoMgr getInstance() {
		if (instance == null) {
			instance = new VideoMgr();
		}
		return instance;
	}

	public static void initKey(String imei, String nickname) {
		VideoMgr.imei = imei;
		VideoMgr.nickname = nickname;
	}

	public static void replyVideo(String func, String matchId, String scheme, int gametype) {
		replyVideoStop();
		LivePlayer.videoType = gametype;
		Until.setPreparedcall(func);
		String url;
		try {
			url = scheme + matchId + "?imei=" + URLEncoder.encode(imei, "UTF-8")
					+ "&nickname=" + URLEncoder.encode(nickname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		Main main = (Main) Cocos2dxHelper.getActivity();
		getInstance().player = new LivePlayer(main, main.layout, url) {
			@Override
			public void onReady(String url) {
				Until.notifyPreparedcall();
			}
		};
		getInstance().player.play();
	}

	public static void replyVideoStop() {
		if (getInstance().player != null) {
			getInstance().player.close();
			getInstance().player = null;
		}
	}
}
