/*
 * Collects the room-data callbacks, so a listener overrides only the streams it consumes. Payloads
 * arrive as raw byte arrays together with their numeric tags.
 */
package com.jalnelia.rtc.event;

/**
 * Room data the RTC SDK delivers: the key-value store, pen (graph) data, blobs and atomic id
 * ranges. Every method has an empty default.
 */
public interface DataEventListener {
    /**
     * op 1 set, 2 delete.
     */
    default void onKvOp(int op, int key, byte[] value) {
    }

    /**
     * flags 1 one item, 2 sync finished.
     */
    default void onKvSync(int flags, int part, byte[] data) {
    }

    default void onGraphData(int dataType, byte[] payload) {
    }

    default void onGraphSyncData(int flags, int part, byte[] data) {
    }

    default void onBlobData(int sendId, int recvId, int id, byte[] data) {
    }

    default void onBlobProgress(int dest, int id, int progress, int estimate, int eta) {
    }

    /**
     * A new callback added here with an empty default leaves existing implementers compiling.
     */
    default void onAtomicId(int result, int start, int count) {
    }

    default void onDataBlock(int sect, int type, byte[] blob) {
    }

    default void onDataChunk(int codec, int size, byte[] chunk) {
    }
}
