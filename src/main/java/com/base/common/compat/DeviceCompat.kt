/*
 * Answers device-compatibility questions by reading the Build brand, manufacturer and model fields
 * directly on each call, with no state besides fixed brand sets.
 */
package com.base.common.compat

import android.os.Build

/**
 * 该类用于处理设备的兼容性问题
 */
object DeviceCompat {
    private val knownBrands = HashSet<String>().apply {
        add("seewo")
        add("xiaodu")
    }
    //需要处理兼容的机型列表
    private val compatBrands = HashSet<String>().apply {
        add("xiaomi")
        add("readboy")
    }

    /**
     * 判断登录的设备是否在配置表中，如果不在则不需要配置兼容
     */
    fun isBrandInList():Boolean{
        // Both values are lowercased, so "Xiaomi" or "XIAOMI" still match. The manufacturer is
        // checked only when the brand is not listed, so a match on either field returns true.
        return if (compatBrands.contains(Build.BRAND.lowercase())) true
        else compatBrands.contains(Build.MANUFACTURER.lowercase())
    }

    /**
     * 判断设备是否是希沃所有机型
     */
    fun isSeewoDevice(): Boolean {
        // 1. 校验brand
        if ("seewo" == Build.BRAND) return true

        // 2. 校验Model
        if ("MI PAD 2" == Build.MODEL) return true

        return false
    }

    /**
     * 判断设备是否是读书郎机型
     */
    fun isReadboyDevice(): Boolean {
        // 1. 校验brand
        if ("readboy" == Build.BRAND) return true

        return false
    }
}
