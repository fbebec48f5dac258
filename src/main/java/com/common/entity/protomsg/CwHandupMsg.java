package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Registered in ProtoMsgCodec under its type; the app reads no fields of it.
 */
public class CwHandupMsg extends ProtoMsgBase
{
	@Override
	public int getMsgType()
	{
		// Must match the tag 2 registered in ProtoMsgCodec.
		return 2;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
	}
}
