/*
 * PK group message under tag 44: a list of groups, each holding an id and a praise count, filled
 * from the message's data object.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CwPkGroupMsg extends ProtoMsgBase
{
	public List<Data> groups = new ArrayList<>();

	/**
	 * One PK group: id 0 is red, 1 is blue.
	 */
	public static class Data
	{
		public int id;
		public int praise_count;
	}

	@Override
	public int getMsgType()
	{
		// Must match the tag 44 registered in ProtoMsgCodec.
		return 44;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
	}
}
