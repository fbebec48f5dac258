/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

import java.util.Map;

/**
 * Adds a page's entries, keyed by their titles; the page is named by the class's @DebugTarget.
 */
public interface DebugRegister {
    void registerDebug(Map<String, DebugEntry> widget);
}
