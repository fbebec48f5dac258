/*
 * Base for binary pen messages: each subclass supplies a type code, a version and a body codec,
 * while PenEventCodec handles the shared header carrying boardId. castTo returns this cast to the
 * requested class, or null when it is not an instance.
 */
package com.jalnelia.aclass.pen;

import java.nio.ByteBuffer;

public abstract class PenEvent {
    public int boardId;
    public int srcId;

    public abstract int getType();

    public abstract int getVersion();

    protected abstract void decodeBody(int version, ByteBuffer block) throws Exception;

    protected abstract void encodeBody(ByteBuffer block);

    @SuppressWarnings("unchecked")
    public <T> T castTo(Class<T> clazz) {
        if (clazz.isInstance(this)) {
            return (T) this;
        }
        return null;
    }
}
