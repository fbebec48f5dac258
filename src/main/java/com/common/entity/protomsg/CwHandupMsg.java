/*
 * handup starts at 0, so a message encoded without setting it reports a lowered hand.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Registered in ProtoMsgCodec under its type: a student's raised (1) or lowered (0) hand.
 */
public class CwHandupMsg extends ProtoMsgBase
{
	public int handup = 0;

	@Override
	public int getMsgType()
	{
		// Must match the tag 2 registered in ProtoMsgCodec.
		return 2;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("handup", handup);
	}
}
