/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

/**
 * An entry that runs without arguments.
 */
public interface DebugCall extends DebugEntry {
    void call();
}
