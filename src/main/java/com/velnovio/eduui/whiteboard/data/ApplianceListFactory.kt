/*
 * Builds the lists of whiteboard tools the UI shows: a full toolbar and a compact toolbar, each
 * filtered by enabled flags in ComponentConfig, plus a fixed pen color palette and the list of
 * shape kinds. Each entry is an ApplianceInfo or PenShapeInfo holding icon resources, and
 * invalidValue fills any slot a tool does not use. In the full toolbar, the pen, text and shape
 * tools get a starting color chosen by the session role, and the shape tool also gets Line as its
 * starting shape. Nothing is cached: every call builds new lists.
 */
package com.velnovio.eduui.whiteboard.data

import com.base.getCourseSession
import com.base.whiteboard.WhiteboardApplianceType.*
import com.velnovio.data_module.config.component.ComponentConfig
import com.velnovio.eduui.Defaults
import com.velnovio.eduui.whiteboard.adpater.ApplianceInfo
import com.velnovio.eduui.whiteboard.adpater.InvalidIdHolder.invalidValue
import com.velnovio.eduui.whiteboard.adpater.PenColorInfo
import com.velnovio.eduui.whiteboard.adpater.PenShapeInfo

/**
 * Has no instance state; all work is in companion functions, so callers use
 * ApplianceListFactory.buildToolbar(...) and the others without creating an object.
 */
class ApplianceListFactory {

