/*
 * Member presence message under tag 43, sent by CourseSession.sendUserLeaveState; encodeTo writes
 * uid and leave, both 0 until they are set.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * A member's state in the room: whether the user left the app (leave 1) or is back (0).
 */
public class CwUserStateMsg extends ProtoMsgBase
{
	public int uid = 0;
	public int leave = 0;

	@Override
	public int getMsgType()
	{
		// Must match the tag 43 registered in ProtoMsgCodec.
		return 43;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("uid", uid);
		obj.addProperty("leave", leave);
	}
}
