package com.jalnelia.aclass.utils;

/**
 * An entry of DiagnosticsUtil's trace queue.
 */
public class TraceInfo {
}
