/*
 * Message type 41 holding a board id; encodeTo writes no fields into the data object.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwAnswerSheetBoardMsg extends ProtoMsgBase {
	public int boardId;

	@Override
	public int getMsgType() {
		return 41;
	}

	@Override
	protected void encodeTo(JsonObject obj) {
		
	}
}
