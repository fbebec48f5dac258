/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

/**
 * Names the pages the debug menu is not shown on.
 */
public interface IgnoreProvider {
    boolean isIgnored(Class<?> page);
}
