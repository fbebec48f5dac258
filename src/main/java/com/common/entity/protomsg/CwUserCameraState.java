/*
 * Camera layout message under tag 9: an array of per-member entries (uid, stage position and
 * rectangle); encodeTo lets Gson turn the whole array into the "data" key of the data object.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;
import com.google.gson.Gson;

public class CwUserCameraState extends ProtoMsgBase
{
	/**
	 * Where each member's camera sits on the stage.
	 */
	public Data[] data;

	public static class Data
	{
		public int uid;
		public int position;
		public int x;
		public int y;
		public int width;
		public int height;
	}

	@Override
	public int getMsgType()
	{
		// Must match the tag 9 registered in ProtoMsgCodec.
		return 9;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.add("data", new Gson().toJsonTree(data));
	}
}
