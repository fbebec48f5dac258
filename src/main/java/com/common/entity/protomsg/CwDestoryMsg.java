/*
 * Message type 20 naming what to tear down through one int type, which encodeTo writes and
 * onRawJson reads back under the "type" key of the data object.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwDestoryMsg extends ProtoMsgBase {
	
	public static final int DESTORY_COUNTDOWN_TIMER = 0x01;
	public static final int DESTORY_RESPONDER = 0x02;
	public static final int FINISH_ANSWER_CARD = 0x03;
	public static final int DESTORY_ANSWER_CARD = 0x04;
	public static final int DESTORY_ROLL_DICE = 0x05;
	public static final int DESTORY_RANDOM_PICKER = 0x07;  //幸运大抽奖

	private int type;

	@Override
	protected void encodeTo(JsonObject obj) {
		// This "type" sits inside the codec's nested data object, so it does not clash with the
		// envelope's own "type", the tag 20.
		obj.addProperty("type", type);
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onRawJson(JsonObject object) {
		int type = object.get("type").getAsInt();

		setType(type);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getMsgType() {
		return 20;
	}

}
