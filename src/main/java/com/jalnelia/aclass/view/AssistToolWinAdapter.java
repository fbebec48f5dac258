/*
 * Holds the CwResponderMsg of a buzzer commit so that AssistToolsContainer.onResponderSubscribe
 * can set up that request's ResultBuilder knowing which message it carries. It is the builder-side
 * counterpart of AssistToolResponderAdapter, which receives the success value for the same
 * message.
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
 * Listener of the buzzer commit request: hands the request's builder to AssistToolsContainer.onResponderSubscribe.
 */
final class AssistToolWinAdapter implements Function1<ResultBuilder, Unit> {
    private final AssistToolsContainer container;
    private final CwResponderMsg data;
    AssistToolWinAdapter(AssistToolsContainer container, CwResponderMsg data) {
        this.container = container;
        this.data = data;
    }

    @Override
    public Unit invoke(ResultBuilder value) {
        return container.onResponderSubscribe(data, value);
    }
}
