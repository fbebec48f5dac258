/*
 * Carries one tracking event as a plain holder; toString prints both fields for logging and shows
 * null for any field left unset.
 */
package com.jalnelia.rtc.track;

import org.json.JSONObject;

/**
 * One tracking event of the RTC SDK: the room's order id and the event body (step, room, uid,
 * code, delay, mark).
 */
public class TrackEvent {
    public String orderId;
    public JSONObject data;

    @Override
    public String toString() {
        return "TrackEvent{orderId=" + orderId + ", data=" + data + "}";
    }
}
