/*
 * Drives a LivePlayer end to end. Fake AVC and AAC decoders record the bytes they are fed, a
 * LiveStreamServer accepts the player's websocket and sends framed packets, and the game script
 * log shows what the game is told. Each test starts a replay through Until, idles the main looper
 * so the player gets built, delivers its surface callback, then polls with await for work done on
 * other threads. stop() tears the player down and resets the timeout and the video bounds, because
 * LivePlayer, LiveWebSocketListener and Until keep static state across tests.
 */
package com.bradanex.video;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceView;

import com.bratato.Main;
import com.bratato.video.VideoMgr;
import com.melvolin.Until;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import static com.bratato.GameScript.await;
import static com.bratato.GameScript.evaluated;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    /**
     * Each video array is the start code 0,0,0,1, then the header byte for the unit type its name
     * gives, then one payload byte.
     */
    private static final byte[] SPS = { 0, 0, 0, 1, 0x67, 1 };
    private static final byte[] PPS = { 0, 0, 0, 1, 0x68, 2 };
    private static final byte[] FRAME = { 0, 0, 0, 1, 0x65, 3 };
    private static final byte[] AUDIO = { 0x21, 4 };

    private LiveStreamServer server;
    private ActivityController<Main> controller;
    private Main main;
    private final ByteArrayOutputStream video = new ByteArrayOutputStream();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    /**
     * volatile, so the format written in onConfigured is seen by the test thread when it reads it
     * after await.
     */
    private volatile MediaFormat videoFormat;

    @Before
    public void start() throws Exception {
        // Robolectric's MediaCodec hands out these decoders, with 64-byte input and output
        // buffers; they copy each input into video or audio instead of decoding it.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        record(video, in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Kept so a test can check that the player set csd-0 and csd-1 from the
                        // SPS and PPS packets.
                        videoFormat = format;
                    }
                }));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 64,
                (in, out) -> record(audio, in)));
        server = new LiveStreamServer();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // This viewer key appears in the request URL. The space and the ampersand show up its URL
        // encoding in the first test.
        Until.setLogincall("imei 1", "nick&name");
    }

    private static void record(ByteArrayOutputStream stream, ByteBuffer in) {
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        // Decoder threads write here while the test thread reads the size and bytes, so writes
        // take the stream's own lock.
        synchronized (stream) {
            stream.write(bytes, 0, bytes.length);
        }
    }

    @After
    public void stop() throws Exception {
        // Stopping and then idling lets the teardown posted to the main looper finish before the
        // statics changed by single tests are reset.
        Until.replyVieoStop();
        idle();
        LiveWebSocketListener.overTime = -1;
        Until.SetVideoPositon(0, 0, 0, 0, -1);
        server.shutdown();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as the player creation a replay request
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game asks for the replay of match 42, and the surface system creates the player's surface. */
    private LivePlayer replay(int gametype) {
        // The following idle runs the posted request, so VideoMgr.player exists afterwards, with
        // the URL built from the server's /live/ path and match 42.
        Until.setReplyVideoCall("onReplay", "42", server.url("/live/"), gametype);
        idle();
        LivePlayer player = VideoMgr.getInstance().player;
        // Calls the player's holder callback directly instead of waiting for the view system.
        player.surfaceCreated(player._surfaceHolder);
        return player;
    }

    /** A replay whose first frame has reached the game: the connection is open on both sides. */
    private LivePlayer playing() throws Exception {
        // Readies two connections, enough for the reconnect after resume that one test needs.
        server.accept(2);
        LivePlayer player = replay(1);
        await(server::connected);
        server.send(LiveStreamServer.VIDEO, 1, FRAME);
        // The prepared callback with its argument 2 shows the frame got through, so both ends of
        // the connection are open.
        await(() -> evaluated().contains("onReplay(2)"));
        return player;
    }

    @Test
    public void playConnectsWithTheKeyShowsTheSurfaceAndDecodes() throws Exception {
        server.accept(1);
        replay(1);

        // The space became + and the ampersand %26, so the key cannot split the query string.
        assertEquals("GET /live/42?imei=imei+1&nickname=nick%26name HTTP/1.1", server.takeRequestLine());
        assertTrue(main.layout.getChildAt(0) instanceof SurfaceView);
        await(server::connected);

        // Stamp-0 packets carry the parameter sets. The decoder must get them as csd-0 and csd-1
        // in its format, leaving FRAME as the only recorded video input.
        server.send(LiveStreamServer.VIDEO, 0, SPS);
        server.send(LiveStreamServer.VIDEO, 0, PPS);
        server.send(LiveStreamServer.VIDEO, 1, FRAME);
        server.send(LiveStreamServer.AUDIO, 1, AUDIO);

        await(() -> video.size() > 0 && audio.size() > 0);
        assertArrayEquals(SPS, videoFormat.getByteBuffer("csd-0").array());
        assertArrayEquals(PPS, videoFormat.getByteBuffer("csd-1").array());
        assertArrayEquals(FRAME, video.toByteArray());
        assertArrayEquals(AUDIO, audio.toByteArray());
        await(() -> evaluated().contains("onReplay(2)"));
    }

    @Test
    public void aFrameTheCodecCannotTakeYetIsKeptUntilItCan() throws Exception {
        playing();
        // The player has taken FRAME out of the cache, yet nothing is decoded until the parameter
        // sets arrive; then the held frame is the first input.
        await(() -> LivePlayer._packageCache.getVideoLength() == 0);
        server.send(LiveStreamServer.VIDEO, 0, SPS);
        server.send(LiveStreamServer.VIDEO, 0, PPS);

        await(() -> video.size() > 0);
        assertArrayEquals(FRAME, video.toByteArray());
    }

    @Test
    public void closingAnOlderPlayerLeavesTheNewerOnesCacheAndAudio() {
        // Both players share the static cache and audio decoder, so closing the older one must not
        // clear or release what the newer one uses.
        LivePlayer older = new LivePlayer(main, main.layout, server.url("/live/1"));
        LivePlayer newer = new LivePlayer(main, main.layout, server.url("/live/2"));

        older.close();
        newer.pushVideoBuffer(1, ByteString.of(FRAME));
        assertEquals(1, LivePlayer._packageCache.getVideoLength());
        assertNotNull(LivePlayer._audioDecoder);
        newer.close();
    }

    @Test
    public void pauseClosesAndDropsFramesResumeConnectsAgain() throws Exception {
        LivePlayer player = playing();

        // Pausing the activity closes the socket with code 1000 and the reason Goodbye!. Frames
        // pushed while paused are dropped, not cached.
        controller.pause();
        await(() -> "1000 Goodbye!".equals(server.closing));
        player.pushVideoBuffer(2, ByteString.of(FRAME));
        assertEquals(0, LivePlayer._packageCache.getVideoLength());

        // Resume opens a second connection, and its first frame makes the game get onReplay(2) a
        // second time.
        controller.resume();
        await(server::connected);
        assertEquals(2, server.server.getRequestCount());
        server.send(LiveStreamServer.VIDEO, 3, FRAME);
        await(() -> Collections.frequency(evaluated(), "onReplay(2)") == 2);
    }

    @Test
    public void stopClosesForGoodAndRemovesTheSurface() throws Exception {
        playing();

        // Stop closes the socket, removes the surface from the layout and clears VideoMgr.player.
        // The sleep gives time for any reconnect to appear as a second request, and none may.
        Until.replyVieoStop();
        idle();

        await(() -> "1000 Goodbye!".equals(server.closing));
        assertEquals(0, main.layout.getChildCount());
        assertNull(VideoMgr.getInstance().player);
        Thread.sleep(300);
        assertEquals(1, server.server.getRequestCount());
    }

    @Test
    public void stopWhileConnectingClosesTheSocketOnceItOpens() throws Exception {
        // The 300 ms header delay makes the stop arrive while the socket is still connecting. The
        // socket must be closed as soon as it opens.
        server.server.enqueue(new MockResponse().withWebSocketUpgrade(server).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        replay(1);
        Until.replyVieoStop();

        await(() -> "1000 Goodbye!".equals(server.closing));
    }

    @Test
    public void theGamesBoundsApplyToItsTypeAlone() throws Exception {
        server.accept(2);
        // Bounds for game type 1 are x 10, y 20, width 300 and height 200. A type 1 replay uses
        // them as its layout size and translation.
        Until.SetVideoPositon(10, 20, 300, 200, 1);
        SurfaceView surface = replay(1)._surfaceView;
        assertEquals(300, surface.getLayoutParams().width);
        assertEquals(200, surface.getLayoutParams().height);
        assertEquals(10f, surface.getTranslationX(), 0f);
        assertEquals(20f, surface.getTranslationY(), 0f);

        // A type 2 replay ignores those bounds and spans the full screen width.
        LivePlayer player = replay(2);
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels, player._surfaceView.getLayoutParams().width);

        // After 200 ms of main-looper time, the move called with 0, 200 and 100 has left
        // translationY at -200.
        player.viewMoveAction(0, 200, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(-200f, player._surfaceView.getTranslationY(), 0f);
    }

    @Test
    public void aStatusFrameStopsReconnectingAndAShortFrameIsDropped() throws Exception {
        playing();
        // Three raw bytes are too short to be a packet and must be dropped.
        server.sendRaw(new byte[] { 0x55, 0x47, 0x49 });

        // A status packet with the server's error text is logged under NET: The connection and
        // ends reconnecting. After the shutdown, only one onFailure is logged.
        server.send(LiveStreamServer.STATUS, 0, "video streaming server error.".getBytes());
        await(() -> !ShadowLog.getLogsForTag("NET: The connection").isEmpty());
        server.shutdown();
        Thread.sleep(500);
        assertEquals(1, ShadowLog.getLogsForTag("onFailure").size());
    }

    @Test
    public void aDroppedConnectionReconnectsUpToTheLimit() throws Exception {
        server.accept(1);
        replay(1);
        await(server::connected);

        server.shutdown();
        // With the server gone, each reconnect fails. The player gives up after 20 onFailure logs,
        // and the sleep checks that no 21st arrives.
        await(() -> ShadowLog.getLogsForTag("onFailure").size() == 20);
        Thread.sleep(500);
        assertEquals(20, ShadowLog.getLogsForTag("onFailure").size());
    }

    @Test
    public void noVideoForTooLongAsksTheGameForAnotherUrl() throws Exception {
        server.accept(1);
        // With a 300 ms limit and no video, the player asks the game for another URL with the
        // arguments '3', '1' and its own URL.
        LiveWebSocketListener.overTime = 300;
        LivePlayer player = replay(1);

        await(() -> evaluated().contains("cc.vv.anysdkMgr.GetVideoUrlByClose('3','1','" + player._url + "')"));
    }
}
