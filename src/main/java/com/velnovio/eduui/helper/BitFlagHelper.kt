/*
 * Bit bitIndex is a start marker and isFilled waits for every lower bit; with bitIndex 2, bits
 * start at 4 and fill at 7.
 */
package com.velnovio.eduui.helper

class BitFlagHelper(private val bitIndex: Int) {
    private var bits = 1.shl(bitIndex)

    //0..bitIndex 各位全部置位时为 true
    val isFilled get() = bits == (1.shl(bitIndex + 1) - 1)

    fun reset() {
        bits = 1.shl(bitIndex)
    }

    fun setBit(index: Int) {
        bits = bits or 1.shl(index)
    }

    companion object
}
