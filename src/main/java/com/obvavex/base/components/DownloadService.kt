/*
 * Downloads a URL into a local file with an HTTP Range request, resuming from a given byte offset,
 * and reports failure, progress and success through a DownloadListener. download builds the
 * request and enqueues it on one lazily created OkHttp client. The callback picks append or
 * overwrite from the status code, then streams the body in 8 KB chunks and reports progress after
 * each chunk. Listener calls arrive on OkHttp's worker thread, not the caller's.
 */
package com.obvavex.base.components

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.FileOutputStream
import java.io.IOException

/**
 * 断点续传下载，回调在下载线程中执行
 */
object DownloadService {

    /**
     * Created on first download and then shared by every later call.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * @param startLength 本地文件已有长度，从该位置继续下载
     * @param filePath 保存的文件路径，新数据追加在末尾
     */
    fun download(startLength: Long, filePath: String, url: String, listener: DownloadListener) {
        val request = Request.Builder()
            .url(url)
            .header("Range", "bytes=$startLength-")
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.downloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response, and with it the body stream, on every exit path,
                    // including the early returns.
                    response.use {
                        // 416：请求的起点已到文件末尾，说明之前已下载完成
                        if (it.code == 416) {
                            listener.downloadSuccess()
                            return
                        }
                        val body = it.body
                        if (!it.isSuccessful || body == null) {
                            listener.downloadFailed()
                            return
                        }
                        // 206 表示服务器支持断点续传，否则返回的是完整文件，需从头写入
                        val resume = it.code == 206
                        // The count starts at the bytes already on disk only when the server
                        // honours the range; a 200 response restarts it at 0 and the file is
                        // truncated below.
                        var readCount = if (resume) startLength else 0L
                        val contentLength = body.contentLength()
                        // Resuming at 400 with a 600-byte body gives totalCount 1000; an unknown
                        // length keeps totalCount at -1.
                        val totalCount = if (contentLength < 0) -1L else readCount + contentLength
                        FileOutputStream(filePath, resume).use { os ->
                            val input = body.byteStream()
                            val buffer = ByteArray(8 * 1024)
                            var len: Int
                            while (input.read(buffer).also { l -> len = l } != -1) {
                                os.write(buffer, 0, len)
                                readCount += len
                                // With totalCount -1 or 0, progress stays 0; 700 of 1000 bytes
                                // gives 70.
                                val progress = if (totalCount > 0) readCount * 100f / totalCount else 0f
                                listener.downloading(readCount, totalCount, progress)
                            }
                            os.flush()
                        }
                        listener.downloadSuccess()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.downloadFailed()
                }
            }
        })
    }
}
