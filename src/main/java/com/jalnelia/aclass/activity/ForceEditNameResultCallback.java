/*
 * Kotlin one-argument function that forwards the captured tag and its argument, uncast, to
 * ForceEditNameActivity.saveName2 and returns null.
 */
package com.jalnelia.aclass.activity;

import kotlin.jvm.functions.Function1;

public final class ForceEditNameResultCallback implements Function1 {
	public final ForceEditNameActivity activity;
	public final String tag;

	public ForceEditNameResultCallback(ForceEditNameActivity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public final Object invoke(Object value) {
		this.activity.saveName2(this.tag, value);
		return null;
	}
}
