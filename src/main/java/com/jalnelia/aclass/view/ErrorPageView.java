/*
 * Page shown for courseware that cannot be displayed: it builds the normal page frame, inserts the
 * error_layout content beneath the board and tools, and reports no state, so buildPageState leaves
 * the detail field empty.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.luck.picture.lib.R;

public class ErrorPageView extends CoursePageView {
    public ErrorPageView(Context context, CwPageMetaMsg pageMeta, int height) {
        super(context, pageMeta,2, height);
        init(context);
    }

    private void init(Context context) {
        setupUI(context);
    }

    private void setupUI(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.error_layout, null);
        addContentView(content);
    }

    @Override
    protected Object getCurrentState() {
        return null;
    }
}
