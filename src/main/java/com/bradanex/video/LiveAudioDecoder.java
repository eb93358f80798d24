/*
 * Decodes AAC audio packets from a LivePackageCache and plays the PCM through an AudioTrack on its
 * own thread. The constructor sets up the track, then the codec. run then loops: each pass feeds
 * at most one packet into the codec, drains every ready output buffer into the track, and sleeps
 * so the pass lasts about 33 ms. setPause idles the loop without touching the codec, and release
 * stops and frees both; once the codec field is null the loop no longer decodes.
 */
package com.bradanex.video;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

import okio.ByteString;

public class LiveAudioDecoder extends Thread {

	/**
	 * Used for both the mono 16-bit AudioTrack and the codec's input format.
	 */
	private static final int SAMPLE_RATE = 11025;

	/**
	 * Integer division makes this 33 ms, the target length of one loop pass and the sleep while
	 * paused.
	 */
	private static final int AUDIO_FPS = 1000 / 30;

	private LivePackageCache _cache;

	private MediaCodec _mediaCodec;

	private AudioTrack _audioTrack;

	private volatile boolean _paused = false;

	public LiveAudioDecoder(LivePackageCache cache) {
		_cache = cache;

		// A failure in either setup step is logged rather than thrown, so construction always
		// completes.
		initAudioTrack();
		initAudioCodec();
	}

	private void initAudioTrack() {
		try {
			Logger.d("initAudioTrack");
			// The minimum buffer for streaming mode; play() is called at once so later writes are
			// heard as soon as they arrive.
			int miniBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
			_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, miniBufferSize, AudioTrack.MODE_STREAM);
			_audioTrack.play();
		}
		catch (Exception e) {
			Logger.d("initAudioTrack-Error");
			Logger.e(e.toString());
		}
	}

	private void initAudioCodec() {
		try {
			_mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			MediaFormat mediaFormat = new MediaFormat();
			mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
			mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
			// Works out to 20000 bits per second.
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 32000 * 5 / 8);
			// Tells the codec that each input frame carries an ADTS header.
			mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

			byte[] aot = {
					0x15, 0x08
			};
			mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(aot));

			_mediaCodec.configure(mediaFormat, null, null, 0);
		}
		catch (IOException e) {
			Logger.d(e);
			return;
		}

		_mediaCodec.start();
	}

	public void setPause(boolean pause) {
		// The field is volatile, so the decoder thread sees the change on its next pass.
		_paused = pause;
	}

	@Override
	public void run() {
		try {
			// A packet taken from the cache stays here until the codec has an input buffer for it.
			BufferPackage pack = null;
			while (true) {
				// Thread.interrupted clears the flag as it reads it; an interrupt during sleep
				// instead arrives as InterruptedException below.
				if (Thread.interrupted()) {
					break;
				}

				if (_paused) {
					sleep(AUDIO_FPS);
					continue;
				}

				long now = System.currentTimeMillis();
				if (null != _mediaCodec) {
					try {
						// A new packet is fetched only once the previous one has been queued.
						if (null == pack) {
							pack = _cache.getDecodeAudioBuffer();
						}

						if (null != pack) {
							ByteBuffer[] inputBuffers = _mediaCodec.getInputBuffers();
							// The timeout is in microseconds, so a busy codec delays the pass by
							// at most 15 µs here.
							int inputBufferIndex = _mediaCodec.dequeueInputBuffer(15);
							if (inputBufferIndex >= 0) {
								ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
								ByteString data = pack.getBuffer();
								// Clearing pack before copying means a packet whose copy throws is
								// dropped rather than retried.
								pack = null;
								// The first 12 bytes of each packet are skipped; a 300-byte packet
								// queues 288 bytes read from offset 12.
								int dataSize = data.size() - 12;
								inputBuffer.clear();
								inputBuffer.put(data.toByteArray(), 12, dataSize);
								// Every buffer is queued with presentation time 0 and no flags.
								_mediaCodec.queueInputBuffer(inputBufferIndex, 0, dataSize, 0, 0);
							}
						}

						MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
						int outputBufferIndex = _mediaCodec.dequeueOutputBuffer(bufferInfo, 15);
						// This status is negative, so the drain loop below does not run this pass;
						// the track's playback rate follows the codec's reported sample rate.
						if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							MediaFormat format = _mediaCodec.getOutputFormat();
							_audioTrack.setPlaybackRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
						}

						// Drains every output buffer that is ready, writing each to the track and
						// returning it to the codec before asking for the next.
						while (outputBufferIndex >= 0) {
							ByteBuffer outputBuffer = _mediaCodec.getOutputBuffers()[outputBufferIndex];
							byte[] outData = new byte[bufferInfo.size];
							outputBuffer.get(outData);
							outputBuffer.clear();

							_audioTrack.write(outData, 0, bufferInfo.size);

							_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
							outputBufferIndex = _mediaCodec.dequeueOutputBuffer(bufferInfo, 15);
						}
					} catch (Exception e) {
						Logger.d(e);
					}
				}

				// Pacing: if the pass took 10 ms the thread sleeps 33 − 10 = 23 ms; if it took 40
				// ms the result −7 is raised to 1 ms.
				now = System.currentTimeMillis() - now;
				now = AUDIO_FPS - now;
				if (now < 0) {
					now = 1;
				}
				sleep(now);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag cleared by the exception, then run returns and the
			// thread ends.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Each resource is stopped and released separately, so a failure in one still lets the other
	 * be freed; nulling the fields makes a second call do nothing.
	 */
	public void release(){
		if (_mediaCodec != null){
			try {
				_mediaCodec.stop();
				_mediaCodec.release();
			} catch (Exception e){
				Logger.e("statt_testsssss 001");
				e.printStackTrace();
			}

			_mediaCodec = null;
		}

		if (_audioTrack != null) {
			try {
				_audioTrack.stop();
				_audioTrack.release();
			} catch (Exception e){
				Logger.e("statt_testsssss 002");
				e.printStackTrace();
			}

			_audioTrack = null;
		}
	}
}
