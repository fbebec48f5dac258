/*
 * Answer-card message, type 12, whose encodeTo writes the options and results string arrays as
 * JSON arrays plus the int type code; a null array is sent as an empty array rather than left out.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CwAnswerCardMsg extends ProtoMsgBase
{
	// 答题卡提示类型
	public final static int Invalid					= 0;
	public final static int Valid					= 1;
	public final static int Commit					= 1;
	public final static int End						= 2;
	public final static int Close					= 3;
	
	public final static int Prepare					= 0;

	public String[] options;
	public String[] results;
	public int type;	// 0定义发送无效答题类型， 1定义提交答案， 2定义结束答案， 3定义关闭答案， 
	@Override
	public int getMsgType()
	{
		return 12;
	}

	@Override
	protected void encodeTo(JsonObject obj)
	{
		JsonArray jsonOptions = new JsonArray();
		JsonArray jsonResults = new JsonArray();

		String[] array = options;
		if (array != null) {
			
			for (int i = 0, len = array.length; i < len; i++) {
				jsonOptions.add(array[i]);
			}
		}

		// Both keys always appear in the output, so a receiver never meets a missing options or
		// results key, only an empty array.
		obj.add("options", jsonOptions);
		array = results;
		if (array != null) {
			
			for (int i = 0, len = array.length; i < len; i++) {
				jsonResults.add(array[i]);
			}
		}

		obj.add("results", jsonResults);

		obj.addProperty("type", type);
	}
}
