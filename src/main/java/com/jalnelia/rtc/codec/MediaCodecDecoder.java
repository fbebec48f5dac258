/*
 * Hardware H.264 decoder that renders straight to a Surface. The constructor opens a 160x120, 15
 * fps MediaCodec on the given surface. feedFrame pushes compressed bytes into an input buffer, and
 * drainOutput releases every ready output buffer with rendering on. An IllegalStateException
 * during feeding closes the codec, and once codec is null every later feed returns at once.
 */
package com.jalnelia.rtc.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.drariza.rtc.pellemex.RecorderLog;

import java.nio.ByteBuffer;

public class MediaCodecDecoder {

    /**
     * Only a 10 µs wait for a free input buffer, so a busy codec quickly counts as a failed
     * attempt.
     */
    private final int inputTimeoutUs = 10; //usecs
    private final int maxFrames = 1;
    private MediaCodec codec;
    private final String TAG = "MediaCodecDecode";
    private long frameCount;
    private String mimeType = "video/avc";
    private int width = 160;
    private int height = 120;
    private Surface surface;
    private int frameRate = 15;
    
    public MediaCodecDecoder(Surface surface){
    	if(surface==null){
    		Log.e(TAG, "ERROR SurfaceHolder is null");
    	}
    	this.surface = surface;
    	open(width, height, frameRate, surface);
    }
    
	// 最多尝试3次提交输入，每次失败后先取出输出
	private void feedFrame (byte[] data, int dataOffset, int dataLen)
	{
		if(codec==null)
			return;
		// Trace: each failed queueInput drains output to free buffers and retries. On the third
		// failure numIters is 0, so it falls through, drains once more and returns with the frame
		// dropped.
		int numIters = 3;
		while (true)
		{
			numIters--;
			try {
				if (!queueInput(data, dataOffset, dataLen)) {
					drainOutput();
					if (numIters > 0)
						continue;
				}
				drainOutput();
			}catch (IllegalStateException e){
				RecorderLog.logWarn(TAG, "mediaCodec failed IllegalStateException when addFrame");
				close();
			}
			return;
		}
    }
    
    private void drainOutput()
	{
		MediaCodec.BufferInfo outputBufferInfo = new MediaCodec.BufferInfo ();
		int index = codec.dequeueOutputBuffer (outputBufferInfo, 1);
		while (index != MediaCodec.INFO_TRY_AGAIN_LATER)
		{
			switch (index)
			{
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					break;
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					break;

				default: /* Default means actual index*/
					// true renders the buffer to the surface as it is released.
					codec.releaseOutputBuffer (index, true);
					index = codec.dequeueOutputBuffer (outputBufferInfo, 0);
					break;
			}
			// Stops on the first negative index, so the loop also ends on the two info codes.
			if (index < 0)
				break;
		}
	}
    
    private boolean queueInput (byte[] data, int dataOffset, int dataLen)
	{
		ByteBuffer[] inputBuffers = codec.getInputBuffers ();
		int index = codec.dequeueInputBuffer (inputTimeoutUs); /* We don't have a presentation time here*/
		if (index >= 0)
		{
			long ptsUs = (frameCount * 1000000) / frameRate;
			ByteBuffer buffer = inputBuffers[index];
			buffer.clear ();
			buffer.put (data, dataOffset, dataLen);
			codec.queueInputBuffer (index, 0, dataLen, 0, 0);
			// frameCount counts only frames actually queued.
			frameCount++;
			return true;
		}
		return false;
	}

	public  boolean open(int width,int height, int frameRate, Surface surface)
    {
    	this.frameRate = frameRate;
    	if(surface ==null){
    		RecorderLog.logInfo(TAG, "ERROR openDecode error for the surface is null");
    		return false;
    	}
		MediaFormat format = null;
		try {
			codec = MediaCodec.createDecoderByType(mimeType);
			format = MediaFormat.createVideoFormat (mimeType, width, height);
			// An invalid surface discards the created codec without configuring it, so isOpen()
			// stays false.
			if(!surface.isValid()){
				codec = null;
				return false;
			}
			codec.configure(format, surface, null, 0);
			
			codec.start ();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	};
	
	public void decode (byte[] data, int start, int len)
	{
		feedFrame(data, 0, start);
	};

	public boolean isOpen() {
		return codec != null;
	}
	
	public void close()
	{
		if (codec != null)
		{
			try {
				MediaCodec localCodec = codec;
				// The field is cleared before stop so isOpen() is false and feedFrame returns
				// early even if stop or release throws.
				codec =  null;
				localCodec.stop ();
				localCodec.release ();
			}catch(IllegalStateException e){
				RecorderLog.logWarn(TAG, "stopDecoder failed IllegalStateException when stopDecoder");
			}
		}
	}
}
