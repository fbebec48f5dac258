/*
 * Success handler of a course tool request. invoke passes the CourseTool value, together with the
 * tool type, head stage and course board captured at construction, to AssistToolsContainer.onTool
 * and returns its result. It pairs with AssistToolStageAdapter, which carries the same values into
 * onToolSubscribe.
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
 * Success of the course tool request: the tools running in the room go to AssistToolsContainer.onTool.
 */
final class AssistToolToolAdapter implements Function1<CourseTool, Unit> {
    private final AssistToolsContainer container;
    private final int type;
    private final HeadStageLayout headStageLayout;
    private final FrameLayout courseBoard;
    AssistToolToolAdapter(AssistToolsContainer container, int type, HeadStageLayout headStageLayout, FrameLayout courseBoard) {
        this.container = container;
        this.type = type;
        this.headStageLayout = headStageLayout;
        this.courseBoard = courseBoard;
    }

    @Override
    public Unit invoke(CourseTool value) {
        return container.onTool(type, headStageLayout, courseBoard, value);
    }
}
