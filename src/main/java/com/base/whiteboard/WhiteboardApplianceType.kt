/*
 * isShape and hasColor group the entries so callers can ask whether a tool is a shape or takes a
 * colour without listing entries themselves.
 */
package com.base.whiteboard

/**
 * The whiteboard tool the user has picked: pointer, selection, pen, text, the shape tools, camera
 * and the delete / clear-all actions.
 */
enum class WhiteboardApplianceType {
    Clicker,
    Select,
    Pen,
    Text,
    Shape,
    Line,
    Arrow,
    Circle,
    Rect,
    Triangle,
    Cylinder,
    Camera,
    Delete,
    ClearAll,
    /**
     * Eraser.hasColor() is false, while Arrow.hasColor() is true through isShape().
     */
    Eraser,
    Setting,
    Chat,
    UserManager,
    HandUp;

    /** A shape tool: the Shape entry or one of the concrete shapes it opens. */
    fun isShape(): Boolean = this == Shape || this == Line || this == Arrow || this == Circle ||
            this == Rect || this == Triangle || this == Cylinder

    /** Tools that draw in the chosen colour: pen, text and the shapes. */
    fun hasColor(): Boolean = this == Pen || this == Text || isShape()
}
