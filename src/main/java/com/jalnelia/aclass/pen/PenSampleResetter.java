/*
 * Used as the PenSample pool's reset step. It returns every field, inherited ones included, to its
 * freshly constructed value, with pointerId back to -999.
 */
package com.jalnelia.aclass.pen;

import kotlin.jvm.functions.Function1;

public final class PenSampleResetter implements Function1<PenSample, kotlin.Unit> {
    public static final PenSampleResetter INSTANCE = new PenSampleResetter();

    private PenSampleResetter() {
    }

    @Override
    public final kotlin.Unit invoke(PenSample penSample) {
        penSample.x = 0;
        penSample.y = 0;
        penSample.pointerId = -999;
        penSample.force = 0;
        penSample.boardId = 0;
        penSample.srcId = 0;
        penSample.timestamp = 0L;
        return null;
    }
}
