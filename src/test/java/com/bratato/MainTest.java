/*
 * Checks Main on a freshly set-up activity each time: its startup wiring, the forwarding of
 * lifecycle calls, the back key, the order of its views, and the two runtime interfaces the game
 * can call. Engine calls such as onResume and callEgretInterface are read back from the
 * EgretGameEngine log tag.
 */
package com.bratato;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bratato.video.VideoGroup;
import com.bratato.video.VideoMgr;
import com.melvolin.Until;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static com.bratato.GameScript.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    @Test
    public void startHandsTheEngineItsPartsAndShowsItsViewUnderTheVideo() {
        // The engine gets five options, gameId local among them, plus the GameLoadingView and the
        // activity as its context.
        assertEquals(5, Utils.ENGINE.options.size());
        assertEquals("local", Utils.ENGINE.options.get("egret.runtime.gameId"));
        assertTrue(Utils.ENGINE.loadingView instanceof GameLoadingView);
        assertSame(main, Utils.ENGINE.context);

        // The engine view holds only the loading view. It is kept as view_af and sits as the first
        // child of layout_engine with the VideoGroup after it, so the video is drawn above the
        // game.
        ViewGroup engineView = (ViewGroup) Utils.ENGINE.game_engine_get_view();
        assertEquals(1, engineView.getChildCount());
        assertSame(Utils.ENGINE.loadingView, engineView.getChildAt(0));
        assertSame(engineView, main.view_af);
        assertSame(engineView, main.layout_engine.getChildAt(0));
        assertTrue(main.layout_engine.getChildAt(1) instanceof VideoGroup);
    }

    @Test
    public void lifecycleReachesTheEngineAndAPlayerFailureIsLogged() {
        Until.setLogincall("imei", "nick");
        // Nothing listens on port 1 of localhost, so this player never connects.
        Until.setReplyVideoCall("onReplay", "1", "ws://127.0.0.1:1/live/", 1);
        shadowOf(Looper.getMainLooper()).idle();
        VideoMgr.getInstance().player.close(); // a closed player throws on pause and resume
        shadowOf(Looper.getMainLooper()).idle();

        // After the setup's own resume, pause and resume give onResume, onPause, onResume on the
        // engine. The closed player's two exceptions become two error logs under the app tag.
        controller.pause().resume();
        VideoMgr.getInstance().player = null;

        assertEquals(List.of("onResume", "onPause", "onResume"), messages("EgretGameEngine"));
        long errors = ShadowLog.getLogsForTag(Utils.getTag()).stream().filter(item -> item.type == Log.ERROR).count();
        assertEquals(2, errors);
    }

    @Test
    public void backKeyIsConsumedAndFinishes() {
        // The back key is reported as handled and finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void bringAfToFrontRaisesTheEngineView() {
        // The engine view becomes the last child, drawn above the video group.
        main.bringAfToFront();
        assertSame(main.view_af, main.layout_engine.getChildAt(main.layout_engine.getChildCount() - 1));
    }

    @Test
    public void copyTextPutsTheLastTextOnTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the second text survives. A message without the copyText key and one that is not
        // JSON leave the clipboard as it was.
        Utils.ENGINE.callRuntimeInterface("copyText", "{\"copyText\":\"first\"}");
        Utils.ENGINE.callRuntimeInterface("copyText", "{\"copyText\":\"second\"}");
        Utils.ENGINE.callRuntimeInterface("copyText", "{\"other\":\"third\"}");
        Utils.ENGINE.callRuntimeInterface("copyText", "no json");

        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // No copyText call produces a reply, so nothing is sent back to the game.
        assertFalse(messages("EgretGameEngine").stream().anyMatch(m -> m.startsWith("callEgretInterface")));
    }

    @Test
    public void getLoadingStartTimeAnswersTheGame() {
        Utils.ENGINE.callRuntimeInterface("GetLoadingStartTime", "{}");
        // The reply goes back under the same name, with Main.loadingStartTime in milliseconds as
        // loadingStartTime.
        assertTrue(messages("EgretGameEngine").contains("callEgretInterface GetLoadingStartTime {\"loadingStartTime\":"
                + Main.loadingStartTime.getTime() + "}"));
    }
}
