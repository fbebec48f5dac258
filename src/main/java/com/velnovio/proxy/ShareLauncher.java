/*
 * Contract with five launch calls, each taking a Context: two by package name, one by resource ids
 * with an offset, and two with a text or text resource plus a duration.
 */
package com.velnovio.proxy;

import android.content.Context;

public interface ShareLauncher {
    void launchPackageWithFlag(Context ctx, String packageName, int paramA, boolean flag);

    void launchResourceWithOffset(Context ctx, int paramA, int paramB, int offset);

    void launchText(Context ctx, String text, int duration);

    void launchTextRes(Context ctx, int textRes, int duration);

    void launchPackageWithExtra(Context ctx, String packageName, int p1, int p2);
}
