/*
 * Software backend. start() builds a SwScale converter from the input size and source format to
 * the target size in colorFormat 1, then the FFmpeg Encoder, sizes convertBuffer and launches a
 * thread running encodeTask. That loop takes frames from frameQueue and scales them into
 * convertBuffer. It encodes each one with the frame's capture time as timestamp and passes each
 * non-empty packet with its key flag to the listener.
 */
package com.jalnelia.rtc.codec;

import com.pelbetia.ffmpeg.Encoder;
import com.pelbetia.ffmpeg.SwScale;
import com.drariza.rtc.pellemex.RecorderLog;

import java.util.concurrent.TimeUnit;

public class FfmpegEncoder extends AbstractEncoder {

	private static final String TAG = "a";
	private Encoder ffmpegEncoder;

	public FfmpegEncoder(int format, int srcWidth, int srcHeight, int degree, int targetWidth, int targetHeight,
			int frameRate, int bitrate, int codecType, int keyFrameInterval, ZoneVideoEncoder.OnEncodedListener encodeListener) {
		super(format, srcWidth, srcHeight, degree, targetWidth, targetHeight, frameRate, bitrate, codecType,
				keyFrameInterval, encodeListener);
	}

	@Override
	public void start() throws Exception {
		// YUV420P
		colorFormat = 1;
		scaler = new SwScale();
		int ret = scaler.initScale2(inputWidth, inputHeight, srcFormat, dstWidth, dstHeight,
				colorFormat);
		if (ret != 0) {
			RecorderLog.logWarn("vcodec", "initScale failed");
			scaler.release();
			throw new Exception("initScale failed");
		}

		// 创建ffmpeg 编码器
		ffmpegEncoder = new Encoder();
		ret = ffmpegEncoder.init(dstWidth, dstHeight, colorFormat, frameRate, bitrate, keyFrameInterval);
		if (ret != 0) {
			scaler.release();
			throw new Exception("init_encoder");
		}

		int bufferSize = SwScale.getBufferSize(dstWidth, dstHeight, colorFormat, 1);
		RecorderLog.logInfo("vcodec", "FfmpegEncoder create convert buffer, size: " + bufferSize);
		convertBuffer = new byte[bufferSize];

		running.set(true);
		encodeThread = new Thread(encodeTask, "ffmpeg_encoder");
		encodeThread.setName("Videoencoder-ffmpeg");
		encodeThread.start();
	}

	@Override
	protected void requestKeyFrame() {
		if (ffmpegEncoder == null) {
			return;
		}

		ffmpegEncoder.requestKeyFrame();
	}

	@Override
	protected void release() {
		if (ffmpegEncoder != null) {
			ffmpegEncoder.release();
			this.ffmpegEncoder = null;
		}
	}

	@Override
	protected int setBitrate(int bitrate) {
		if (ffmpegEncoder == null) {
			return -1;
		}

		return ffmpegEncoder.setBitrate(bitrate);
	}
	
	private Runnable encodeTask = new Runnable() {
		// One-element out-parameter written by encode; the loop treats 1 as a key frame.
		private byte[] keyFlag = new byte[1];

		@Override
		public void run() {
			// Sized like convertBuffer and reused for every packet: the listener gets this same
			// array each time, so bytes it keeps must be copied before the next encode overwrites
			// them.
			byte[] buf = new byte[convertBuffer.length];
			int keyFrameCount = 0;
			while (running.get()) {
				Frame frame = null;
				try {
					// The 50 ms timeout lets the loop recheck running when no frames arrive, so
					// stop() can end it.
					frame = frameQueue.poll(50, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (frame == null) {
					continue;
				}

				long origPts = frame.timestampMs;
				// 0 - get_time
				long t = System.currentTimeMillis();

				// 1 - 图像预处理
				scaler.scaleImage(frame.data.array(), convertBuffer);
				// 可以考虑修改成双缓冲
				recycleFrame(frame);

				// 1 - get_time
				t = System.currentTimeMillis() - t;

				// 2 - 编码
				int outLen = ffmpegEncoder.encode(origPts, convertBuffer, buf, keyFlag);
				// A result of zero or less means no packet came out for this input, so nothing is
				// delivered.
				if (outLen <= 0) {
					continue;
				}

				byte keyFlagByte = keyFlag[0];
				if (keyFlagByte == 1) {
					RecorderLog.logInfo(TAG, "ffmpeg get key frame keyFrameCount:"+keyFrameCount);
					keyFrameCount++;
					// Only every tenth key frame triggers this second log line.
					if (keyFrameCount%10 ==0){
						RecorderLog.logInfo(TAG, "ffmpeg get key frame");
					}
				}

				listener.onEncoded(buf, 0, outLen, keyFlagByte);
			}
		}
	};

}
