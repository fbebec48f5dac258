/*
 * Scans the regular codec list for encoders of the given type and returns the first of the two YUV
 * 4:2:0 layouts it finds, so the caller knows how to arrange raw frames before handing them to the
 * encoder.
 */
package com.jalnelia.rtc;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Picks the input colour format of the device's hardware encoder for a mime type: NV12
 * (YUV420SemiPlanar) or I420 (YUV420Planar), whichever the first encoder of that type lists first.
 */
public class ColorFormatHelper {

    /**
     * Returns the chosen MediaCodecInfo.CodecCapabilities colour format, or 0 when no encoder of
     * the type offers either.
     */
    public static int selectColorFormat(String mimeType) {
        try {
            MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo info : list.getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    // Type names are compared ignoring case, so "VIDEO/AVC" matches "video/avc".
                    if (!type.equalsIgnoreCase(mimeType)) {
                        continue;
                    }
                    MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                    // Formats are checked in the encoder's own order, so a list of [Surface,
                    // Planar, SemiPlanar] returns Planar. An encoder that lists neither layout
                    // lets the scan go on to the next encoder.
                    for (int format : caps.colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                                || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                            return format;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while querying codecs is reported as 0, the same result as finding no
            // format.
            return 0;
        }
        return 0;
    }
}
