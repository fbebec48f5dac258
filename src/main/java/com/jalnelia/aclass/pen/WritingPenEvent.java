/*
 * A stroke segment event of type 11 carrying a segment from (x1,y1) to (x2,y2) with page, flags,
 * stroke id, pen type and color index. Instances come from a LazyHolder pool reset by
 * WritingEventResetter, or from PenEventCodec through the private constructor. erasing and
 * finished are local state and are never encoded. The helpers turn pen type into a stroke width
 * and color index into a palette color.
 */
package com.jalnelia.aclass.pen;

import java.nio.ByteBuffer;

import com.base.utils.LazyHolder;

public class WritingPenEvent extends PenEvent {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public byte eventType;
    /**
     * A new instance starts at -999, while reset sets -1, so pooled instances start at -1.
     */
    public short page = -999;
    public byte flags;
    public int id;
    public int penType = 0;
    public int colorIndex = 0;
    public boolean erasing;
    public boolean finished = false;

    /**
     * colorIndex values are indexes into this table of ARGB ints; index 0 is fully transparent.
     */
    public static final int[] PALETTE = {0, -1297328, -13401601, -14868960, -12010190, -6018614, -2565928, -13311, -30841};
    public static final LazyHolder<WritingPenEvent> POOL = new LazyHolder<>(() -> new WritingPenEvent(), WritingEventResetter.INSTANCE);

    @Override // com.jalnelia.aclass.pen.PenEvent
    public int getType() {
        return 11;
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    public int getVersion() {
        return 2;
    }

    /**
     * The version 1 body is 24 bytes: event type 1, page 2, flags 1, id 4 and four coordinates of
     * 4 bytes each.
     */
    private void readV1Fields(ByteBuffer block) {
        this.eventType = block.get();
        this.page = block.getShort();
        this.flags = block.get();
        this.id = block.getInt();
        this.x1 = block.getInt();
        this.y1 = block.getInt();
        this.x2 = block.getInt();
        this.y2 = block.getInt();
    }

    private void readV2Fields(ByteBuffer block) {
        readV1Fields(block);
        // Version 2 adds 2 unsigned bytes, for 26 bytes in all.
        this.penType = block.get() & 0xff;
        this.colorIndex = block.get() & 0xff;
    }

    private WritingPenEvent() {}

    @Override // com.jalnelia.aclass.pen.PenEvent
    protected void decodeBody(int version, ByteBuffer block) throws Exception {
        // Versions above 2 are read with the version 2 layout.
        if (version == 1) {
            readV1Fields(block);
        } else if (version >= 2) {
            readV2Fields(block);
        } else {
            throw new Exception("unknown version: " + version + ", msg type: WritingPenEvent");
        }
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    protected void encodeBody(ByteBuffer block) {
        // The version 2 layout is always written, matching getVersion.
        block.put(this.eventType);
        block.putShort(this.page);
        block.put(this.flags);
        block.putInt(this.id);
        block.putInt(this.x1);
        block.putInt(this.y1);
        block.putInt(this.x2);
        block.putInt(this.y2);
        block.put((byte) this.penType);
        block.put((byte) this.colorIndex);
    }

    // stroke id in the high 32 bits, source id in the low bits
    public long getUniqueKey() {
        // With id 3 and srcId 5 the key is 0x0000000300000005.
        return ((long) this.id << 32) | this.srcId;
    }

    public int getStrokeWidth() {
        // Pen types 1 to 4 map to widths 2, 4, 8 and 14; any other value, including the default 0,
        // gives 2.
        int i = this.penType;
        if (i == 1) return 2;
        if (i == 2) return 4;
        if (i == 3) return 8;
        if (i == 4) return 14;
        return 2;
    }

    public String toString() {
        return String.format("id: %d, page: %d, x1: %d, y1: %d, x2: %d, y2: %d", Integer.valueOf(id), Short.valueOf(page), Integer.valueOf(x1), Integer.valueOf(y1), Integer.valueOf(x2), Integer.valueOf(y2));
    }

    public static final int getPaletteColor(int paletteId, int index) {
        // paletteId is ignored. An index outside the table falls back to -14868960, which is
        // PALETTE[3].
        return (index >= 0 && index < PALETTE.length) ? PALETTE[index] : -14868960;
    }

    public static final byte findPaletteIndex(int color) {
        // Returns the first matching index, and 0 for a color not in the table.
        for (int i = 0; i < PALETTE.length; i++) {
            if (PALETTE[i] == color) return (byte) i;
        }
        return 0;
    }

    final void reset() {
        this.boardId = 0;
        this.srcId = 0;
        this.eventType = (byte) 0;
        this.page = (short) -1;
        this.flags = (byte) 0;
        this.id = 0;
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
        this.penType = 0;
        this.colorIndex = 0;
        this.erasing = false;
        this.finished = false;
    }
}
