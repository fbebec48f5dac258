/*
 * A single-method callback, generic in the item type of the list.
 */
package com.velnovio.cloud.listener

/**
 * Told the whole current selection after every change in a selectable file list.
 */
interface FileListListener<T> {
    fun onSelectionChanged(list: MutableList<T>)
}
