/*
 * Wraps and unwraps messages in an envelope {ver, type, optional to_uid, data}, where data holds
 * the message's own fields. A static table, filled when the class loads, maps each type tag to the
 * class that decodes it. Decoding checks the version, looks up the class and builds an instance
 * from data. It then checks that the instance reports the same tag and lets it read further fields
 * through onRawJson. Encoding writes the envelope and asks the message to fill data.
 */
package com.common.entity.protomsg;

import com.base.utils.JsonUtils2;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ProtoMsgCodec
{
	/**
	 * Keyed by the tag each class returns from getMsgType; decodeFrom rejects a class whose
	 * instance disagrees with its key.
	 */
	private static Map<Integer, Class<? extends ProtoMsgBase>> decodeTable = new HashMap<>();
	static {
		ProtoMsgCodec.registerDecoderType(1, CwChatMsg.class);
		ProtoMsgCodec.registerDecoderType(2, CwHandupMsg.class);
		ProtoMsgCodec.registerDecoderType(7, CwPraiseMsg.class);
		ProtoMsgCodec.registerDecoderType(4, CwPageMetaMsg.class);
		ProtoMsgCodec.registerDecoderType(5, CwPageStateMsg.class);
		ProtoMsgCodec.registerDecoderType(8, CwEchoMsg.class);
		ProtoMsgCodec.registerDecoderType(6, CwGlobalStateMsg.class);
		ProtoMsgCodec.registerDecoderType(9, CwUserCameraState.class);
		ProtoMsgCodec.registerDecoderType(10, CwRotateStageState.class);
		ProtoMsgCodec.registerDecoderType(11, CwRankListMsg.class);
		ProtoMsgCodec.registerDecoderType(20, CwDestoryMsg.class);
		ProtoMsgCodec.registerDecoderType(21, CwRollDiceMsg.class);
		ProtoMsgCodec.registerDecoderType(24, CwCountDownTimerMsg.class);
		ProtoMsgCodec.registerDecoderType(22, CwResponderMsg.class);
		ProtoMsgCodec.registerDecoderType(23, CwResponderStopMsg.class);
		ProtoMsgCodec.registerDecoderType(12, CwAnswerCardMsg.class);
		ProtoMsgCodec.registerDecoderType(13, CwUserGetGiftMsg.class);
		ProtoMsgCodec.registerDecoderType(30, CwPPTCtrlMsg.class);
		ProtoMsgCodec.registerDecoderType(40, CwAnswerSheetUserMsg.class);
		ProtoMsgCodec.registerDecoderType(41, CwAnswerSheetBoardMsg.class);
		ProtoMsgCodec.registerDecoderType(42, CwAnswerSheetActionMsg.class);
		ProtoMsgCodec.registerDecoderType(44, CwPkGroupMsg.class);
		ProtoMsgCodec.registerDecoderType(45, CwDeviceAuthorStateMsg.class);
		ProtoMsgCodec.registerDecoderType(43, CwUserStateMsg.class);
		ProtoMsgCodec.registerDecoderType(46, CwPreOpenCamera.class);
		ProtoMsgCodec.registerDecoderType(25, CwRandomPickerMsg.class);
	}

	protected static final int PROTOCOL_VERSION = 1;

	public static ProtoMsgBase decodeFrom(String json) throws Exception
	{
		return decodeFrom(JsonUtils2.fromString(json));
	}

	public static void encodeTo(ProtoMsgBase msg, JsonObject obj)
	{
		// -1 means no recipient, so to_uid is left out.
		encodeTo(msg, obj, -1);
	}

	// 注册消息类型对应的解码类
	public static void registerDecoderType(int tag, Class<? extends ProtoMsgBase> clazz)
	{
		// A second registration for the same tag replaces the earlier class.
		decodeTable.put(tag, clazz);
	}

	public static ProtoMsgBase decodeFrom(JsonObject obj) throws Exception
	{
		// Both ver and type must be present; a missing key makes get return null, and these lines
		// throw before the version check.
		int ver = obj.get("ver").getAsInt();
		int type = obj.get("type").getAsInt();
		if (ver != PROTOCOL_VERSION) {
			throw new Exception("unknown proto version: " + ver);
		}
		Class<? extends ProtoMsgBase> clazz = decodeTable.get(type);
		if (clazz == null) {
			throw new Exception("msg type: " + type + " is not registered");
		}
		JsonObject jsonObject = obj.get("data").getAsJsonObject();
		ProtoMsgBase msg = JsonUtils2.fromJson(jsonObject, clazz);
		if (msg.getMsgType() != type) {
			throw new Exception(String.format("class: %s registered as type: %d, but instance returns type: %d", clazz.getSimpleName(), type, msg.getMsgType()));
		}
		// Runs after fromJson so a message can derive fields from the same data object, e.g.
		// CwPageStateMsg branching on cw_cmd_type.
		msg.onRawJson(jsonObject);
		return msg;
	}

	public static void encodeTo(ProtoMsgBase msg, JsonObject obj, int uid)
	{
		obj.addProperty("ver", PROTOCOL_VERSION);
		obj.addProperty("type", msg.getMsgType());
		// uid 0 is a valid recipient and is written; only negative values leave out to_uid.
		// Example: a praise with uid 3 sent to 12 becomes
		// {"ver":1,"type":7,"to_uid":12,"data":{"uid":3}}.
		if (uid >= 0) {
			obj.addProperty("to_uid", uid);
		}
		JsonObject jsonObject = new JsonObject();
		msg.encodeTo(jsonObject);
		obj.add("data", jsonObject);
	}
}
