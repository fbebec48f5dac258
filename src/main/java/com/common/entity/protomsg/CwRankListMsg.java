package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Registered in ProtoMsgCodec under its type; the app reads no fields of it.
 */
public class CwRankListMsg extends ProtoMsgBase
{
	@Override
	public int getMsgType()
	{
		// Must match the tag 11 registered in ProtoMsgCodec.
		return 11;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
	}
}
