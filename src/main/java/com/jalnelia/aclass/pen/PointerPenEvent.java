/*
 * A pen event of type 1, version 1, carrying a pointer id and a position. Its body is a signed
 * 2-byte pointer id followed by two 4-byte ints, 10 bytes after the header.
 */
package com.jalnelia.aclass.pen;

import java.nio.ByteBuffer;

public class PointerPenEvent extends PenEvent {
    public int pointerId = -999;
    public int x;
    public int y;

    @Override // com.jalnelia.aclass.pen.PenEvent
    public int getType() {
        return 1;
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    public int getVersion() {
        return 1;
    }

    private void readPointerFields(ByteBuffer block) {
        this.pointerId = block.getShort();
        this.x = block.getInt();
        this.y = block.getInt();
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    protected void decodeBody(int version, ByteBuffer block) throws Exception {
        // Any version of 1 or higher is read with the version 1 layout.
        if (version < 1) {
            throw new Exception("unknown version: " + version + ", msg type: PointerPenEvent");
        }
        readPointerFields(block);
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    protected void encodeBody(ByteBuffer block) {
        block.putShort((short) this.pointerId);
        block.putInt(this.x);
        block.putInt(this.y);
    }
}
