/*
 * Base callback type for audio playback events: every handler defaults to doing nothing, so
 * subclasses override only the events they need, and each instance can carry values in a
 * string-keyed tag map.
 */
package com.obvavex.base.components

/**
 * 功能说明：音频播放监听器
 */

abstract class AudioListener {
    open fun onStart() {}
    open fun onProgressUpdate(position: Int, totalDuration: Int) {}
    open fun onDbChange(db: Int) {}
    open fun onBufferUpdate(percent: Int) {}
    @Deprecated("请使用带参数的onStop")
    open fun onStop() {}
    open fun onStop(isInterrupt: Boolean) {}
    open fun onError(e: java.lang.Exception?) {}

    /**
     * 自定义标记
     */
    var audioFlag: Any? = null

    private val tags: MutableMap<String, Any> = mutableMapOf()

    /**
     * A key that is already present has its earlier value replaced.
     */
    fun setTag(key: String, value: Any) {
        tags[key] = value
    }

    /**
     * Returns null when the key was never set or has been removed.
     */
    fun getTag(key: String): Any? {
        return tags[key]
    }

    fun removeTag(key: String) {
        tags.remove(key)
    }

    fun clearTags() {
        tags.clear()
    }
}
