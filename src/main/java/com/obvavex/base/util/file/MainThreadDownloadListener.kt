/*
 * Wraps an optional DownloadListener and forwards each failure, success and progress event to it
 * through CommUtil.runOnUIThread, so the wrapped listener receives events on the UI thread; with a
 * null listener every event is ignored.
 */
package com.obvavex.base.util.file

import com.obvavex.base.components.DownloadListener
import com.obvavex.base.util.CommUtil

class MainThreadDownloadListener internal constructor(private val downloadListener: DownloadListener?) :
    DownloadListener {

    override fun downloadFailed() {
        downloadListener?.let {
            CommUtil.runOnUIThread { it.downloadFailed() }
        }
    }

    override fun downloadSuccess() {
        downloadListener?.let {
            CommUtil.runOnUIThread { it.downloadSuccess() }
        }
    }

    override fun downloading(readCount: Long, totalCount: Long, progress: Float) {
        downloadListener?.let {
            // The lambda captures this call's arguments, so the posted call gets these exact
            // counts and progress.
            CommUtil.runOnUIThread { it.downloading(readCount, totalCount, progress) }
        }
    }
}
