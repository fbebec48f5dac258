/*
 * Dice message, type 21: onRawJson copies the required "number" integer out of the data object,
 * and encodeTo writes nothing.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwRollDiceMsg extends ProtoMsgBase {


	private int number;

	public int getNumber() {
		return number;
	}

	@Override
	protected void onRawJson(JsonObject object) {
		// Throws when "number" is absent, since get then returns null.
		int number = object.get("number").getAsInt();
		setNumber(number);
	}

	public void setNumber(int number) {
		this.number = number;
	}

	@Override
	protected void encodeTo(JsonObject obj) {
	
	}

	@Override
	public int getMsgType() {
		return 21;
	}
}
