/*
 * Takes a count as a plain int; nothing here limits its range.
 */
package com.base.common.web.listener;

/**
 * Implemented by an activity that shows a badge count sent by a page.
 */
public interface BadgeListener {
    void updateBadge(int count);
}
