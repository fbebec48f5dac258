/*
 * Kotlin Function1 that passes each PraiseData it receives to the held RankView's updatePraise.
 */
package com.jalnelia.aclass.view;

import com.velnovio.data_module.enitiy.PraiseData;

import kotlin.jvm.functions.Function1;

public final class PraiseCallback implements Function1 {
    public final RankView rankView;

    @Override
    public final Object invoke(Object p1) {
        this.rankView.updatePraise((PraiseData) p1);
        return null;
    }

    public PraiseCallback(RankView rankView) {
        this.rankView = rankView;
    }
}
