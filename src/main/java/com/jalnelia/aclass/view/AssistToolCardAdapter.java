/*
 * Remembers a container and a tool type so that AssistToolsContainer.onStatusSubscribe can later
 * configure a request's result builder. invoke only forwards the builder together with the stored
 * type and returns whatever that method returns.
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
 * Listener of the answer card request: hands the request's builder to AssistToolsContainer.onStatusSubscribe.
 */
final class AssistToolCardAdapter implements Function1<ResultBuilder, Unit> {
    private final AssistToolsContainer container;
    private final int type;
    AssistToolCardAdapter(AssistToolsContainer container, int type) {
        this.container = container;
        this.type = type;
    }

    @Override
    public Unit invoke(ResultBuilder value) {
        return container.onStatusSubscribe(type, value);
    }
}
