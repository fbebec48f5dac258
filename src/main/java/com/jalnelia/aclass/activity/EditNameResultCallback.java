/*
 * Kotlin one-argument function that passes the captured tag and its argument, uncast, to
 * EditNameActivity.saveName and returns null.
 */
package com.jalnelia.aclass.activity;

import kotlin.jvm.functions.Function1;

public final class EditNameResultCallback implements Function1 {
	public final EditNameActivity activity;
	public final String tag;

	public EditNameResultCallback(EditNameActivity activity, String tag) {
		this.activity = activity;
		this.tag = tag;
	}

	@Override
	public final Object invoke(Object value) {
		this.activity.saveName(this.tag, value);
		return null;
	}
}
