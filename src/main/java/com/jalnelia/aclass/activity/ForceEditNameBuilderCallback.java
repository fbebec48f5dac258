/*
 * Kotlin one-argument function bound to a ForceEditNameActivity and a tag. invoke casts its
 * argument to ResultBuilder, so any other type throws ClassCastException, forwards both to
 * bindResult3, and returns null.
 */
package com.jalnelia.aclass.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class ForceEditNameBuilderCallback implements Function1 {
	public final ForceEditNameActivity activity;
	public final String tag;

	public ForceEditNameBuilderCallback(ForceEditNameActivity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public final Object invoke(Object value) {
		this.activity.bindResult3(this.tag, ((ResultBuilder)value));
		return null;
	}
}
