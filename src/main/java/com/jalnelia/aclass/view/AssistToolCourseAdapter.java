/*
 * Binds the container and a tool type ahead of time. When a CourseCard arrives, invoke passes it
 * with that type to AssistToolsContainer.onCard and returns its result, so the container knows
 * which request the card answers.
 */
package com.jalnelia.aclass.view;

import android.widget.FrameLayout;

import com.common.entity.protomsg.CwResponderMsg;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.CourseCard;
import com.velnovio.data_module.enitiy.CourseTool;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Success of the answer card request: the card goes to AssistToolsContainer.onCard.
 */
final class AssistToolCourseAdapter implements Function1<CourseCard, Unit> {
    private final AssistToolsContainer container;
    private final int type;
    AssistToolCourseAdapter(AssistToolsContainer container, int type) {
        this.container = container;
        this.type = type;
    }

    @Override
    public Unit invoke(CourseCard value) {
        return container.onCard(type, value);
    }
}
