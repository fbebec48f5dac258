/*
 * A course PDF view that adds nothing and passes its arguments unchanged to CoursePdfView.
 */
package com.pellemex.pdf;

import android.content.Context;

import com.common.entity.protomsg.CwPageMetaMsg;

public class SimpleCoursePdfView extends CoursePdfView {
    public SimpleCoursePdfView(Context context, CwPageMetaMsg data, int position) {
        super(context, data, position);
    }
}
