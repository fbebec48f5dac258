/*
 * Message type 40 holding an id and a page; encodeTo writes no fields into the data object.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwAnswerSheetUserMsg extends ProtoMsgBase {
	public int id;
	public int page;

	@Override
	public int getMsgType() {
		return 40;
	}

	@Override
	protected void encodeTo(JsonObject obj) {
		
	}
}
