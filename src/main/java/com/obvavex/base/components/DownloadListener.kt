package com.obvavex.base.components

/**
 * 文件下载监听
 */
interface DownloadListener {

    fun downloadFailed()

    fun downloadSuccess()

    /**
     * @param readCount 已下载字节数（含断点前已有部分）
     * @param totalCount 文件总字节数，未知时为-1
     * @param progress 下载进度百分比 0~100
     */
    fun downloading(readCount: Long, totalCount: Long, progress: Float)
}
