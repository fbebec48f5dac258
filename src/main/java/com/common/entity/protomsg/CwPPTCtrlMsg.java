/*
 * Slide-control message, type 30; encodeTo writes cw_id, element_id, flag and value under their
 * field names.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwPPTCtrlMsg extends ProtoMsgBase {
	public final static int Play = 1;
	public final static int Pause = 2;
	public final static int RunTrigger = 4;

	public int cw_id;
	public String element_id;
	public int flag;
	public int value;

	@Override
	protected void encodeTo(JsonObject obj) {
		obj.addProperty("cw_id", cw_id);
		// A null element_id is written as JSON null rather than dropped, because Gson's
		// addProperty stores null as JsonNull.
		obj.addProperty("element_id", element_id);
		obj.addProperty("flag", flag);
		obj.addProperty("value", value);
	}

	@Override
	public int getMsgType() {
		return 30;
	}
}
