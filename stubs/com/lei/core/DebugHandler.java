/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

import java.util.Map;

/**
 * An entry that gets the menu's parameters; "target" is the page (activity) the menu is shown on.
 */
public interface DebugHandler extends DebugEntry {
    void handler(Map<String, Object> params);
}
