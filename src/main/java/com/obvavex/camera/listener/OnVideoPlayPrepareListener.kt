/*
 * Callback interface notified when video playback has been prepared.
 */
package com.obvavex.camera.listener

/**
 * 视频播放前准备监听
 */
interface OnVideoPlayPrepareListener {
    fun onPrepared()
}
