/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

import java.util.List;

/**
 * Supplies the app's DebugRegister classes.
 */
public interface RegisterProvider {
    List<DebugRegister> getRegisters();
}
