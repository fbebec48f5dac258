/*
 * Receives ReliableApi's connection events and messages, and supplies the heartbeat-status bytes.
 */
package com.belvevel;

public interface ReliableListener {
    void onConnect(int result);
    void onDisconnect();
    void onReconnect(int code);
    void onError(int errorCode);
    void onMessage(int messageId, byte[] message);
    byte[] getHeartbeatStatus();
}
