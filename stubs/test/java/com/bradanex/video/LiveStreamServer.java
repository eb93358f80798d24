/*
 * Stand-in for the live stream server, a game's server that is not rebuilt here: a WebSocket
 * server on 127.0.0.1, built on okhttp's MockWebServer, that sends the binary frames it is given
 * in the stream's format and keeps the request line of each connection. Shutting it down drops
 * its connections without a close handshake.
 */
package com.bradanex.video;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okio.Buffer;

public class LiveStreamServer extends WebSocketListener {
    public static final int VIDEO = 1;
    public static final int AUDIO = 2;
    public static final int STATUS = 255;

    public final MockWebServer server = new MockWebServer();
    private volatile WebSocket socket;
    public volatile String closing;

    public LiveStreamServer() throws IOException {
        ((QueueDispatcher) server.getDispatcher()).setFailFast(true);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Accepts that many more connections; past them a connection is refused with 404. */
    public void accept(int connections) {
        for (int i = 0; i < connections; i++) {
            server.enqueue(new MockResponse().withWebSocketUpgrade(this));
        }
    }

    public String url(String path) {
        return "ws://127.0.0.1:" + server.getPort() + path;
    }

    public String takeRequestLine() throws InterruptedException {
        return server.takeRequest(10, TimeUnit.SECONDS).getRequestLine();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        closing = code + " " + reason;
        socket = null;
        webSocket.close(code, null);
    }

    public boolean connected() {
        return socket != null;
    }

    /** Sends a frame on the last connection: magic, type, four unused bytes, the count, the payload. */
    public void send(int type, int count, byte[] payload) {
        socket.send(new Buffer().write(new byte[] { 0x55, 0x47, 0x49, (byte) type, 0, 0, 0, 0 })
                .writeInt(count).write(payload).readByteString());
    }

    public void sendRaw(byte[] frame) {
        socket.send(okio.ByteString.of(frame));
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }
}
