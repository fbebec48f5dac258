/*
 * Used as the WritingPenEvent pool's reset step, and delegates to WritingPenEvent.reset.
 */
package com.jalnelia.aclass.pen;

import kotlin.jvm.functions.Function1;

public final class WritingEventResetter implements Function1<WritingPenEvent, kotlin.Unit> {
    public static final WritingEventResetter INSTANCE = new WritingEventResetter();

    private WritingEventResetter() {
    }

    @Override
    public final kotlin.Unit invoke(WritingPenEvent writingPenEvent) {
        writingPenEvent.reset();
        return null;
    }
}
