/*
 * Click listener that asks the held CourseMemberListView to refresh, whichever view was clicked.
 */
package com.jalnelia.aclass.view;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final CourseMemberListView listView;

    @Override
    public final void onClick(View view) {
        this.listView.refresh();
    }

    RefreshClickListener(CourseMemberListView listView) {
        this.listView = listView;
    }
}
