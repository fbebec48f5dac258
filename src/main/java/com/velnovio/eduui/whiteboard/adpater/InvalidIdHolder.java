/*
 * Holds the shared -1 sentinel that marks an id as invalid.
 */
package com.velnovio.eduui.whiteboard.adpater;

public final class InvalidIdHolder {
    public static final int invalidValue = -1;

    public static final int getInvalidValue(){
        return invalidValue;
    }
}
