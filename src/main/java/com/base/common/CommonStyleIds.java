/*
 * Fixed style resource ids for the default theme and the transparent theme.
 */
package com.base.common;

public final class CommonStyleIds {
  public static final int themeDefault = 2131820544;

  public static final int themeTransparent = 2131820545;
}
