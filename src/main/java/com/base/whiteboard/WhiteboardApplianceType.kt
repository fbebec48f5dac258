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
    ClearAll
}
