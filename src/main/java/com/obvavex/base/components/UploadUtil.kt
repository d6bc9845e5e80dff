package com.obvavex.base.components

import com.obvavex.base.library.Callback
import com.obvavex.base.model.Constants
import com.obvavex.base.model.ResultObserver
import com.obvavex.base.model.ServerApi
import com.obvavex.base.model.entity.FileAttach
import com.obvavex.base.model.entity.QiniuToken
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import com.obvavex.base.util.file.FileUtil
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.net.URI

// 上传工具
object UploadUtil {

    /**
     * Holds the subscription of the latest batch upload. uploadFiles replaces it, and disposes it
     * when the batch ends; setting canceled to true also disposes it.
     */
    private var disposable: Disposable? = null

    /**
     * The cancellation signal of uploadFileWithProgress reads this flag, so setting it to true
     * stops a progress upload that is running as well as a batch. uploadFileWithProgress resets it
     * to false when it starts, so a cancel set before that call has no effect.
     */
    var canceled:Boolean = false
        set(value) {
            field = value
            if (value) {
                disposable?.dispose()
            }
        }

    //上传地址取自 Constants.configHost，切换环境后即生效
    private val uploadManager: UploadManager
        get() = UploadManager(Configuration.Builder().useHttps(Constants.configHost.startsWith("https"))
            .zone(FixedZone(arrayOf(URI(Constants.configHost).authority))).build())

    //图片压缩后、gif按原字节上传，其他类型上传原文件
    private fun put(type: Int, path: String, token: QiniuToken, handler: UpCompletionHandler, options: UploadOptions? = null) {
        // Photos and gifs are uploaded as bytes from QiNiuManager, and every other type as the
        // file itself. Each call builds a new UploadManager through the getter. The remote key is
        // always token.attachName.
        when (type) {
            FileAttach.uploadPhoto -> uploadManager.put(QiNiuManager.get().loadByte(File(path)), token.attachName, token.token, handler, options)
            FileAttach.uploadGif -> uploadManager.put(QiNiuManager.get().getGifBytes(File(path)), token.attachName, token.token, handler, options)
            else -> uploadManager.put(File(path), token.attachName, token.token, handler, options)
        }
    }

    //获取空间Token
    private fun getQiniuToken(type: Int, size: Int, observer: ResultObserver<SimpleResult<List<QiniuToken>>>) {
        // Size asks the server for that many tokens. Callers use the returned list by index, one
        // token per file.
        ServerApi.postWithBody("/api/user/qiNiu/token", mapOf("type" to type, "size" to size), observer)
    }

    //type 空间类型 1图片 2音频 5上传gif图 6上传视频

    fun uploadPhoto(filePath: String, callback: Callback<String>?, autoRegister: Boolean = true) {
        // Gif paths go to the gif space, so they take the raw-bytes branch of put instead of the
        // photo branch.
        val type = if (StringUtil.isGif(filePath)) FileAttach.uploadGif else FileAttach.uploadPhoto
        uploadFile(type, filePath, callback, autoRegister)
    }

    fun uploadPhotos(filePaths: List<String>, callback: Callback<Map<String, String>>, progressCallback: Callback<Int>? = null, autoRegister: Boolean = true) {
        // Groups paths by type. For example, [a.jpg, b.gif, c.jpg] becomes {photo: [a.jpg, c.jpg],
        // gif: [b.gif]}, which gives one token request per type.
        val paths: MutableMap<Int, MutableList<String>> = mutableMapOf()
        filePaths.forEach {
            val type = if (StringUtil.isGif(it)) FileAttach.uploadGif else FileAttach.uploadPhoto
            if (paths[type] == null) {
                paths[type] = mutableListOf()
            }
            paths[type]!!.add(it)
        }
        uploadFiles(paths, callback,progressCallback,autoRegister)
    }

    fun uploadAudio(filePath: String, callback: Callback<String>?, autoRegister: Boolean = true) = uploadFile(FileAttach.uploadAudio, filePath, callback, autoRegister)

    fun uploadAudios(filePaths: List<String>, callback: Callback<Map<String, String>>, progressCallback: Callback<Int>? = null, autoRegister: Boolean = true) {
        uploadFiles(mapOf(FileAttach.uploadAudio to filePaths), callback,progressCallback,autoRegister)
    }

    /**
     * The callback gets Pair(percent, "") while the upload runs and Pair(1.0, path) when it
     * finishes. It gets null on failure.
     */
    fun uploadVideoWithProgress(filePath: String, callback: Callback<Pair<Double, String>>?, autoRegister: Boolean = true) {
        uploadFileWithProgress(FileAttach.uploadVideo, filePath, callback, autoRegister)
    }

