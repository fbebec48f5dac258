/*
 * Fields are named after a binding base class rather than a layout file. For example,
 * boardFragment is layout_whiteboard_main_tools, the layout of LayoutWhiteboardMainToolBinding,
 * which extends BoardFragmentBinding.
 */
package com.lanrivex.res;

// Layout ids that the binding classes' static inflate methods inflate.
public final class LayoutIds {
    public static final int boardFragment = R.layout.layout_whiteboard_main_tools;
    public static final int checkItem = R.layout.layout_privacy_check;
    public static final int customBoardList = R.layout.layout_whiteboard_main_horizon_tools;
    public static final int imageTextLayout = R.layout.view_custom_image_text_view;
    public static final int listDetail = R.layout.view_course_member_list_layout;
    public static final int recyclerFrame = R.layout.pxx_whiteboard_class_second_tools_view;

    private LayoutIds() {
    }
}
