// Stand-in for walle (com.meituan.android.walle, not served): reads the channel written into the APK Signing Block
// (id 0x71777777, a JSON object with a "channel" key). Returns null when the APK has no such block or can't be read
// (as under a host with no APK).
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null) {
                return null;
            }
            String json = readChannelBlock(apk);
            return json == null ? null : new JSONObject(json).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readChannelBlock(String path) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long len = f.length();
            // End of central directory: signature 0x06054b50, at least 22 bytes from the end.
            int maxComment = (int) Math.min(len - 22, 0xffff);
            long eocd = -1;
            for (int i = 0; i <= maxComment && eocd < 0; i++) {
                f.seek(len - 22 - i);
                // The first signature match is taken here; walle also requires the record's
                // comment-length field to equal i before accepting it.
                if (Integer.reverseBytes(f.readInt()) == 0x06054b50) {
                    eocd = len - 22 - i;
                }
            }
            if (eocd < 0) {
                return null;
            }
            f.seek(eocd + 16);
            long cdOffset = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            if (cdOffset < 32) {
                return null;
            }
            ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
            f.seek(cdOffset - 24);
            f.readFully(footer.array());
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
                return null;
            }
            // Walle also checks that this size equals the copy at the start of the block and
            // rejects the APK when they differ; that check is not made here.
            long blockSize = footer.getLong(0);
            long pairsStart = cdOffset - blockSize - 8 + 8;
            long pairsEnd = cdOffset - 24;
            long pos = pairsStart;
            ByteBuffer head = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
            while (pos + 12 <= pairsEnd) {
                f.seek(pos);
                f.readFully(head.array());
                long pairLen = head.getLong(0);
                int id = head.getInt(8);
                if (pairLen < 4 || pos + 8 + pairLen > pairsEnd) {
                    return null;
                }
                if (id == CHANNEL_BLOCK_ID) {
                    byte[] value = new byte[(int) (pairLen - 4)];
                    f.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pos += 8 + pairLen;
            }
            return null;
        }
    }
}
