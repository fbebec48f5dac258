/*
 * Holds a stroke group and its pen events together as one mutable record.
 */
package com.jalnelia.aclass.view.whiteboard

import com.jalnelia.aclass.pen.StrokeGroup
import com.jalnelia.aclass.pen.WritingPenEvent

data class WritingPenData(
        var penRect: StrokeGroup,
        var penEvents: List<WritingPenEvent>,
)
