/*
 * Receives a live audio/video stream over an OkHttp WebSocket and passes its binary frames to a
 * LivePlayer. Each frame starts with a 12-byte header: three marker bytes, a type byte, then a
 * big-endian 32-bit count. Audio frames go to pushAudioBuffer, video with count 0 is codec config
 * for setCsdBuffer, other video goes to pushVideoBuffer, and a status frame sets an error flag. If
 * the socket closes or fails without close() having been called, the listener reconnects up to a
 * limit, unless a status frame was seen. When overTime is set, a static timer watches for gaps in
 * the video and asks the Cocos2d-x JavaScript layer for another stream URL.
 */
package com.bradanex.video;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.bratato.video.VideoMgr;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LiveWebSocketListener extends WebSocketListener {
    private OkHttpClient _client;
    private WebSocket _connection;

    private LivePlayer _player;
    private boolean _manualClose = false;

    /**
     * Counts reconnect attempts. Nothing here resets it, so it limits the total number of attempts
     * over the listener's lifetime.
     */
    private int _retryTimes = 0;

    private String _currentUrl;

    /**
     * Length of the frame header; payload bytes start at this index.
     */
    private static final int OFFSET = 12;

    private static final int HEADER_TYPE_UNDEFINED = 0;
    private static final int HEADER_TYPE_VIDEO = 1;
    private static final int HEADER_TYPE_AUDIO = 2;
    private static final int HEADER_TYPE_STATUS = 255;

    private static final int MAX_RETRY_TIMES = 20;
    /**
     * Written on the socket callback thread for each video frame and read on the timer thread.
     */
    long lastVideoTime, checkTime;
    /**
     * Watchdog timeout in milliseconds, where -1 disables the watchdog. Because it is static, the
     * value set before connect applies to every listener.
     */
    public static int overTime = -1;
    /**
     * Static, so a single watchdog is shared by all listeners, and each connect or close cancels
     * whichever one is running.
     */
    private static Timer timer = null;
    private static TimerTask timerTask = null;
    /**
     * Set once a status frame arrives and never cleared here; while set, it blocks further
     * reconnects.
     */
    public boolean isErr = false;

    public LiveWebSocketListener(String url, LivePlayer player) {
        _currentUrl = url;

        this._player = player;
    }

    public void setPlayer(LivePlayer player){
        _player = player;
    }

    public int getRetryTimes() {
        return _retryTimes;
    }

    /**
     * Only _connection guards this call. It is set here, so that close() reaches a socket that is
     * still connecting, set again in onOpen, and cleared on close or failure.
     */
    public void connect() {
        if (_connection != null) {
            return;
        }
        // A read timeout of 0 disables that timeout, so a quiet stream does not drop the socket.
        _client = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();

        //创建请求对象
        Request okHttpRequest = new Request.Builder()
                .header("Accept-Encoding", "gzip, deflate")
                .header("Accept-Language", "en-US,en;q=0.8")
                .header("Cache-Control", "no-cache")
                .header("Origin", "http://android.vendor.example")
                .header("Pragma", "no-cache")
                .header("Sec-WebSocket-Extensions", "permessage-deflate; client_max_window_bits")
                .url(_currentUrl)
                .build();

        // Returns at once while the connection proceeds in the background; the listener's
        // callbacks then arrive on OkHttp threads.
        _connection = _client.newWebSocket(okHttpRequest, this);

        // Stops any previous watchdog before a new one is created for this connection.
        if (timer != null) {
            Log.d("connect-----", "timer！=null");
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            Log.d("connect-----", "timerTask != null");
            timerTask.cancel();
            timerTask = null;
        }
        // An overTime of -1 turns the watchdog off. Otherwise the watchdog checks every second
        // whether overTime ms have passed since lastVideoTime, which each video frame refreshes.
        if (overTime != -1) {
            // Starting the clock at connect gives the stream overTime ms to deliver its first
            // video frame.
            lastVideoTime = System.currentTimeMillis();
            Log.d("time22222", "onMessage: " + lastVideoTime);
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        checkTime = System.currentTimeMillis();
                        // With overTime 5000 and the last frame at 10000 ms, the check at 15000 ms
                        // (a gap of exactly 5000) passes, and the check at 16000 ms fires. The
                        // timer then cancels itself, so the URL request is sent once.
                        if (checkTime - lastVideoTime > LiveWebSocketListener.overTime) {
                            timer.cancel();
                            timerTask.cancel();
                            // No video data for too long: ask the game layer for another stream URL
                            Log.d("切换网络", "--" + (checkTime - lastVideoTime) + "---" + LiveVideoDecoder.rotationState+"--"+LivePlayer.videoType+"--"+ VideoMgr.getInstance().player._url);
                            // Posted to the Cocos2d-x GL thread, where the JavaScript engine runs.
                            // The quoted arguments are the rotation, the video type and the
                            // current URL.
                            Cocos2dxHelper.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.vv.anysdkMgr.GetVideoUrlByClose('" + LiveVideoDecoder.rotationState + "','" + LivePlayer.videoType + "','"+VideoMgr.getInstance().player._url+"')");
                                }
                            });
                        }
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
                // The first check runs immediately, then once every 1000 ms.
                timer.schedule(timerTask, 0, 1000);
            }
        }
    }

    /**
     * A status error blocks reconnecting entirely. Otherwise the count is raised first and
     * attempts stop once it reaches 20, so at most 19 reconnects happen.
     */
    private void reconnect() {
        if(isErr){
            return ;
        }

        ++_retryTimes;

        if (_retryTimes >= MAX_RETRY_TIMES) {
            return;
        }

        connect();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Logger.d("NET", "WebSocket连接成功");

        _connection = webSocket;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.e("收到文本消息：",text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // A frame shorter than its header makes substring or getByte throw, and the catch below
        // logs the exception and drops the frame.
        try {
            if (_player == null) {
                return;
            }
            int headerType = WSHeaderType(bytes.substring(0, 8));
            if (headerType == HEADER_TYPE_AUDIO) {

                // The whole frame, header included, is passed on, since the decoder strips the 12
                // bytes itself.
                int count = uint32FromBytes(bytes.substring(8, 12));

                _player.pushAudioBuffer(count, bytes);

            } else if (headerType == HEADER_TYPE_VIDEO) {
                // Any video frame refreshes the watchdog, even one that then fails the start-code
                // check.
                lastVideoTime = System.currentTimeMillis();
                Log.d("time111111", "onMessage: " + lastVideoTime);

                if (isH264Header(bytes)) {

                    int count = uint32FromBytes(bytes.substring(8, 12));

                    // A count of 0 marks a codec-config buffer, which is passed on without its
                    // header.
                    if (count == 0) {
                        byte[] csdBuffer = bytes.substring(OFFSET).toByteArray();

                        _player.setCsdBuffer(csdBuffer);
                    } else {
                        _player.pushVideoBuffer(count, bytes);
                    }
                }

            }else if (headerType == HEADER_TYPE_STATUS) {
                // Any status frame sets isErr, whatever its text, so later closes do not
                // reconnect; the text is only compared for logging.
                isErr = true;
                final String text = "video streaming server error.";
                Log.d("NET: The connection","onMessage:isErr---- " + isErr);
                String s = bytes.substring(OFFSET).utf8();

                if(s.equals(text)) {
                        Logger.d("NET",s);
                }

            }
        } catch (Exception e) {
            Logger.d("NET:" + e.toString());
        }
    }

    /**
     * True only when the payload begins with the four-byte start code 00 00 00 01; video frames
     * without it are dropped.
     */
    private boolean isH264Header(ByteString bytes) {
        if (bytes != null) {
            return bytes.getByte(OFFSET) == 0 && bytes.getByte(OFFSET + 1) == 0 && bytes.getByte(OFFSET + 2) == 0 && bytes.getByte(OFFSET + 3) == 1;
        }
        else
            return false;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Logger.d("NET: The connection is closing.");
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Logger.d("NET: The connection has closed.");

        _connection = null;
        Log.d("onClosed","_manualClose111"+_manualClose);
        if (!_manualClose) {
            reconnect();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Logger.d("NET: The connection has a failure.");
        t.printStackTrace();

        _connection = null;
        Log.d("onFailure","_manualClose111"+_manualClose);
        if (!_manualClose) {
            reconnect();
        }
    }

    /**
     * Returns byte 3 as an unsigned type only when bytes 0-2 match the fixed marker; any other
     * frame is type 0, which onMessage ignores.
     */
    private int WSHeaderType(ByteString bytes){
        if(bytes.getByte(0) == 0x55 && bytes.getByte(1) == 0x47 && bytes.getByte(2) == 0x49) {
            return bytes.getByte(3) & 0xff;
        }

        return HEADER_TYPE_UNDEFINED;
    }

    private int uint32FromBytes(ByteString bytes) {
        // Each byte is masked to 0-255 before shifting, so 00 00 01 2C gives 300; values of 2^31
        // or more come out negative as an int.
        return (0xff & bytes.getByte(0)) << 24
                | (0xff & bytes.getByte(1)) << 16
                | (0xff & bytes.getByte(2)) << 8
                | (0xff & bytes.getByte(3));
    }

    /**
     * _manualClose is set first so that the onClosed or onFailure callback that follows does not
     * reconnect. Clearing _player afterwards makes onMessage ignore any frames still arriving.
     */
    public void close() {
        Log.d("_manualClose","close: ");
        _manualClose = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (_connection != null) {
            // 1000 is the WebSocket normal-closure code.
            _connection.close(1000, "Goodbye!");
            _connection = null;
        }
        if (_client != null) {
            _client.dispatcher().executorService().shutdown();
            _client = null;
        }

        _player = null;
    }
}
