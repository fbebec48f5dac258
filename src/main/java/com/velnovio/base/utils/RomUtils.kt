/*
 * Identifies the device's ROM or maker from Build fields and system properties. Property lookups
 * go through getSystemProperty, which runs the getprop command and reads its first output line.
 * getRomType combines these checks in a fixed priority, and supportsLightStatusBarFlag gives the
 * API-level test on its own.
 */
package com.velnovio.base.utils

import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale

@SuppressLint("PrivateApi")
object RomUtils {

    // VIVO
    fun isVivo(): Boolean {
        // Only the exact spellings "VIVO" and "vivo" match; mixed case such as "Vivo" does not.
        return Build.MANUFACTURER.contains("VIVO") || Build.MANUFACTURER.contains("vivo")
    }

    // miui
    fun isMiui(): Boolean {
        // Any non-empty version name counts as MIUI; each call starts a getprop process.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
    }

    // readboy
    fun isReadboy(): Boolean {
        // Brand must equal "readboy" exactly, while the manufacturer only has to contain it, both
        // compared in lower case.
        return Build.BRAND.lowercase(Locale.getDefault()) == "readboy" ||
                Build.MANUFACTURER.lowercase(Locale.getDefault())
            .contains("readboy")
    }

    // HUAWEI
    fun isHuawei(): Boolean {
        // The match is case-sensitive, so only upper-case "HUAWEI" is recognised.
        return Build.MANUFACTURER.contains("HUAWEI")

    }

    @SuppressLint("PrivateApi")
    @JvmStatic
    fun getSystemProperty(propName: String): String? {
        var line: String
        var input: BufferedReader? = null
        try {
            // Starts a shell getprop process and reads just its first output line.
            val p = Runtime.getRuntime().exec("getprop $propName")
            input = BufferedReader(InputStreamReader(p.inputStream), 1024)
            // If there is no output, the null from readLine fails the non-null String assignment,
            // and the catch below returns null.
            line = input.readLine()
            input.close()
        } catch (ex: Exception) {
            Log.e(TAG, "Unable to read sysprop $propName", ex)
            return null
        } finally {
            try {
                // Closes again for the exception path where the earlier close was skipped.
                input?.close()
            } catch (e: IOException) {
                Log.e(TAG, "Exception while closing InputStream", e)
            }
        }
        return line
    }

    /**
     * 1 MIUI, 2 Flyme, 3 any other ROM that honours the standard light status bar flag (API 23+), 0 otherwise.
     */
    @JvmStatic
    fun getRomType(): Int {
        // Checks run in order, so MIUI wins over Flyme and both win over the API test; a Flyme
        // build on API 28 returns 2, not 3.
        return when {
            isMiui() -> 1
            Build.DISPLAY.lowercase(Locale.getDefault()).contains("flyme") -> 2
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> 3
            else -> 0
        }
    }

    /**
     * The standard light status bar flag works from API 23.
     */
    @JvmStatic
    fun supportsLightStatusBarFlag(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    private const val TAG = "RomUtils--->"
}
