/*
 * Reads and writes pen events as a 4-byte little-endian header followed by a type-specific body. A
 * static registry maps type codes to event classes. decode reads the header, creates an instance
 * by reflection and lets it parse the rest; encode writes the header from the event's own type and
 * version and then its body. srcId is never part of the wire format.
 */
package com.jalnelia.aclass.pen;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class PenEventCodec {
    private static Map<Integer, Class<? extends PenEvent>> DECODERS = new HashMap();

    static {
        registerDecoder(1, PointerPenEvent.class);
        registerDecoder(11, WritingPenEvent.class);
        registerDecoder(12, ErasePenEvent.class);
    }

    public static PenEvent decode(ByteBuffer block) throws Exception {
        block.order(ByteOrder.LITTLE_ENDIAN);
        // header: type (u8), version (u8), board id (u16)
        int type = block.get() & 0xff;
        int version = block.get() & 0xff;
        int boardId = block.getShort() & 0xffff;
        // A null result covers both an unregistered type and a failed construction, and both throw
        // below.
        PenEvent createDecoder = createDecoder(type);
        if (createDecoder == null) {
            throw new Exception("unknow decoder msg type: " + type);
        }
        createDecoder.boardId = boardId;
        createDecoder.decodeBody(version, block);
        return createDecoder;
    }

    public static void encode(PenEvent msg, ByteBuffer block) {
        block.order(ByteOrder.LITTLE_ENDIAN);
        block.put((byte) msg.getType());
        block.put((byte) msg.getVersion());
        // The board id is truncated to 16 bits, so 70000 is written as 4464, and decode reads it
        // back as 4464.
        short boardId = (short) msg.boardId;
        block.putShort(boardId);
        msg.encodeBody(block);
    }

    public static PenEvent createDecoder(int type) {
        Class<? extends PenEvent> cls = DECODERS.get(Integer.valueOf(type));
        if (cls != null) {
            try {
                // The no-argument constructor is made accessible, so classes with a private one,
                // such as WritingPenEvent, can still be built. Any reflection failure yields null.
                Constructor<? extends PenEvent> declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
                declaredConstructor.setAccessible(true);
                return declaredConstructor.newInstance(new Object[0]);
            } catch (Exception unused) {
                return null;
            }
        }
        return null;
    }

    public static void registerDecoder(int type, Class<? extends PenEvent> cls) {
        // Registering a type again replaces the previous class.
        DECODERS.put(Integer.valueOf(type), cls);
    }
}
