/*
 * A pen sample event with pointer id, position, force and timestamp. Instances come from a
 * LazyHolder pool that uses PenSampleResetter to restore defaults. The body holds a 2-byte pointer
 * id and three 4-byte ints; the timestamp is not encoded.
 */
package com.jalnelia.aclass.pen;

import java.nio.ByteBuffer;

import com.base.utils.LazyHolder;

public class PenSample extends PenEvent {
    public static LazyHolder<PenSample> POOL = new LazyHolder<>(() -> new PenSample(), PenSampleResetter.INSTANCE);
    public int x;
    public int y;
    public int force;
    /**
     * -999 is the value used when no pointer is set; it survives a round trip because the short is
     * read back signed.
     */
    public int pointerId = -999;
    public long timestamp;

    private void readSampleFields(ByteBuffer block) {
        this.pointerId = block.getShort();
        this.x = block.getInt();
        this.y = block.getInt();
        this.force = block.getInt();
    }

    @Override
    public int getType() {
        return 65280;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected void decodeBody(int version, ByteBuffer block) {
        // Any version other than 1 reads nothing and leaves the fields unchanged.
        if (version == 1) {
            readSampleFields(block);
        }
    }

    @Override
    protected void encodeBody(ByteBuffer block) {
        block.putShort((short) this.pointerId);
        block.putInt(this.x);
        block.putInt(this.y);
        block.putInt(this.force);
    }
}
