/*
 * Chooses and drives one backend encoder. The constructor validates mode and degree and forces
 * FFmpeg below API 16. It then builds and starts MediaCodecEncoder, FfmpegEncoder or, for mode 0,
 * MediaCodec with an FFmpeg fallback. The other methods forward to that encoder. The flag passed
 * to OnEncodedListener differs by backend: FFmpeg gives 1 for a key frame, while MediaCodec gives
 * its buffer flags.
 */
package com.jalnelia.rtc.codec;

import android.os.Build;

import com.drariza.rtc.pellemex.RecorderLog;

/**
 * 图像编码流程
 * <p>
 * 1. 接收原始图片 2. 旋转图像至正确角度 3. 转换为编码器要求的图片格式 4. 编码
 * </p>
 * 
 */
public class ZoneVideoEncoder {

	AbstractEncoder encoder;

	/**
	 * 图像编码器构造
	 * 
	 * @param mode
	 *            0 - 优先mediacodec, 失败时使用ffmpeg, 1 - mediacodec, 2 - ffmpeg
	 * @param format
	 *            源图像格式
	 * @param srcWidth
	 *            源图像宽
	 * @param srcHeight
	 *            源图像高
	 * @param degree
	 *            图像顺时针旋转角度(只支持前后摄像头方向，不支持不规则旋转), [0, 360), 若角度为90,180,270，则移动且只能横竖屏录制
	 * @param targetWidth
	 *            目标图像宽
	 * @param targetHeight
	 *            目标图像高
	 * @param frameRate
	 *            目标帧率
	 * @param bitrate
	 *            目标码率
	 * @param encodeListener
	 *            回调
	 */
	public ZoneVideoEncoder(int mode, int format, int srcWidth, int srcHeight, int degree, int targetWidth,
			int targetHeight, int frameRate, int bitrate, int codecType, int keyFrameInterval, OnEncodedListener encodeListener)
			throws Exception {
		// Only modes 0, 1 and 2 are accepted.
		if (mode < 0 || mode > 2) {
			throw new Exception("ZoneVideoEncoder init failed, mode error: " + mode);
		}

		if (degree < 0) {
			throw new Exception("degree must be >= 0");
		}

		RecorderLog.logInfo("vcodec", String.format(
				"create ZoneVideoEncoder params: mode:%d, srcFmt:%d, srcW:%d, srcH:%d, degree:%d, dstW:%d, dstH:%d, fps:%d, bitrate:%d, keyFrameInterval:%d",
				mode, format, srcWidth, srcHeight, degree, targetWidth, targetHeight, frameRate, bitrate, keyFrameInterval));

		AbstractEncoder avcEncoder = null;

		// MediaCodec is only available from API 16, so older devices use FFmpeg whatever mode was
		// requested.
		if (android.os.Build.VERSION.SDK_INT < 16) {
			// API 16 之前不能使用硬编码
			RecorderLog.logWarn("VideoEncoder", "only ffmpeg codec avaliable, use it");
			mode = 2;
		}

		if (mode == 0) {
			// 优先使用mediacodec
			try {
				avcEncoder = new MediaCodecEncoder(format, srcWidth, srcHeight, degree, targetWidth, targetHeight,
						frameRate, bitrate, codecType, keyFrameInterval, encodeListener);
				avcEncoder.start();

				encoder = avcEncoder;
			} catch (Exception e) {
				// Any exception from construction or start() triggers the FFmpeg attempt. A scaler
				// failure inside MediaCodecEncoder.start() does not throw, so it does not trigger
				// this fallback.
				RecorderLog.logWarn("vcodec", "try MediaCodec failed: " + e);

				try {
					// 尝试使用ffmpeg
					avcEncoder = new FfmpegEncoder(format, srcWidth, srcHeight, degree, targetWidth, targetHeight,
							frameRate, bitrate, codecType, keyFrameInterval, encodeListener);
					avcEncoder.start();
				} catch (Exception e1) {
					RecorderLog.logWarn("vcodec", "try FfmpegEncoder after MediaCodec failed: " + e1);
					// If FFmpeg also fails, its exception propagates and the constructor fails.
					throw e1;
				}

				encoder = avcEncoder;
			}

		} else if (mode == 1) {
			// Modes 1 and 2 have no fallback, so an exception from start() leaves the constructor.
			avcEncoder = new MediaCodecEncoder(format, srcWidth, srcHeight, degree, targetWidth, targetHeight,
					frameRate, bitrate, codecType, keyFrameInterval, encodeListener);
			avcEncoder.start();
		} else if (mode == 2) {
			avcEncoder = new FfmpegEncoder(format, srcWidth, srcHeight, degree, targetWidth, targetHeight,
					frameRate, bitrate, codecType, keyFrameInterval, encodeListener);
			avcEncoder.start();
		}

		// Assigns the started encoder on every path that did not throw.
		encoder = avcEncoder;
	}

	public void stop() {
		if (encoder != null) {
			encoder.stop();
		}
	};

	public void encode(byte[] data) {
		if (encoder == null) {
			return;
		}

		// Runs encodeFrame on the caller's thread. Rotation, the frame budget and the copy into
		// the queue happen here, while encoding happens on the backend thread.
		encoder.encodeFrame(data);
	};

	public void requestKeyFrame() {
		if (encoder == null) {
			return;
		}

		encoder.requestKeyFrame();
	}

	public int setBitrate(int bitrate) {
		if (encoder == null) {
			return -1;
		}

		return encoder.setBitrate(bitrate);
	}

	/**
	 * 编码回调
	 */
	public interface OnEncodedListener {
		/**
		 * 编码回调
		 * 
		 * @param frameData
		 *            编码后帧数据
		 * @param offset
		 *            数据在帧buffer中偏移
		 * @param frameDataLen
		 *            帧数据大小
		 * @param flag
		 *            帧标志, 如I帧
		 */
		void onEncoded(byte[] frameData, int offset, int frameDataLen, int flag);
	}
}
