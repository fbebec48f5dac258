/*
 * Hardware backend. start() picks AVC or HEVC from codecType and asks ColorFormatHelper for an
 * input color format, which it maps to the scaler's own code. It then configures and starts a
 * buffer-fed MediaCodec encoder and launches encodeTask. Each pass of that loop queues at most one
 * scaled frame and drains at most one output buffer, both with 50 ms waits. Codec config output is
 * kept and prepended to the next key frame, so the listener receives it in front of that key frame
 * rather than as its own callback. requestKeyFrame only sets a flag that the loop turns into a
 * sync-frame request before the next queued input.
 */
package com.jalnelia.rtc.codec;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import com.pelbetia.ffmpeg.SwScale;
import com.jalnelia.rtc.ColorFormatHelper;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class MediaCodecEncoder extends AbstractEncoder {

	private MediaCodec codec;
	private MediaCodec.BufferInfo bufferInfo;
	private boolean keyFrameRequested = false;

	public MediaCodecEncoder(int format, int srcWidth, int srcHeight, int degree, int targetWidth, int targetHeight,
			int frameRate, int bitrate, int codecType, int keyFrameInterval, ZoneVideoEncoder.OnEncodedListener encodeListener) {
		super(format, srcWidth, srcHeight, degree, targetWidth, targetHeight, frameRate, bitrate, codecType,
				keyFrameInterval, encodeListener);
	}

	@Override
	public void start() throws IOException {
		// Guards a second call: start does nothing while the codec exists.
		if (codec != null) {
			// 已经开启
			return;
		}

		String mime_type = "video/avc";
		// codecType 1 selects HEVC; 0 and any other value stay on AVC.
		if (codecType == 0) {
			mime_type = "video/avc";
		} else if (codecType == 1) {
			mime_type = "video/hevc";
		}

		// The local shadows the field: the MediaCodec constant goes into MediaFormat, while
		// this.colorFormat holds the scaler code (2 for NV12, 1 for YUV420P). For any other format
		// the field keeps its previous value.
		int colorFormat = ColorFormatHelper.selectColorFormat(mime_type);
		if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			// NV12
			this.colorFormat = 2;
		} else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			// YUV420P
			this.colorFormat = 1;
		}
		RecorderLog.logInfo("yttest","mime_type:"+mime_type+" colorformat :"+colorFormat);


		codec = android.media.MediaCodec.createEncoderByType(mime_type);
		MediaFormat format = MediaFormat.createVideoFormat(mime_type, dstWidth, dstHeight);
		// 编码器支持的是NV12、YUV420P之一
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_CAPTURE_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
		// MediaFormat reads this interval in seconds.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
		// No surface and the encode flag: input arrives through the codec's ByteBuffers, which
		// encodeTask fills.
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();

		// Must follow the colorFormat mapping above, since the buffer size depends on the target
		// format.
		int convertSize = SwScale.getBufferSize(dstWidth, dstHeight, this.colorFormat, 1);
		RecorderLog.logInfo("vcodec", "MediaCodecEncoder create convert buffer, size: " + convertSize);
		convertBuffer = new byte[convertSize];

		scaler = new SwScale();
		int ret = scaler.initScale2(inputWidth, inputHeight, srcFormat, dstWidth, dstHeight, this.colorFormat);
		// A scaler failure does not throw; scaler becomes null and inputData stays empty in the
		// encode loop.
		if (ret != 0) {
			RecorderLog.logWarn("vcodec", "initScale failed");
			scaler.release();
			scaler = null;
		}

		bufferInfo = new MediaCodec.BufferInfo();

		// 启动编码线程
		running.set(true);
		encodeThread = new Thread(encodeTask, "mediacodec_encoder");
		encodeThread.setName("Videoencoder-mediacodec");
		encodeThread.start();
	}

	@Override
	protected void requestKeyFrame() {
		keyFrameRequested = true;
	}

	@Override
	protected void release() {
		// bufferInfo is set only after a full start, so a null value means there is nothing to
		// release, and a second call does nothing.
		if (bufferInfo == null) {
			return;
		}

		// 释放编码线程
		encodeThread = null;

		codec.stop();
		codec.release();
		codec = null;
		bufferInfo = null;
	}

	@Override
	protected int setBitrate(int bitrate) {
		if (codec == null) {
			return -1;
		}

		Bundle parameters = new Bundle();
		parameters.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
		codec.setParameters(parameters);
		// Returns 0 whenever a codec exists; setParameters gives no result to pass on.
		return 0;
	}

	private Runnable encodeTask = new Runnable() {
		@Override
		public void run() {
			byte[] keyFrameBuf = new byte[0];

			// Buffer arrays are fetched once and indexed by the ids the codec returns.
			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			ByteBuffer[] outputBuffers = codec.getOutputBuffers();

			while (running.get()) {
				// 提交数据
				if (frameQueue.size() > 0) {
					// Input is only dequeued when a frame is waiting, so an idle queue goes
					// straight to the output drain.
					int input_buffer_id = codec.dequeueInputBuffer(50000);// WAIT
																			// TIME
																			// OUT
					if (input_buffer_id >= 0) {
						// fill inputBuffer with valid data
						Frame frame = frameQueue.poll();

						// 1 - 图像预处理
						byte[] inputData = new byte[0];
						if (scaler!= null) {
							scaler.scaleImage(frame.data.array(), convertBuffer);
							inputData = convertBuffer;
						}

						ByteBuffer inputBuffer = inputBuffers[input_buffer_id];
						inputBuffer.put(inputData);
						// flip sets the limit to the bytes written, which becomes the queued size;
						// with no scaler that size is 0.
						inputBuffer.flip();

						if (keyFrameRequested) {
							// Request key frame.
							RecorderLog.logInfo("yttest", "Encode requestKeyFrame is true");
							Bundle parameter = new Bundle();
							// Sent just before this input is queued, then the flag is cleared so
							// each request goes out once.
							parameter.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
							codec.setParameters(parameter);
							keyFrameRequested = false;
						}

						codec.queueInputBuffer(input_buffer_id, 0, /* offset */inputBuffer.limit(), /* size */
								frame.timestampMs, 0);
						// The frame's bytes were already scaled into convertBuffer and copied into
						// the codec buffer, so the Frame can go back to the pool.
						recycleFrame(frame);
					}
				}

				// 获取输出
				int output_buffer_id = codec.dequeueOutputBuffer(bufferInfo, 50000);// WAIT
																					// TIME
																					// OUT
				if (output_buffer_id >= 0) {
					// outputBuffers[outputBufferIndex] is ready to be
					// processed or rendered.
					ByteBuffer outputBuffer = outputBuffers[output_buffer_id];
					// Config data (for AVC, the parameter sets) is copied into keyFrameBuf,
					// reusing the array when the size matches. continue skips the release below
					// because this branch releases the buffer itself.
					if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						// 保存编码配置数据，拼接到下一个关键帧之前
						if (keyFrameBuf.length != bufferInfo.size) {
							keyFrameBuf = new byte[bufferInfo.size];
						}
						outputBuffer.get(keyFrameBuf);
						codec.releaseOutputBuffer(output_buffer_id, false);
						continue;
					} else if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
						int keyFrameLen = keyFrameBuf.length + bufferInfo.size;
						byte[] keyframe = new byte[keyFrameLen];
						System.arraycopy(keyFrameBuf, 0, keyframe, 0, keyFrameBuf.length);
						outputBuffer.position(bufferInfo.offset);
						outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
						outputBuffer.get(keyframe, keyFrameBuf.length, bufferInfo.size);

						RecorderLog.logInfo("yttest", "mediacodec get key frame " + bufferInfo.flags);
						listener.onEncoded(keyframe, 0, keyFrameLen, bufferInfo.flags);
					} else {
						// A fresh array per packet, so the listener may keep it.
						byte[] outData = new byte[bufferInfo.size];
						outputBuffer.position(bufferInfo.offset);
						outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
						outputBuffer.get(outData, 0, bufferInfo.size);

						listener.onEncoded(outData, 0, outData.length, bufferInfo.flags);
					}
					codec.releaseOutputBuffer(output_buffer_id, false);
				}
			}
		}
	};
}
