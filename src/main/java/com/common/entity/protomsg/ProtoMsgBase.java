/*
 * Each subclass pairs the fixed tag from getMsgType with encodeTo for its outgoing data, and may
 * override onRawJson, which does nothing here. toSubType narrows through Class.cast, so a message
 * of another class throws ClassCastException.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Base of the classroom's protocol messages. ProtoMsgCodec writes {"ver","type","data"} around a
 * message and looks up the class by "type"; each subclass gives its type and writes its own data.
 */
public abstract class ProtoMsgBase
{
	/**
	 * The wire "type" this class is registered under in ProtoMsgCodec.
	 */
	public abstract int getMsgType();

	/**
	 * Writes this message's fields into the "data" object.
	 */
	protected abstract void encodeTo(JsonObject obj);

	/**
	 * Called after the fields have been filled from "data", for fields that need reading by hand.
	 */
	protected void onRawJson(JsonObject object)
	{
	}

	/**
	 * This message as the given message class, once its type has been checked by the caller.
	 */
	public <T extends ProtoMsgBase> T toSubType(Class<T> clazz)
	{
		return clazz.cast(this);
	}
}