    companion object {

        /**
         * Chooses the starting color from getCourseSession(). A teacher gets the red icons and
         * color, anyone else gets the blue ones; both ARGB values match entries in colorPalette.
         */
        private fun defaultColorScheme(): PenColorInfo {
            return if (getCourseSession().isTeacher()) {
                // The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long. toInt
                // keeps the low 32 bits, which gives a negative Int with the same ARGB bits.
                PenColorInfo(Defaults.colorRedIcon, Defaults.colorRedIconSelected, 0xFFEC3450.toInt())
            } else {
                PenColorInfo(Defaults.colorBlueIcon, Defaults.colorBlueIconSelected, 0xFF3381FF.toInt())
            }
        }

        /**
         * 完整的白板工具栏
         */
        fun buildToolbar(uiConfig: ComponentConfig): List<ApplianceInfo> {
            // Tools appear in the order they are added, so the order of the blocks below sets the
            // toolbar order.
            val list = ArrayList<ApplianceInfo>()
            // 以下四项只创建，不加入工具栏
            if (uiConfig.quizSetting.enabled) {
                ApplianceInfo(Defaults.settingToolbarIcon, Defaults.settingIcon, invalidValue, invalidValue, invalidValue, Setting)
            }

            if (uiConfig.playbackSetting.enabled) {
                ApplianceInfo(Defaults.chatToolbarIcon, Defaults.chatIcon, invalidValue, invalidValue, invalidValue, Chat)
            }

            if (uiConfig.reviewSetting.enabled) {
                ApplianceInfo(Defaults.userManagerToolbarIcon, Defaults.userManagerIcon, invalidValue, invalidValue, invalidValue, UserManager)
            }

            if (uiConfig.examSetting.enabled) {
                ApplianceInfo(Defaults.handUpToolbarIcon, Defaults.handUpIcon, invalidValue, invalidValue, invalidValue, HandUp)
            }

            // 加入相机工具
            if (uiConfig.noteSetting.enabled) {
                // The Camera entry depends on noteSetting, not on a camera flag, and only sets its
                // toolbar icon.
                list.add(ApplianceInfo(Defaults.cameraToolbarIcon, invalidValue, invalidValue, invalidValue, invalidValue, Camera))
            }

            // 加入橡皮工具
            if (uiConfig.subtitleSetting.enabled) {
                // The Eraser depends on subtitleSetting and has a plain icon and a selected icon,
                // but no color or shape.
                list.add(ApplianceInfo(Defaults.eraserToolbarIcon, Defaults.eraserIcon, Defaults.eraserIconSelected, invalidValue, invalidValue, Eraser))
            }

            // 加入文字工具
            if (uiConfig.shareSetting.enabled) {
                // Text depends on shareSetting. It has no shape, and its color comes from the
                // role-based default.
                list.add(
                    ApplianceInfo(
                        Defaults.textToolbarIcon, Defaults.textIcon, Defaults.textIconSelected, invalidValue, invalidValue,
                        Text, realShape = null, realColor = defaultColorScheme()
                    )
                )
            }

            // 加入形状工具
            if (uiConfig.chatSetting.enabled) {
                // Shape depends on chatSetting. It starts with Line, built with the same icons as
                // the first entry of shapeTypes, so the starting shape matches the first choice in
                // the shape list.
                list.add(
                    ApplianceInfo(
                        Defaults.lineToolbarIcon, Defaults.shapeIcon, Defaults.shapeIconSelected,
                        invalidValue, invalidValue, Shape,
                        realShape = PenShapeInfo(
                            Defaults.lineIcon, Defaults.lineIconSelected,
                            Defaults.lineToolbarIcon, Defaults.lineToolbarIconSelected,
                            Defaults.lineSmallIcon, Line
                        ), realColor = defaultColorScheme()
                    )
                )
            }

            // 加入画笔工具
            if (uiConfig.screenSetting.enabled) {
                // Pen depends on screenSetting and, like Text, has no shape and uses the
                // role-based color.
                list.add(
                    ApplianceInfo(
                        Defaults.penToolbarIcon, Defaults.penIcon, Defaults.penIconSelected, invalidValue, invalidValue,
                        Pen, realShape = null, realColor = defaultColorScheme()
                    )
                )
            }

            // 加入选择工具
            if (uiConfig.cameraSetting.enabled) {
                // Both Select and Delete depend on cameraSetting, so Delete is always placed right
                // after Select and never appears without it.
                list.add(ApplianceInfo(Defaults.selectToolbarIcon, Defaults.selectIcon, Defaults.selectIconSelected, invalidValue, invalidValue, Select))
                // 加入删除工具
                val deleteInfo = ApplianceInfo(Defaults.deleteIcon, Defaults.deleteIcon, Defaults.deleteIcon, invalidValue, invalidValue, Delete)
                // Delete is added to the list but starts with enabled set to false.
                deleteInfo.enabled = false // 默认不可用
                list.add(deleteInfo)
            }

            // 加入激光笔工具
            if (uiConfig.whiteboardSetting.enabled) {
                // Clicker depends on whiteboardSetting and is added last, so it ends up at the end
                // of the full toolbar.
                list.add(ApplianceInfo(Defaults.clickerToolbarIcon, Defaults.clickerIcon, Defaults.clickerIconSelected, invalidValue, invalidValue, Clicker))
            }
            return list
        }

        /**
         * 精简的白板工具栏
         */
        fun buildCompactToolbar(uiConfig: ComponentConfig): List<ApplianceInfo> {
            // The compact list uses a different order: Clicker, Select, Pen, Shape, Text, Eraser,
            // Camera. Its first two slots hold the compact icons and the next two hold the
            // full-size icons. No realShape or realColor is passed here.
            val list = ArrayList<ApplianceInfo>()
            if (uiConfig.whiteboardSetting.enabled) {
                list.add(ApplianceInfo(Defaults.clickerCompactIcon, Defaults.clickerCompactIconSelected, Defaults.clickerIcon, Defaults.clickerIconSelected, invalidValue, Clicker))
            }

            if (uiConfig.cameraSetting.enabled) {
                // There is no separate Delete entry in the compact list; Select carries deleteIcon
                // in its fifth slot.
                list.add(ApplianceInfo(Defaults.selectCompactIcon, Defaults.selectCompactIconSelected, Defaults.selectIcon, Defaults.selectIconSelected, Defaults.deleteIcon, Select))
            }

            if (uiConfig.screenSetting.enabled) {
                // The fifth slot holds the small icon; Pen, Shape and Text fill it, while Clicker,
                // Eraser and Camera leave it as invalidValue.
                list.add(ApplianceInfo(Defaults.penCompactIcon, Defaults.penCompactIconSelected, Defaults.penIcon, Defaults.penIconSelected, Defaults.penSmallIcon, Pen))
            }

            if (uiConfig.chatSetting.enabled) {
                list.add(ApplianceInfo(Defaults.shapeCompactIcon, Defaults.shapeCompactIconSelected, Defaults.shapeIcon, Defaults.shapeIconSelected, Defaults.lineToolbarIcon, Shape))
            }

            if (uiConfig.shareSetting.enabled) {
                list.add(ApplianceInfo(Defaults.textCompactIcon, Defaults.textCompactIconSelected, Defaults.textIcon, Defaults.textIconSelected, Defaults.textSmallIcon, Text))
            }

            if (uiConfig.subtitleSetting.enabled) {
                list.add(ApplianceInfo(Defaults.eraserCompactIcon, Defaults.eraserCompactIconSelected, Defaults.eraserIcon, Defaults.eraserIconSelected, invalidValue, Eraser))
            }

            if (uiConfig.noteSetting.enabled) {
                // As in the full list, Camera sets only its first icon.
                list.add(ApplianceInfo(Defaults.cameraCompactIcon, invalidValue, invalidValue, invalidValue, invalidValue, Camera))
            }
            return list
        }

        /**
         * 获取系统默认的调色板数据
         */
        fun colorPalette(): List<PenColorInfo> {
            // Returns eight colors in a fixed order. Index 0 uses the same red icons and color as
            // the teacher default, and index 4 uses the same blue ones as the non-teacher default.
            val list = ArrayList<PenColorInfo>()
            list.add(PenColorInfo(Defaults.colorRedIcon, Defaults.colorRedIconSelected, 0xFFEC3450.toInt()))
            list.add(PenColorInfo(Defaults.colorBlackIcon, Defaults.colorBlackIconSelected, 0xFF1D1E20.toInt()))
            list.add(PenColorInfo(Defaults.colorGreenIcon, Defaults.colorGreenIconSelected, 0xFF48BD32.toInt()))
            list.add(PenColorInfo(Defaults.colorPurpleIcon, Defaults.colorPurpleIconSelected, 0xFFA429CA.toInt()))
            list.add(PenColorInfo(Defaults.colorBlueIcon, Defaults.colorBlueIconSelected, 0xFF3381FF.toInt()))
            list.add(PenColorInfo(Defaults.colorGrayIcon, Defaults.colorGrayIconSelected, 0xFFD8D8D8.toInt()))
            list.add(PenColorInfo(Defaults.colorYellowIcon, Defaults.colorYellowIconSelected, 0xFFFFCC01.toInt()))
            list.add(PenColorInfo(Defaults.colorPinkIcon, Defaults.colorPinkIconSelected, 0xFFFF8787.toInt()))
            return list
        }

        fun shapeTypes(): List<PenShapeInfo> {
            // Returns four shapes in a fixed order: Line, Arrow, Circle, Rect. Each has five icons
            // and a shape type.
            return listOf(
                PenShapeInfo(Defaults.lineIcon, Defaults.lineIconSelected, Defaults.lineToolbarIcon, Defaults.lineToolbarIconSelected, Defaults.lineSmallIcon, Line),
                PenShapeInfo(Defaults.arrowIcon, Defaults.arrowIconSelected, Defaults.arrowToolbarIcon, Defaults.arrowToolbarIconSelected, Defaults.arrowSmallIcon, Arrow),
                PenShapeInfo(Defaults.circleIcon, Defaults.circleIconSelected, Defaults.circleToolbarIcon, Defaults.circleToolbarIconSelected, Defaults.circleSmallIcon, Circle),
                PenShapeInfo(Defaults.rectIcon, Defaults.rectIconSelected, Defaults.rectToolbarIcon, Defaults.rectToolbarIconSelected, Defaults.rectSmallIcon, Rect)
            )
        }
    }
}
