/*
 * Generic in T so each caller receives its value already typed, with no cast in onItemSelected.
 */
package com.base.utils;

/**
 * Receives the one value a list, filter or timer hands back.
 */
public interface ItemSelectListener<T> {
    void onItemSelected(T item);
}
