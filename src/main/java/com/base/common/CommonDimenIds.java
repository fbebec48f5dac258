/*
 * Fixed dimension resource ids for the title bar height and for small, medium and large margins.
 */
package com.base.common;

public final class CommonDimenIds {
  public static final int titleBarHeight = 2131165839;

  public static final int marginSmall = 2131166172;

  public static final int marginMedium = 2131166394;

  public static final int marginLarge = 2131166505;
}
