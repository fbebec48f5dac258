/*
 * Holds drawing settings: mutable active appliance and color, fixed font and thickness sizes.
 */
package com.base.whiteboard

data class PxxUIDrawingConfig(
    var activeAppliance: WhiteboardApplianceType = WhiteboardApplianceType.Clicker,
    var color: Int = -1297328,
    val fontSize: Int = 36,
    val thickSize: Int = 2
)
