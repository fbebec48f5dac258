/*
 * Abstract class rather than interface, so users subclass it and implement call(), which runs
 * whenever the holder decides.
 */
package com.base.utils

/**
 * A callback with no argument and no result.
 */
abstract class ActionCallback {
    abstract fun call()
}
