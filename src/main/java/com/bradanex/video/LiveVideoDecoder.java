/*
 * Decodes an H.264 stream onto a surface on its own thread. Packets come from a LivePackageCache,
 * and each packet's payload after its 12-byte header goes into a MediaCodec decoder. Every decoded
 * frame that is ready is released straight to the surface. The codec is created in
 * setSurfaceHolder but is only configured and started once setCsdBuffer has received two
 * codec-config buffers, so the holder must be set before the second of them arrives. Between loop
 * passes the thread sleeps for less time the more video the cache holds, which lets a backlog
 * drain faster.
 */
package com.bradanex.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

import okio.ByteString;

public class LiveVideoDecoder extends Thread {
  private LivePackageCache _cache;
  private MediaCodec _mediaCodec;

  /**
   * Timeout for dequeuing codec buffers, in microseconds as MediaCodec takes it. It is also the
   * step between successive presentation timestamps.
   */
  private static final int TIME_INTERNAL = 5;
  /**
   * Base sleep per loop pass in milliseconds, which gives about 30 passes a second when little is
   * buffered.
   */
  public static final long VIDEO_FPS = 33;
  private long _currentFPS = 0;
  private double _deltaTime = 0;

  private int mCount = 0;
  /**
   * Volatile so that a change made by another thread through setPause is seen by the decode loop.
   */
  private volatile boolean _paused = false;

  public static final int VIDEO_WIDTH = 854;
  public static final int VIDEO_HEIGHT = 480;
  private byte[] _csd_01;
  private byte[] _csd_02;
  //摄像机方向
  public static int rotationState=3;
  private SurfaceHolder _holder;

  LiveVideoDecoder(LivePackageCache cache) {
    _cache = cache;
  }

  public void setSurfaceHolder(SurfaceHolder holder) {
    _holder = holder;

    try {
      // Only creates the decoder, which stays unconfigured until initMediaCodec runs. If creation
      // fails, _mediaCodec stays null and run skips decoding entirely.
      _mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void setPause(boolean paused) {
    _paused = paused;
  }

  @Override
  public void run() {
    // A packet taken from the cache stays here until the codec has an input buffer for it.
    BufferPackage videoBuffer = null;

    while (!Thread.interrupted()) {
      // While paused, the loop takes nothing from the cache and only sleeps one frame period per
      // pass.
      if (_paused) {
        try {
          sleep(VIDEO_FPS);
          continue;
        } catch (InterruptedException e) {
          Logger.d(e);
          Thread.currentThread().interrupt();
          break;
        }
      }

      long startTime = System.currentTimeMillis();

      if (_mediaCodec != null) {
        try {
          if (videoBuffer == null) {
            videoBuffer = _cache.getDecodeVideoBuffer();
          }

          if (videoBuffer != null) {
            ByteBuffer[] inputBuffers = _mediaCodec.getInputBuffers();

            // Waits at most 5 microseconds for a free input buffer, so a busy codec never stalls
            // the loop for long.
            int index = _mediaCodec.dequeueInputBuffer(TIME_INTERNAL);

            if (index >= 0) {
              ByteString buffer = videoBuffer.getBuffer();
              videoBuffer = null;

              // Skips the 12-byte stream header (marker, type byte and 4-byte count), so a
              // 1012-byte packet puts 1000 bytes of H.264 data into the codec.
              int length = buffer.size() - 12;

              ByteBuffer inputBuffer = inputBuffers[index];
              inputBuffer.clear();
              inputBuffer.put(buffer.toByteArray(), 12, length);

              // Timestamps grow by TIME_INTERNAL per queued packet, so the tenth packet (mCount 9)
              // is stamped 45.
              _mediaCodec.queueInputBuffer(
                  index,
                  0,
                  length,
                  mCount * TIME_INTERNAL,
                  0
              );

              mCount++;
            }
          }

          // Drains every frame that is ready now, whether or not a packet was queued on this pass.
          // Passing true to releaseOutputBuffer renders the frame to the configured surface.
          MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
          int outputBufferIndex = _mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_INTERNAL);

          while (outputBufferIndex >= 0) {
            _mediaCodec.releaseOutputBuffer(outputBufferIndex, true);

            outputBufferIndex = _mediaCodec.dequeueOutputBuffer(bufferInfo, TIME_INTERNAL);
          }
        } catch (IllegalStateException e) {

        }
      }

      try {
        // The more video is buffered, the shorter the pause between frames
        long videoLength = _cache.getVideoLength();
        double deviation;

        // For example, a cache length of 12 picks 8.25, which is cast to 8, so the thread sleeps
        // 33 - 8 = 25 ms. A length of 100 or more gives 33 - 23 = 10 ms.
        if (videoLength < 3) {
          deviation = 0;
        } else if (videoLength < 7) {
          deviation = 1.65;
        } else if (videoLength < 10) {
          deviation = 3.3;
        } else if (videoLength < 15) {
          deviation = 8.25;
        } else if (videoLength < 20) {
          deviation = 9.9;
        } else if (videoLength < 30) {
          deviation = 13.2;
        } else if (videoLength < 60) {
          deviation = 16.5;
        } else if (videoLength < 100) {
          deviation = 19.8;
        } else {
          deviation = 23.1;
        }

        long sleepTime = VIDEO_FPS - (long)deviation;

        if (sleepTime < 0) {
          Logger.d("SleepTimes:" +sleepTime);
          sleepTime = 1;
        }

        sleep(sleepTime);

      } catch (InterruptedException e) {
        e.printStackTrace();
        Thread.currentThread().interrupt();
        break;
      }
    }
  }

  /**
   * The first call supplies csd-0 and the second csd-1, after which the codec is configured. A
   * third call starts a new pair: its bytes become csd-0, csd-1 is cleared, and the next call
   * triggers configuration again.
   */
  public void setCsdBuffer(byte[] bytes) {
    if (_csd_01 == null) {
      _csd_01 = bytes;
      return;
    }

    if (_csd_02 == null) {
      _csd_02 = bytes;

      initMediaCodec();
    } else {
      _csd_01 = bytes;
      _csd_02 = null;
    }
  }

  /**
   * Clears both csd buffers, so the next two setCsdBuffer calls form a fresh pair. The decode
   * thread keeps looping but skips all codec work while _mediaCodec is null.
   */
  public void release() {
    if (_mediaCodec != null) {
      try {
        _mediaCodec.stop();
        _mediaCodec.release();
      } catch (Exception e) {
        e.printStackTrace();
      }

      _mediaCodec = null;
    }

    _csd_01 = _csd_02 = null;
  }

  /**
   * Needs _mediaCodec created, _holder set and both csd buffers non-null. Otherwise configure or
   * wrap throws. The codec is reset first, since a later pair finds it started.
   */
  private void initMediaCodec() {
    MediaFormat mediaFormat = MediaFormat.createVideoFormat(
        MediaFormat.MIMETYPE_VIDEO_AVC,
        VIDEO_WIDTH,
        VIDEO_HEIGHT
    );

    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(_csd_01));

    mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(_csd_02));

    System.out.println("ANDROID_DDDDV rotation"+rotationState);
    if (rotationState ==2){
      mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
    }else {
      mediaFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
    }

    mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
    _mediaCodec.reset();
    // Output goes directly to the holder's surface, so run never reads the contents of output
    // buffers.
    _mediaCodec.configure(mediaFormat, _holder.getSurface(), null, 0);
    _mediaCodec.start();
  }
}
