/*
 * Wraps a CourseSession as a Kotlin one-argument function, so any PraiseData passed to invoke goes
 * to the session's onPraiseData; the result is always null.
 */
package com.jalnelia.aclass;

import com.velnovio.data_module.enitiy.PraiseData;

import kotlin.jvm.functions.Function1;

public final class PraiseCallback implements Function1<PraiseData, Void> {
    public final CourseSession session;

    public PraiseCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Void invoke(PraiseData praiseData) {
        session.onPraiseData(praiseData);
        return null;
    }
}