    //上传单个文件
    fun uploadFile(type: Int, path: String, callback: Callback<String>?, autoRegister: Boolean = true) {
        // Used as the local path handed to put. It is not the remote key, which comes from the
        // token.
        val key = FileUtil.getPathWithoutPrefix(path)
        getQiniuToken(type, 1, object : ResultObserver<SimpleResult<List<QiniuToken>>>(autoRegister = autoRegister) {
            override fun onResponse(result: SimpleResult<List<QiniuToken>>) {
                // A null or empty token list is reported as null, and no upload starts.
                if (!CommUtil.notEmpty(result.body)) {
                    callback?.onResult( null)
                    return
                }
                result.body?.get(0)?.let {
                    // On success the result is built from the token and the key k returned by the
                    // server. Any failed response gives null.
                    put(type, key, it, UpCompletionHandler { k, info, _ -> callback?.onResult(if (info.isOK) it.getPath(k) else null) })
                }
            }

            override fun onFail(code: String, e: Throwable) {
                callback?.onResult(null)
            }
        })
    }

    //上传单个文件
    fun uploadFileWithProgress(type: Int, path: String, callback: Callback<Pair<Double, String>>?, autoRegister: Boolean = true) {

        val key = FileUtil.getPathWithoutPrefix(path)
        //重置状态为未取消
        canceled = false
        getQiniuToken(type, 1, object : ResultObserver<SimpleResult<List<QiniuToken>>>(autoRegister = autoRegister) {
            override fun onResponse(result: SimpleResult<List<QiniuToken>>) {
                // A null or empty token list is reported as null, and no upload starts.
                if (!CommUtil.notEmpty(result.body)) {
                    callback?.onResult(null)
                    return
                }
                try {
                    (result.body!![0]).let {
                        // The upload polls canceled through UpCancellationSignal. Callers can tell
                        // progress from completion because progress pairs carry an empty path.
                        put(type, key, it, UpCompletionHandler { k, info, _ -> callback?.onResult(if (info.isOK) Pair(1.0, it.getPath(k)) else null) },
                            UploadOptions(null, null, false, UpProgressHandler { _, percent -> callback?.onResult(Pair(percent, "")) }, UpCancellationSignal { canceled }))
                    }
                } catch (e: Exception) {
                    // Exceptions thrown while the upload is starting are reported as null, the
                    // same as a failed response.
                    callback?.onResult(null)
                }
            }

            override fun onFail(code: String, e: Throwable) {
                callback?.onResult(null)
            }
        })
    }

    /**
     * Uses the defaults: no progress callback, and autoRegister set to true.
     */
    fun uploadFiles(type: Int, filePaths: List<String>, callback: Callback<Map<String, String>>) = uploadFiles(mapOf(type to filePaths), callback)

    fun uploadFiles(filePaths: Map<Int, List<String>>, callback: Callback<Map<String, String>>, progressCallback: Callback<Int>? = null, autoRegister: Boolean = true) {
        // Disposing the previous batch means results still arriving for it are no longer passed to
        // its callback.
        disposable?.dispose()
        // The total number of paths across all non-empty types. onNext compares its success count
        // against this total.
        var allCount = 0
        Observable.create<Pair<String, String>> { ob ->
            filePaths.forEach { (type, paths) ->
                if (paths.isNotEmpty()) {
                    allCount += paths.size
                    getQiniuToken(type, paths.size, object : ResultObserver<SimpleResult<List<QiniuToken>>>(autoRegister = autoRegister) {
                        override fun onResponse(result: SimpleResult<List<QiniuToken>>) {
                            // The server must return exactly one token per path. Otherwise the
                            // stream completes and the caller gets null for the whole batch.
                            if (!result.body.isNullOrEmpty() && result.body!!.size == paths.size) {
                                paths.forEachIndexed { i, it ->
                                    val token = result.body!![i]
                                    put(type, FileUtil.getPathWithoutPrefix(it), token, UpCompletionHandler { k, info, _ ->
                                        if (info.isOK) ob.onNext(Pair(it, token.getPath(k))) else ob.onComplete()
                                    })
                                }
                            } else ob.onComplete()
                        }

                        // A failed token request completes the stream, so the callback gets null.
                        override fun onFail(code: String, e: Throwable) {
                            ob.onComplete()
                        }
                    })
                }
            }
            // If every list is empty, the stream completes at once and the callback gets null.
            if (allCount == 0) ob.onComplete()
        }.subscribe(object : Observer<Pair<String, String>> {
            // Maps each local path to its uploaded path.
            private val imgUrls = mutableMapOf<String, String>()
            private var count = 0
            override fun onComplete() {
                disposable?.dispose()
                // Every run of onComplete reports null. A full success is delivered only from
                // onNext, which disposes the stream first.
                callback.onResult(null)
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }

            override fun onNext(t: Pair<String, String>) {
                count++
                imgUrls[t.first] = t.second
                // For example, with allCount 3 the first two successes report progress 1 and 2,
                // and the third hands over the full map.
                if (count >= allCount) {
                    disposable?.dispose()
                    callback.onResult(imgUrls)
                }else progressCallback?.onResult(count)

            }

            override fun onError(e: Throwable) {
                disposable?.dispose()
                // Errors are reported the same way as completion, with null.
                callback.onResult(null)
            }
        })
    }
}
