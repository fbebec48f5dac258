/*
 * Reads build identity from the installed package through the host environment's context. Every
 * lookup returns "" rather than null when the context, the package or the value is missing, so
 * callers cannot tell an absent value from a failed lookup.
 */
package com.velnovio.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velnovio.proxy.BuildInfo;
import com.velnovio.proxy.HostEnvironment;
import com.velnovio.proxy.ServiceLocator;

/**
 * Build number and channel of the installed package: the version name and the manifest's BUILD_CHANNEL meta-data.
 */
public class BuildInfoImpl implements BuildInfo {

    @Override
    public String getBuildNumber() {
        Context context = appContext();
        // With no host environment, or no context from it, both the build number and the channel
        // are empty.
        if (context == null) {
            return "";
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getBuildChannel() {
        return metaData("BUILD_CHANNEL");
    }

    /**
     * A value from the application's manifest meta-data, "" when absent.
     */
    public static String metaData(String key) {
        Context context = appContext();
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(key);
            // Manifest meta-data can hold a number or boolean as well as text, so String.valueOf
            // turns, for example, an Integer 12 into "12".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static Context appContext() {
        HostEnvironment host = ServiceLocator.getHostEnvironment();
        // Looked up on every call, so the result reflects the host environment registered at that
        // moment.
        return host == null ? null : host.getContext();
    }
}
