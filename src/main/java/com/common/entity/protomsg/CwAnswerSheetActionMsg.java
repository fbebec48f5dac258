/*
 * encodeTo writes action and page under keys spelled like the fields; the keys are literals, so
 * renaming a field leaves the wire key unchanged.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwAnswerSheetActionMsg extends ProtoMsgBase
{
	public int action;
	public int page;

	@Override
	public int getMsgType()
	{
		// Must match the tag 42 registered in ProtoMsgCodec.
		return 42;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("action", action);
		obj.addProperty("page", page);
	}
}
