/*
 * Ranking message under tag 11 whose data object holds one key, "type", copied from the field as
 * is.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Registered in ProtoMsgCodec under its type: the teacher shows (type 1) or hides (type 2) the praise ranking.
 */
public class CwRankListMsg extends ProtoMsgBase
{
	public int type;

	@Override
	public int getMsgType()
	{
		// Must match the tag 11 registered in ProtoMsgCodec.
		return 11;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("type", type);
	}
}
