/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

/**
 * One entry of a page's debug menu: a DebugCall or a DebugHandler.
 */
public interface DebugEntry {
}
