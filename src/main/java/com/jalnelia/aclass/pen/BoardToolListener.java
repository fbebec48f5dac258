/*
 * Maps toolbar picks onto the single board-tool state in CourseSession. setTool carries the
 * current colour index over, and onColorChange carries the current pen, eraser and tool over. Both
 * write through CourseSession.setBoardTool, so the last call wins.
 */
package com.jalnelia.aclass.pen;

import android.view.View;

import com.base.whiteboard.PxxUiDataProvider;
import com.base.whiteboard.WhiteboardApplianceType;
import com.jalnelia.aclass.CourseSession;

/**
 * Turns the whiteboard toolbar's picks (PxxUiDataProvider callbacks) into the board tool that
 * WhiteBoardView reads from CourseSession: Pen is tool 0, Select 1, Text 2, the shapes Line,
 * Arrow, Circle and Rect tools 3 to 6; Eraser is eraser mode; Clicker (pointer) leaves the board
 * to scrolling. Delete and ClearAll keep the Select tool, which the toolbar then shows as the
 * current tool: the board's selection host deletes the selection on Delete, and the toolbar's
 * ClearAll clears the board through onErase. A colour pick keeps the tool and sets the palette index.
 */
public class BoardToolListener extends PxxUiDataProvider.NoOpUiDataListener {

    @Override
    public void onPenSelector(View view, WhiteboardApplianceType type) {
        switch (type) {
            case Pen:
                setTool(true, false, 0);
                break;
            case Select:
            case Delete:
            case ClearAll:
                setTool(true, false, 1);
                break;
            case Text:
                setTool(true, false, 2);
                break;
            case Eraser:
                // Eraser only switches pen off and eraser on; the tool type stays until a later
                // Pen or shape pick replaces it.
                setTool(false, true, CourseSession.getBoardToolType());
                break;
            case Clicker:
                // Clicker turns both pen and eraser off but keeps the tool type.
                setTool(false, false, CourseSession.getBoardToolType());
                break;
            default:
                // Shape types that reach the selector are passed to onPenShape; any other type
                // changes nothing.
                if (type.isShape()) {
                    onPenShape(view, type);
                }
                break;
        }
    }

    @Override
    public void onPenShape(View view, WhiteboardApplianceType type) {
        switch (type) {
            case Line:
            // The generic Shape pick draws a line, tool 3, the same as Line.
            case Shape:
                setTool(true, false, 3);
                break;
            case Arrow:
                setTool(true, false, 4);
                break;
            case Circle:
                setTool(true, false, 5);
                break;
            case Rect:
                setTool(true, false, 6);
                break;
            // Other types leave the board tool as it is.
            default:
                break;
        }
    }

    @Override
    public void onColorChange(View view, byte newColor) {
        // Only the colour index changes; for example, picking colour 3 while drawing arrows keeps
        // pen mode and tool 4.
        CourseSession.setBoardTool(CourseSession.isPenMode(), CourseSession.isEraserMode(), CourseSession.getBoardToolType(), newColor);
    }

    private static void setTool(boolean pen, boolean eraser, int tool) {
        CourseSession.setBoardTool(pen, eraser, tool, CourseSession.getBoardColorIndex());
    }
}
