/*
 * Kotlin one-argument function bound to an EditNameActivity and a tag. invoke casts its argument
 * to ResultBuilder, so any other type throws ClassCastException, passes it with the tag to
 * bindResult, and returns null.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class EditNameBuilderCallback implements Function1 {
	public final EditNameActivity activity;
	public final String tag;

	public EditNameBuilderCallback(EditNameActivity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public final Object invoke(Object value) {
		this.activity.bindResult(this.tag, ((ResultBuilder)value));
		return null;
	}
}
