/*
 * Style resource ids for dialogs: the default look, full screen with no background, the loading
 * dialog and a fade animation.
 */
package com.base.common;

public final class DialogStyles {

    public static final int DEFAULT = R.style.CommonDialog;
    public static final int fullScreen = R.style.YkDialogFullScreenNoBackground;
    public static final int loadingDialogTheme = R.style.LoadingDialogTheme;
    public static final int windowAnimation = R.style.FadeDialogAnim;
}
