/*
 * Callback that reports a playback result with its play type, two integer codes and error text.
 */
package com.ss.ugc.android.alpha_player

interface IMonitor {
    fun monitor(result: Boolean, playType: String?, what: Int, extra: Int, errorInfo: String?)
}
