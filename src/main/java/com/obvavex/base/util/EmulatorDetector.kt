/*
 * isEmulator returns true as soon as any one of several Build values matches a pattern typical of
 * emulator images. The checks are case-sensitive prefix, substring or exact-set tests on
 * fingerprint, model, manufacturer, brand with device, product and hardware, so a real device with
 * matching values also counts.
 */
package com.obvavex.base.util

import android.os.Build

/**
 * 根据系统Build信息判断是否运行在模拟器上
 */
object EmulatorDetector {

    fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT in setOf("sdk", "google_sdk", "sdk_x86", "vbox86p")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
    }
}
