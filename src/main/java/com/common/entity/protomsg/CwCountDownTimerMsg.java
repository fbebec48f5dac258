/*
 * Countdown message, type 24: onRawJson copies the required "time" integer out of the data object,
 * and encodeTo writes nothing.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwCountDownTimerMsg extends ProtoMsgBase {

	private int time;

	public int getTime() {
		return time;
	}

	@Override
	protected void onRawJson(JsonObject object) {
		// If "time" is absent, get returns null and this line throws.
		int time = object.get("time").getAsInt();
		setTime(time);
	}
	
	public void setTime(int time) {
		this.time = time;
	}

	@Override
	protected void encodeTo(JsonObject obj) {
		
	}

	@Override
	public int getMsgType() {
		return 24;
	}
}
