package com.bradanex.video;

import java.util.concurrent.ConcurrentLinkedQueue;

import okio.ByteString;

/**
 * Video and audio packets waiting for the decoders, in arrival order. onReady is called when the
 * first video packet arrives, and again after a clear.
 */
public class LivePackageCache {
    private final ConcurrentLinkedQueue<BufferPackage> _videoPackages = new ConcurrentLinkedQueue<BufferPackage>();
    private final ConcurrentLinkedQueue<BufferPackage> _audioPackages = new ConcurrentLinkedQueue<BufferPackage>();
    private volatile boolean _ready = false;

    public void pushVideoPackage(int stamp, ByteString buffer) {
        _videoPackages.add(new BufferPackage(stamp, buffer));
        if (!_ready) {
            _ready = true;
            onReady();
        }
    }

    public void pushAudioPackage(int stamp, ByteString buffer) {
        _audioPackages.add(new BufferPackage(stamp, buffer));
    }

    public BufferPackage getDecodeVideoBuffer() {
        return _videoPackages.poll();
    }

    public BufferPackage getDecodeAudioBuffer() {
        return _audioPackages.poll();
    }

    public int getVideoLength() {
        return _videoPackages.size();
    }

    public void clear() {
        _videoPackages.clear();
        _audioPackages.clear();
        _ready = false;
    }

    public void onReady() {
    }
}
