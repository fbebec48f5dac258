/*
 * Fixed colour resource ids for the background, the eye-protect mode and the default status bar
 * colour.
 */
package com.base.common;

public final class CommonColorIds {
  public static final int colorBackground = 2131099761;

  public static final int eyeProtectColor = 2131100185;

  public static final int statusBarColor = 2131100483;
}
