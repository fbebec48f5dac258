/*
 * Captures the tool type, the head stage and the course board when a course tool request is made.
 * AssistToolsContainer.onToolSubscribe can then configure that request's ResultBuilder with the
 * same views. invoke only forwards these values with the builder and returns the container's
 * result.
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
 * Listener of the course tool request: hands the request's builder to AssistToolsContainer.onToolSubscribe.
 */
final class AssistToolStageAdapter implements Function1<ResultBuilder, Unit> {
    private final AssistToolsContainer container;
    private final int type;
    /**
     * The views are held by reference, so the container works with them as they are when invoke
     * runs.
     */
    private final HeadStageLayout headStageLayout;
    private final FrameLayout courseBoard;
    AssistToolStageAdapter(AssistToolsContainer container, int type, HeadStageLayout headStageLayout, FrameLayout courseBoard) {
        this.container = container;
        this.type = type;
        this.headStageLayout = headStageLayout;
        this.courseBoard = courseBoard;
    }

    @Override
    public Unit invoke(ResultBuilder value) {
        return container.onToolSubscribe(type, headStageLayout, courseBoard, value);
    }
}
