/*
 * Keeps the CwResponderMsg that was committed. When the request's success value arrives,
 * AssistToolsContainer.onResponder receives both the original message and the reply. invoke adds
 * nothing else and returns the container's result.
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
 * Success of the buzzer commit: the responder message goes out through AssistToolsContainer.onResponder.
 */
final class AssistToolResponderAdapter implements Function1<Object, Unit> {
    private final AssistToolsContainer container;
    private final CwResponderMsg data;
    AssistToolResponderAdapter(AssistToolsContainer container, CwResponderMsg data) {
        this.container = container;
        this.data = data;
    }

    @Override
    public Unit invoke(Object value) {
        return container.onResponder(data, value);
    }
}
