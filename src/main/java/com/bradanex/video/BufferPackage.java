package com.bradanex.video;

import okio.ByteString;

/**
 * One packet of the stream with its count.
 */
public class BufferPackage {
    private final int _stamp;
    private final ByteString _buffer;

    public BufferPackage(int stamp, ByteString buffer) {
        _stamp = stamp;
        _buffer = buffer;
    }

    public ByteString getBuffer() {
        return _buffer;
    }
}
