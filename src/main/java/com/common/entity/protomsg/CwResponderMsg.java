/*
 * Responder message under tag 22 holding two ints behind plain getters and setters; encodeTo
 * writes both into the data object under the field names uid and student.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

public class CwResponderMsg extends ProtoMsgBase
{
	private int uid;
	private int student;

	public int getUid()
	{
		return uid;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	public int getStudent()
	{
		return student;
	}

	public void setStudent(int student)
	{
		this.student = student;
	}

	@Override
	public int getMsgType()
	{
		// Must match the tag 22 registered in ProtoMsgCodec.
		return 22;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		obj.addProperty("uid", uid);
		obj.addProperty("student", student);
	}
}
