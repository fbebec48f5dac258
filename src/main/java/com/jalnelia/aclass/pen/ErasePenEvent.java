/*
 * A pen event of type 12, version 1, whose body is a single 8-byte id after the common header.
 */
package com.jalnelia.aclass.pen;

import java.nio.ByteBuffer;

public class ErasePenEvent extends PenEvent {
    public long uniqueId;

    @Override // com.jalnelia.aclass.pen.PenEvent
    public int getType() {
        return 12;
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    public int getVersion() {
        return 1;
    }

    private void readUniqueId(ByteBuffer block) {
        uniqueId = block.getLong();
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    protected void decodeBody(int version, ByteBuffer block) throws Exception {
        // Any version of 1 or higher is read with the version 1 layout.
        if (version < 1) {
            throw new Exception("unknown version: " + version + ", msg type: ErasePenEvent");
        }
        readUniqueId(block);
    }

    @Override // com.jalnelia.aclass.pen.PenEvent
    protected void encodeBody(ByteBuffer block) {
        block.putLong(uniqueId);
    }

    public String toString() {
        return "ErasePenEvent{uniqueId=" + uniqueId + ", boardId=" + boardId + ", srcId=" + srcId + '}';
    }
}
