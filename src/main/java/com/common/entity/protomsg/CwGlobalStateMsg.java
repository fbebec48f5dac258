/*
 * A single-field message: encodeTo writes max_id under the key of the same name.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwGlobalStateMsg extends ProtoMsgBase
{
	/**
	 * Highest courseware id used in the room so far.
	 */
	public int max_id;

	@Override
	public int getMsgType()
	{
		// Must match the tag 6 registered in ProtoMsgCodec.
		return 6;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("max_id", max_id);
	}
}
