/*
 * A table of whiteboard icon drawable ids, sorted by name. A tool can come in several sizes
 * (plain, Small, Toolbar, Compact), and many of these have a Selected twin. A field's name matches
 * its resource name after the wb_ prefix, except where noted below.
 */
package com.velnovio.eduui;

/**
 * Default icons of the whiteboard toolbars (drawable ids).
 */
public final class Defaults {
    /**
     * The arrow, circle, line and rect shapes each have five ids. The plain and toolbar forms both
     * have Selected versions, and the Small icon has none.
     */
    public static final int arrowIcon = R.drawable.wb_arrow_icon;
    public static final int arrowIconSelected = R.drawable.wb_arrow_icon_selected;
    public static final int arrowSmallIcon = R.drawable.wb_arrow_small_icon;
    public static final int arrowToolbarIcon = R.drawable.wb_arrow_toolbar_icon;
    public static final int arrowToolbarIconSelected = R.drawable.wb_arrow_toolbar_icon_selected;
    /**
     * The bottom switch icons break the wb_ naming and point to tools_switch_normal and
     * tools_switch_selected, so a search for wb_ misses them.
     */
    public static final int bottomSwitchOffIcon = R.drawable.tools_switch_normal;
    public static final int bottomSwitchOnIcon = R.drawable.tools_switch_selected;
    /**
     * The camera has compact and toolbar icons, with no Selected versions.
     */
    public static final int cameraCompactIcon = R.drawable.wb_camera_compact_icon;
    public static final int cameraToolbarIcon = R.drawable.wb_camera_toolbar_icon;
    public static final int chatIcon = R.drawable.wb_chat_icon;
    public static final int chatToolbarIcon = R.drawable.wb_chat_toolbar_icon;
    public static final int circleIcon = R.drawable.wb_circle_icon;
    public static final int circleIconSelected = R.drawable.wb_circle_icon_selected;
    public static final int circleSmallIcon = R.drawable.wb_circle_small_icon;
    public static final int circleToolbarIcon = R.drawable.wb_circle_toolbar_icon;
    public static final int circleToolbarIconSelected = R.drawable.wb_circle_toolbar_icon_selected;
    /**
     * The clicker has plain and compact icons with Selected twins, and a toolbar icon without one.
     */
    public static final int clickerCompactIcon = R.drawable.wb_clicker_compact_icon;
    public static final int clickerCompactIconSelected = R.drawable.wb_clicker_compact_icon_selected;
    public static final int clickerIcon = R.drawable.wb_clicker_icon;
    public static final int clickerIconSelected = R.drawable.wb_clicker_icon_selected;
    public static final int clickerToolbarIcon = R.drawable.wb_clicker_toolbar_icon;
    /**
     * Each pen color has a plain and a Selected id: eight colors, from black to yellow in name
     * order.
     */
    public static final int colorBlackIcon = R.drawable.wb_color_black_icon;
    public static final int colorBlackIconSelected = R.drawable.wb_color_black_icon_selected;
    public static final int colorBlueIcon = R.drawable.wb_color_blue_icon;
    public static final int colorBlueIconSelected = R.drawable.wb_color_blue_icon_selected;
    public static final int colorGrayIcon = R.drawable.wb_color_gray_icon;
    public static final int colorGrayIconSelected = R.drawable.wb_color_gray_icon_selected;
    public static final int colorGreenIcon = R.drawable.wb_color_green_icon;
    public static final int colorGreenIconSelected = R.drawable.wb_color_green_icon_selected;
    public static final int colorPinkIcon = R.drawable.wb_color_pink_icon;
    public static final int colorPinkIconSelected = R.drawable.wb_color_pink_icon_selected;
    public static final int colorPurpleIcon = R.drawable.wb_color_purple_icon;
    public static final int colorPurpleIconSelected = R.drawable.wb_color_purple_icon_selected;
    public static final int colorRedIcon = R.drawable.wb_color_red_icon;
    public static final int colorRedIconSelected = R.drawable.wb_color_red_icon_selected;
    public static final int colorYellowIcon = R.drawable.wb_color_yellow_icon;
    public static final int colorYellowIconSelected = R.drawable.wb_color_yellow_icon_selected;
    /**
     * The generic icon id, not tied to any one tool.
     */
    public static final int defaultIconRes = R.drawable.wb_default_icon_res;
    /**
     * delete has a single icon with no size or Selected variants.
     */
    public static final int deleteIcon = R.drawable.wb_delete_icon;
    /**
     * The eraser has plain and compact icons with Selected twins, and a toolbar icon without one;
     * it has no Small form.
     */
    public static final int eraserCompactIcon = R.drawable.wb_eraser_compact_icon;
    public static final int eraserCompactIconSelected = R.drawable.wb_eraser_compact_icon_selected;
    public static final int eraserIcon = R.drawable.wb_eraser_icon;
    public static final int eraserIconSelected = R.drawable.wb_eraser_icon_selected;
    public static final int eraserToolbarIcon = R.drawable.wb_eraser_toolbar_icon;
    /**
     * The hand-up, chat, setting and user-manager entries each pair a plain icon with a toolbar
     * icon, and none of them has a Selected form.
     */
    public static final int handUpIcon = R.drawable.wb_hand_up_icon;
    public static final int handUpToolbarIcon = R.drawable.wb_hand_up_toolbar_icon;
    public static final int lineIcon = R.drawable.wb_line_icon;
    public static final int lineIconSelected = R.drawable.wb_line_icon_selected;
    public static final int lineSmallIcon = R.drawable.wb_line_small_icon;
    public static final int lineToolbarIcon = R.drawable.wb_line_toolbar_icon;
    public static final int lineToolbarIconSelected = R.drawable.wb_line_toolbar_icon_selected;
    /**
     * The pen has the most variants: compact and plain with Selected twins, plus Small and toolbar
     * icons without them.
     */
    public static final int penCompactIcon = R.drawable.wb_pen_compact_icon;
    public static final int penCompactIconSelected = R.drawable.wb_pen_compact_icon_selected;
    public static final int penIcon = R.drawable.wb_pen_icon;
    public static final int penIconSelected = R.drawable.wb_pen_icon_selected;
    public static final int penSmallIcon = R.drawable.wb_pen_small_icon;
    public static final int penToolbarIcon = R.drawable.wb_pen_toolbar_icon;
    public static final int rectIcon = R.drawable.wb_rect_icon;
    public static final int rectIconSelected = R.drawable.wb_rect_icon_selected;
    public static final int rectSmallIcon = R.drawable.wb_rect_small_icon;
    public static final int rectToolbarIcon = R.drawable.wb_rect_toolbar_icon;
    public static final int rectToolbarIconSelected = R.drawable.wb_rect_toolbar_icon_selected;
    /**
     * select follows the eraser pattern: compact and plain with Selected twins, and a toolbar
     * icon.
     */
    public static final int selectCompactIcon = R.drawable.wb_select_compact_icon;
    public static final int selectCompactIconSelected = R.drawable.wb_select_compact_icon_selected;
    public static final int selectIcon = R.drawable.wb_select_icon;
    public static final int selectIconSelected = R.drawable.wb_select_icon_selected;
    public static final int selectToolbarIcon = R.drawable.wb_select_toolbar_icon;
    public static final int settingIcon = R.drawable.wb_setting_icon;
    public static final int settingToolbarIcon = R.drawable.wb_setting_toolbar_icon;
    /**
     * The shape tool has compact and plain icons with Selected twins, but no toolbar or Small icon
     * of its own.
     */
    public static final int shapeCompactIcon = R.drawable.wb_shape_compact_icon;
    public static final int shapeCompactIconSelected = R.drawable.wb_shape_compact_icon_selected;
    public static final int shapeIcon = R.drawable.wb_shape_icon;
    public static final int shapeIconSelected = R.drawable.wb_shape_icon_selected;
    /**
     * The text tool has compact and plain icons with Selected twins, plus Small and toolbar icons,
     * like the pen.
     */
    public static final int textCompactIcon = R.drawable.wb_text_compact_icon;
    public static final int textCompactIconSelected = R.drawable.wb_text_compact_icon_selected;
    public static final int textIcon = R.drawable.wb_text_icon;
    public static final int textIconSelected = R.drawable.wb_text_icon_selected;
    public static final int textSmallIcon = R.drawable.wb_text_small_icon;
    public static final int textToolbarIcon = R.drawable.wb_text_toolbar_icon;
    public static final int userManagerIcon = R.drawable.wb_user_manager_icon;
    public static final int userManagerToolbarIcon = R.drawable.wb_user_manager_toolbar_icon;

    /**
     * Keeps the constant table from being instantiated.
     */
    private Defaults() {
    }
}
