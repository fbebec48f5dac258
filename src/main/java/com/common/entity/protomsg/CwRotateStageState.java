/*
 * Rotate-stage state under tag 10: is_on and time_in_seconds go into data under those names;
 * CourseSession.updateRotation reads only is_on.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwRotateStageState extends ProtoMsgBase
{
	public boolean is_on;
	public int time_in_seconds;

	@Override
	public int getMsgType()
	{
		// Must match the tag 10 registered in ProtoMsgCodec.
		return 10;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("is_on", is_on);
		obj.addProperty("time_in_seconds", time_in_seconds);
	}
}
