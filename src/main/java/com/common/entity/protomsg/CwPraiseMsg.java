/*
 * Praise message, type 7, whose encodeTo sends only uid, which defaults to 0.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwPraiseMsg extends ProtoMsgBase
{
	public int uid = 0;

	@Override
	public int getMsgType()
	{
		return 7;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("uid", uid);
	}
}
