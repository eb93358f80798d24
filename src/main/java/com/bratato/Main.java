/*
 * Hosts the game as an Android activity: onCreate stamps the loading start time, initialises
 * Utils, builds the Egret engine and then touches the VoiceMgr singleton. initEngine configures
 * the engine, registers the native interfaces and then initialises it. It then installs the engine
 * view as content and stacks a VideoGroup over it in the same container. Lifecycle,
 * activity-result and intent callbacks go to the PlatformAndroid singleton; resume and pause also
 * drive the engine and any video player. The back key is handed to the platform's exit.
 */
package com.bratato;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratato.sdk.PlatformAndroid;
import com.bratato.video.VideoGroup;
import com.bratato.video.VideoMgr;

import java.sql.Timestamp;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;

public class Main extends Activity {
	public VideoGroup layout;
	public FrameLayout layout_engine;
	public View view_af;
	public SurfaceView _surfaceView;
	public SurfaceHolder _surfaceHolder;
	private EgretGameEngine gameEngine;

	/**
	 * Static and public so other classes can read it; it is replaced each time onCreate runs.
	 */
	public static Timestamp loadingStartTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taken before any engine setup, so it marks the start of loading rather than the end.
		loadingStartTime = new Timestamp(System.currentTimeMillis());
		Log.v(Utils.getTag(), "timestamp by timeStamp = " + loadingStartTime.getTime());

		Utils.init(this);

		initEngine();

		VoiceMgr.getInstance();
	}

    /**
     * Order matters here: options and the loading view are set before game_engine_init, and
     * Utils.ENGINE plus the native interfaces are in place before init runs.
     */
    public void initEngine() {
        gameEngine = new EgretGameEngine();
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("egret.runtime.egretRoot", Utils.EGRET_ROOT);
		options.put("egret.runtime.gameId", "local");
        options.put("egret.runtime.loaderUrl", Utils.URL_RUNTIME_JSON);
		options.put("egret.runtime.updateUrl", "");
		options.put("egret.runtime.gl2jniview", true);

        gameEngine.game_engine_set_options(options);

        gameEngine.game_engine_set_loading_view(new GameLoadingView(this));

		Utils.ENGINE = gameEngine;

		setInterfaces();	//register sdk interfaces

		gameEngine.game_engine_init(this);

		View view;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			view = gameEngine.game_engine_get_view_set_top();

			// The cast assumes the top-level view from this call is a ViewGroup.
			ViewGroup vg = (ViewGroup) view;
			vg.removeViewAt(0);	//drop the first child of the engine view
		} else {
			view = gameEngine.game_engine_get_view();
		}

		// setContentView clears the content frame, so the engine view becomes its only child, at
		// index 0.
		setContentView(view);

		layout = new VideoGroup(this);
		ViewGroup.LayoutParams sfvLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// addContentView appends the video layer after the engine view in the same frame, so it
		// draws above it.
		addContentView(layout, sfvLp);

        // The parent is the activity's content frame, so child 0 is the engine view placed by
        // setContentView.
        layout_engine = (FrameLayout) layout.getParent();
        view_af = layout_engine.getChildAt(0);
    }

        public void bringVideoToFront() {
        }

        /**
         * Raising the engine view puts it above the video layer in its parent's drawing order.
         */
        public void bringAfToFront() {
            view_af.bringToFront();
        }

	private void setInterfaces() {
		DefaultIfaceUtils.registerIface();
		PlatformAndroid.sharePlatform().init();
	}

	@Override
	public void onStart() {
		super.onStart();
		PlatformAndroid.sharePlatform().onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The engine resumes before the platform and before any video player.
		gameEngine.game_engine_onResume();
		PlatformAndroid.sharePlatform().onResume();
		// A failure while resuming video is only logged, so the rest of onResume has already run
		// and the activity keeps going.
		try {
			VideoMgr videoMgr = VideoMgr.getInstance();

			if(videoMgr.player != null) {
				videoMgr.player.resume();
			}
		} catch (Exception e) {
			Log.e(Utils.getTag(), e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume: engine, then platform, then video player, with video failures only
		// logged.
		gameEngine.game_engine_onPause();
		PlatformAndroid.sharePlatform().onPause();
		try {
			VideoMgr videoMgr = VideoMgr.getInstance();

			if(videoMgr.player != null) {
				videoMgr.player.pause();
			}
		} catch (Exception e) {
			Log.e(Utils.getTag(), e.getMessage());
			e.printStackTrace();
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		PlatformAndroid.sharePlatform().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PlatformAndroid.sharePlatform().onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		PlatformAndroid.sharePlatform().onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformAndroid.sharePlatform().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PlatformAndroid.sharePlatform().onNewIntent(intent);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                PlatformAndroid.sharePlatform().exit(this);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
