/*
 * Holds the fixed layout resource id used for the activity layout.
 */
package com.base.common;

public final class CommonLayoutIds {
  public static final int activityLayout = 2130903048;
}
