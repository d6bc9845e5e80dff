package com.obvavex.base.util.file

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.R
import com.obvavex.base.components.DownloadListener
import com.obvavex.base.components.DownloadService
import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.rxjava.SingleSchedulerTransformer
import com.obvavex.base.model.Constants
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.util.BitmapUtil
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil

import io.reactivex.Single
import io.reactivex.disposables.Disposable

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Singleton whose init block at the end runs on first access and reads Contexts.context, so the
 * context must be ready before any non-const member is touched; const values are inlined and do
 * not trigger it.
 */
object FileUtil {
    // File目录：
    // 1、context.getFilesDir()：/data/data/<package_name>/files （应用下的私有目录，对外部私有）
    // 2、context.getExternalFilesDir(String)：/storage/emulated/0/Android/data/<package_name>/files/type
    val cacheDir: String       // 应用缓存目录 /data/user/0/<package_name>/cache 卸载即删除
    /**
     * Nullable because the init block reads filesDir through a safe call.
     */
    val filesDir: String?      // 应用内文件目录（内存私有目录） /data/user/0/<package_name>/files
    private val extCacheDir: String?   // 外部缓存目录 /storage/emulated/0/Android/data/<package_name>/cache 卸载即删除
    val extFilesDir: String?   // 外部文件目录（内存根目录）/storage/emulated/0/Android/data/<package_name>/files
    var rootFilesDir: String?
    val nimCacheDir: String?   // NIM使用的文件目录
    private val systemAlbumDir: String    // 系统相册目录
    /**
     * These names double as subfolder names under rootFilesDir and as the fileType keys of
     * insertSystemFileUri, where only photo, audio, video and download get their own MediaStore
     * collection; http is also the prefix test in the listener variant of downloadFile.
     */
    const val photo = "photo"                   // 照片
    const val audio = "audio"                   // 音频
    const val video = "video"                   // 视频
    const val file = "file"
    const val http = "http"
    const val log = "log"
    const val zego_log = "zego_log"
    const val backup = "backup"
    const val download = "download"
    const val ninePatch = "nine"

    /**
     * Holds the running cache-size Single so that getTotalCacheSize can dispose the previous
     * request before it starts a new one.
     */
    private var disposable: Disposable? = null
    /**
     * Plays the same role for clearAllCache.
     */
    private var clearDisposable: Disposable? = null

    fun fileToUri(file: File, isOutside: Boolean = false): Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isOutside)
                GenericFileProvider.fromFile(file)
            else Uri.fromFile(file)

    /** 获取文件类型目录
     * @param fileType 文档类型，在存储的二级目录，例如：File.photo、File.audio等
     * return 返回指定（自定义）文件对象 File
     *      根目录为空或创建失败则返回 null
     * */
    fun getDir(fileType: String): File? {
        if (rootFilesDir.isNullOrBlank())
            return null
        return try {
            // For example, a root of "/x/files" and fileType "photo" gives "/x/files/photo". The
            // File is returned even if mkdirs fails; only a thrown exception produces null.
            val file = File(rootFilesDir, fileType)
            if (!file.exists()) {
                file.mkdirs()
                file.mkdir()
            }
            file
        } catch (e: Exception) {
            null
        }
    }

    /** 创建一个读写文件
     * @param filename 本文件名称，带路径时只取最后一段文件名
     * @param fileType 文档类型，在儲存的二級用來分类的目录，例如：File.photo、File.audio等
     * @param createIfEmpty true 不存在则新建
     * return 返回指定（自定义）文件对象 File
     * */
    fun getFile(filename: String, fileType: String, createIfEmpty: Boolean = false): File? {
        // Everything up to the last slash is dropped, so "a/b/c.jpg" becomes "c.jpg" and the file
        // always sits directly inside the type folder.
        var name = filename
        if (name.contains('/'))
            name = name.substring(name.lastIndexOf('/') + 1)
        // The root is checked before any directory is created, so a missing root creates nothing.
        if (rootFilesDir.isNullOrEmpty()) return null
        return try {
            val typeDir = File(rootFilesDir, fileType)
            if (!typeDir.exists()) {
                typeDir.mkdirs()
            }
            val file = File(typeDir, name)
            // When createIfEmpty is false the returned File may not exist; downloadFile and
            // downloadSynFile rely on that to test for a cached copy with exists().
            if (createIfEmpty && !file.exists()) {
                file.createNewFile()
            }
            file
        } catch (e: Exception) {
            null
        }
    }

    /** 判断路径是否存在我们指定沙盒内（一级目录） */
    fun isInnerPath(path: String?): Boolean {
        // This is a substring test, not a prefix test, so any path that contains the root string
        // anywhere counts as inner.
        return if (!path.isNullOrBlank() && !rootFilesDir.isNullOrBlank() && path.contains(rootFilesDir!!)) true
        else false
    }

    /** 创建一个系统相册的文件
     * @param filename 本文件名称，带文件类型
     * return 返回指定（自定义）文件对象 File
     * */
    fun getSystemAlbumFile(filename: String, createIfEmpty: Boolean = true): File? {
        // The folder is named after the app_name string resource, e.g. DCIM/<app name>/IMG_1.jpg.
        // The result of mkdirs is not checked, and with the default createIfEmpty the call leaves
        // an empty file on disk.
        val name = Contexts.getString(R.string.app_name)   // 以应用名作为目录名
        val dir = File(systemAlbumDir, name) // 系统相册的一级目录
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, filename)
        if (!file.exists() && createIfEmpty) {
            try {
                file.createNewFile()
            } catch (e: Exception) {
                return null
            }
        }
        return file
    }

    /** 保存文件到系统相册
     * @param imgPath 原图url或路径（给null则使用bitmap参数）
     * @param bitmap 图片对象（给null则使用imgPath参数）
     * @param addMark boolean 是否加水印
     * @param callback 保存完点成回调
     * */
    fun saveSystemAlbum(imgPath: String? = null, bitmap: Bitmap? = null, addMark: Boolean = false, callback: Callback<Boolean>? = null): Disposable? {
        // When neither source can be used, the callback gets false at once and no work is
        // scheduled.
        if (imgPath.isNullOrBlank() && (bitmap == null || bitmap.isRecycled)) {
            callback?.onResult(false)
            return null
        }
        // The SDK level selects both the volume name and whether the third column is RELATIVE_PATH
        // or the absolute DATA path.
        val isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        // With only a bitmap, the name is IMG_<millis>.jpg; otherwise it is the last path segment
        // of imgPath, e.g. ".../pics/b.gif" gives "b.gif".
        val name = if (imgPath.isNullOrBlank())
            "IMG_${System.currentTimeMillis()}.jpg"
        else imgPath.substring(imgPath.lastIndexOf('/') + 1)

        val volumeName = if (isQ) MediaStore.VOLUME_EXTERNAL_PRIMARY else MediaStore.VOLUME_EXTERNAL
        val collection = MediaStore.Images.Media.getContentUri(volumeName) // 打开系统媒体目录文件
        val projection = arrayOf(
                MediaStore.Images.ImageColumns.DISPLAY_NAME, // 文件名 key
                MediaStore.Images.ImageColumns.MIME_TYPE,    // 文件的mime类型key
                // >= Android 10，使用MediaStore，相对路径 relative_path（只能是DCIM/Movies/Podcasts/Ringtones/Alarms/Notifications/Pictures）
                // < Android 10，直接使用 _data 存放【绝对路径】
                if (isQ) MediaStore.Images.ImageColumns.RELATIVE_PATH else MediaStore.Images.ImageColumns.DATA // 相对路径 key
        )
        // On Q and later the row stores the relative path "DCIM/<app name>". Below Q it stores the
        // absolute path of a file that getSystemAlbumFile creates in the album folder, or "" if
        // that creation failed.
        val path = if (isQ) Environment.DIRECTORY_DCIM + "/${Contexts.getString(R.string.app_name)}" // 以应用名作为目录名
        else getSystemAlbumFile(name)?.absolutePath ?: ""
        val value = arrayOf(
                name,                     // 文件名
                StringUtil.getImageType(name),     // 文件mime类型
                path                        // 相对路径或完整路径（local）
        )
        // 如果数据库中已经有同名记录则先删除
        val selection = projection[0] + " = ? and " +
                projection[1] + " = ? and " +
                projection[2] + " = ?"
        // A row matching name, MIME type and path is deleted before the insert, so saving the same
        // name twice leaves one row.
        val selectionArgs = arrayOf(value[0], value[1], path)
        // The query only tests whether such a row exists; its rows are not read.
        val cursor = Contexts.context.contentResolver.query(collection, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            Contexts.context.contentResolver.delete(collection, selection, selectionArgs)
        }
        cursor?.close()

        val contentValues = ContentValues().also {
            it.put(projection[0], value[0])
            it.put(projection[1], value[1])
            it.put(projection[2], value[2])
        }
        // 向媒体库插入一条记录，得到写入用的uri
        val uri = Contexts.context.contentResolver.insert(collection, contentValues)
        // A null Uri from insert fails the save synchronously, before any image data is read.
        if (uri == null) {
            callback?.onResult(false)
            return null
        }
        // These two flags are computed once and choose the branch inside the Single; a path that
        // is neither http nor a file matches no branch and ends in false.
        val isNet = StringUtil.isHttp(imgPath)
        val isLocalFile = StringUtil.isFile(imgPath)
        // A given bitmap takes priority over imgPath. GIF sources are copied byte for byte, by
        // download for http or by file copy for local paths, so the GIF bytes are written
        // unchanged instead of re-encoded as one bitmap. Other images are decoded through Glide
        // and re-encoded by saveBitmap with its JPEG, quality 80 defaults. An exception thrown
        // here reaches the error handler, which reports false.
        return Single.create<Boolean> { emitter ->
            var success = false
            if (bitmap != null) {
                // The watermarked copy is made only when addMark is true; otherwise the caller's
                // bitmap is written as is.
                val toSave = if (addMark) BitmapUtil.getWatermarkBitmap(bitmap) else bitmap
                success = saveBitmap(toSave, null, uri)
            } else if (StringUtil.isGif(imgPath)) {
                if (isNet) {
                    success = download(imgPath!!, null, uri)
                } else if (isLocalFile) {
                    val os = Contexts.context.contentResolver.openOutputStream(uri)
                    os?.use { File(getPathWithoutPrefix(imgPath ?: "")).inputStream().use { input -> input.copyTo(os) } }
                    success = os != null
                }
            } else if (isNet || isLocalFile) {
                // Glide requests come from the current activity, so with no activity the code
                // falls through and emits false.
                val request = Contexts.currentActivity?.glideRequests
                if (request != null) {
                    // Network images are fetched through getThumbnailUrl at quality 90; local
                    // paths are loaded unchanged.
                    val thumb = if (isNet) StringUtil.getThumbnailUrl(imgPath, quality = 90) else imgPath
                    request.asBitmap().load(thumb).into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            if (resource.isRecycled) {
                                emitter.onSuccess(false)
                            } else {
                                val toSave = if (addMark) BitmapUtil.getWatermarkBitmap(resource) else resource
                                success = saveBitmap(toSave, null, uri)
                                emitter.onSuccess(success)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                            // A Single emitter ignores a second result, so this false has no
                            // effect once onResourceReady has already emitted.
                            emitter.onSuccess(false)
                        }
                    })
                    // The Glide target completes the emitter later, so this return skips the
                    // trailing onSuccess; without it, false would be emitted before the image
                    // arrived.
                    return@create
                }
            }
            emitter.onSuccess(success)
        }
                .compose(SingleSchedulerTransformer())
                .subscribe({ success ->
                    callback?.onResult(success)
                }, { e ->
                    callback?.onResult(false)
                })
    }

    /** 保存本地或网络文件到系统目录
     * @param originFile 源本地文件路径（给null则使用url参数）
     * @param originUrl 源网络下载地址（给null则使用filePath）
     * @param fileType 文件类别，系统会自动存到对应公共文件目录，必须是File里面定义过的，比如 File.download、File.audio等
     * @param newName 新文件名称 null则自动自定
     * */
    fun saveSystemFile(originFile: File? = null, originUrl: String? = null, fileType: String? = null, newName: String? = null): Uri? {
        // An existing local file or a non-blank URL is required; otherwise null is returned
        // without touching MediaStore.
        if ((originFile == null || !originFile.exists()) && originUrl.isNullOrBlank())
            return null
        // The name is taken in this order: newName, then the local file's name, then the last URL
        // segment, e.g. ".../doc/report.pdf" gives "report.pdf".
        val name =
                if (!newName.isNullOrBlank()) newName
                else if (originFile != null && originFile.exists()) originFile.name
                else if (!originUrl.isNullOrBlank()) originUrl.substring(originUrl.lastIndexOf('/') + 1)
                else ""
        return try {
            val newUri = insertSystemFileUri(fileType, name, null)
            if (newUri != null) {
                // When both a file and a URL are given, the local file is used and the URL is
                // ignored.
                if (originFile != null && originFile.exists()) {
                    val os = Contexts.context.contentResolver.openOutputStream(newUri)
                    val fis = FileInputStream(originFile)
                    val bis = BufferedInputStream(fis)
                    // A stream that fails to open makes the whole call return null.
                    if (os == null) return null
                    val buffer = ByteArray(1024)
                    var len: Int
                    // Copies in 1024-byte chunks until read returns -1.
                    while (bis.read(buffer).also { len = it } != -1) {
                        os.write(buffer, 0, len)
                    }
                    os.flush()
                    os.close()
                    bis.close()
                } else if (!originUrl.isNullOrBlank()) {
                    val success = download(originUrl, null, newUri)
                    // A failed download makes the call return null instead of the Uri.
                    if (!success) return null
                }
            }
            // This is null when insertSystemFileUri returned null; any exception during the copy
            // also gives null through the catch.
            newUri
        } catch (e: Exception) {
            null
        }
    }

    /** 插入系统公共目录
     * @param filename 完整文件名称
     * @param fileType 枚举文件类型，例如：File.photo、File.audio
     * return Uri 可以用来写文件等
     * **/
    private fun insertSystemFileUri(fileType: String?, filename: String, file: File? = null): Uri? {
        val isQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        val volumeName = if (isQ) MediaStore.VOLUME_EXTERNAL_PRIMARY else MediaStore.VOLUME_EXTERNAL
        lateinit var path: String
        lateinit var collection: Uri
        // A wildcard MIME type stays in place for download and for unlisted types, which have no
        // branch that sets one.
        var mimeType = "*"
        when (fileType) {
            photo -> {
                mimeType = StringUtil.getImageType(filename) // 文件mime类型
                path = Environment.DIRECTORY_DCIM // 相对路径，使用Environment.DIRECTORY_常量
                collection = MediaStore.Images.Media.getContentUri(volumeName) // 文件所在的公共目录集合

            }
            audio -> {
                mimeType = "audio/*"
                path = Environment.DIRECTORY_MUSIC
                collection = MediaStore.Audio.Media.getContentUri(volumeName)

            }
            video -> {
                mimeType = "video/*"
                path = Environment.DIRECTORY_MOVIES
                collection = MediaStore.Video.Media.getContentUri(volumeName)

            }
            download -> {
                path = Environment.DIRECTORY_DOWNLOADS
                // The Downloads collection exists only from Q onward; older versions fall back to
                // the generic Files collection.
                collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStore.Downloads.getContentUri(volumeName)
                } else MediaStore.Files.getContentUri(volumeName)
            }
            else -> {
                path = Environment.DIRECTORY_DOWNLOADS
                collection = MediaStore.Files.getContentUri(volumeName)
            }
        }
        val projection = arrayOf(
                MediaStore.MediaColumns.DISPLAY_NAME,  // 文件名 key
                // >= Android 10，使用MediaStore，相对路径 relative_path（只能是DCIM/Movies/Podcasts/Ringtones/Alarms/Notifications/Pictures）
                // < Android 10，直接使用 _data 存放【绝对路径】
                if (isQ) MediaStore.MediaColumns.RELATIVE_PATH else MediaStore.MediaColumns.DATA  // 相对路径 key
        )
        // Below Q every type, even audio or video, points DATA at a file inside the DCIM app
        // folder, because targetFile comes from getSystemAlbumFile. The file is computed on every
        // version, but its path is stored only below Q.
        val targetFile = if (file != null && file.exists()) file else getSystemAlbumFile(filename)
        // For example, audio on Q stores "Music/<app name>"; below Q the value is targetFile's
        // absolute path, or "" if there is none.
        val storedPath = if (isQ) path + "/${Contexts.getString(R.string.app_name)}" else targetFile?.absolutePath ?: ""
        val data = arrayOf(
                filename,           // 文件名
                storedPath
        )
        // 如果数据库中已经有同名记录则先删除
        val selection = projection[0] + " = ? and " +
                projection[1] + " = ?"
        // Unlike saveSystemAlbum, the match uses only name and path, not MIME type.
        val selectionArgs = arrayOf(data[0], storedPath)
        val cursor = Contexts.context.contentResolver.query(collection, projection, selection, selectionArgs, null)
        if (cursor != null && cursor.moveToFirst()) {
            Contexts.context.contentResolver.delete(collection, selection, selectionArgs)
        }
        cursor?.close()
        // Name and MIME type are always set. RELATIVE_PATH is set on Q and later; DATA is set
        // below Q only when targetFile is non-null.
        val contentValues = ContentValues().also {
            it.put(projection[0], data[0])
            it.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // 向媒体库插入一条记录，得到写入用的uri
            if (isQ) {
                val name = Contexts.getString(R.string.app_name)   // 以应用名作为目录名
                it.put(MediaStore.MediaColumns.RELATIVE_PATH, path + "/$name")
            } else {
                if (targetFile != null)
                    it.put(MediaStore.MediaColumns.DATA, targetFile.absolutePath)
            }
        }
        // The resolver returns null when the insert fails, and callers treat that as failure.
        return Contexts.context.contentResolver.insert(collection, contentValues)
    }

    /** 异步获取缓存大小（MB），结果通过callback返回 */
    fun getTotalCacheSize(callback: Callback<Float>) {
        // Disposing first means that only the latest request's callback fires.
        disposable?.dispose()
        disposable = Single.create<Float> { emitter ->
            var size = getDirFileSize(File(cacheDir)) + getDirFileSize(File(filesDir))
            // The external directories are counted only when their paths are non-blank.
            if (!extCacheDir.isNullOrBlank()) size += getDirFileSize(File(extCacheDir))
            if (!extFilesDir.isNullOrBlank()) size += getDirFileSize(File(extFilesDir))
            // The byte total is divided by 1024 as a Long, which truncates to whole KB, then by
            // 1024F; e.g. 1,536,000 bytes gives 1500 KB and about 1.46 MB.
            emitter.onSuccess(size / 1024 / 1024F)
        }
                .compose(SingleSchedulerTransformer())
                .subscribe({ size ->
                    disposable?.dispose()
                    callback.onResult(size)
                    // The cached size in PublicInfo is updated only on success; on error the
                    // callback gets 0 and the cached value stays as it was.
                    PublicInfo.lastCheckedCacheSize = size
                }, {
                    disposable?.dispose()
                    callback.onResult(0F)
                })
    }

    /**
     * The size comes from the stream's available() count. With isM it uses integer MB, so a 1.5 MB
     * file reports 1 and anything under 1 MB reports 0.
     */
    fun getFileSize(file: File?, isM: Boolean = true): Int {
        var size = 0
        if (file != null && file.exists()) {
            size = FileInputStream(file).available()
            if (isM) size /= 1024 * 1024
        }
        return size
    }

    fun getDirFileSize(file: File): Long {
        var size = 0L
        try {
            // listFiles returns null for a non-directory or an unreadable folder; assigning null
            // to the non-null type throws and the catch swallows it, so that branch adds 0.
            val files: Array<File> = file.listFiles()
            for (f in files) {
                // Recurses into subdirectories and sums file lengths in bytes.
                size += if (f.isDirectory) getDirFileSize(f) else f.length()
            }
        } catch (e: Exception) {
        }
        return size
    }

    /**
     * deleteRecursively removes each root directory itself, not only its contents, so the typed
     * subfolders under rootFilesDir also disappear until getDir or getFile recreates them with
     * mkdirs.
     */
    fun clearAllCache(callback: Callback<Void>) {
        clearDisposable?.dispose()
        clearDisposable = Single.create<Boolean> { emitter ->
            deleteFile(cacheDir)
            // filesDir may be null; deleteFile ignores null or blank paths.
            deleteFile(filesDir)
            if (!extCacheDir.isNullOrBlank()) deleteFile(extCacheDir)
            if (!extFilesDir.isNullOrBlank()) deleteFile(extFilesDir)
            emitter.onSuccess(true)
        }
                .compose(SingleSchedulerTransformer())
                .subscribe({
                    clearDisposable?.dispose()
                    // The cached size is reset to 0 only on success, but the callback receives
                    // null on both paths.
                    PublicInfo.lastCheckedCacheSize = 0F
                    callback.onResult(null)
                }, {
                    clearDisposable?.dispose()
                    callback.onResult(null)
                })
    }

    /** 下载文件，如果存在则直接回调路径
     * @param uri 下载地址
     * @param fileType 文件夹类型 例如：File.photo、File.audio等
     * @param filename 固定自定义的文件名，没有则默认用 uri 参数的名字
     * @param callback 回调下载完成后的路径 filePath，文件已存在时也会回调
     * */
    fun downloadFile(uri: String?, fileType: String, filename: String? = null, callback: Callback<String>? = null): BackgroundWork<*>? {
        // A blank uri gets a null callback at once and no work is started.
        if (uri.isNullOrBlank()) {
            callback?.onResult(null)
            return null
        }
        // The default name is the last URL segment including any query string, e.g.
        // ".../a.mp3?x=1" gives "a.mp3?x=1".
        val name = if (!filename.isNullOrBlank()) filename
        else uri.substring(uri.lastIndexOf('/') + 1)
        // When getFile returns null, the method returns null and does not invoke the callback.
        val file = getFile(name, fileType) ?: return null
        // An existing file counts as a finished download, so its path is returned at once with no
        // network access.
        if (file.exists()) {
            callback?.onResult(file.absolutePath)
            return null
        }
        val parentFile = file.parentFile
        if (parentFile != null && !parentFile.exists())
            parentFile.mkdirs()
        // The download is handed to CommUtil.runOnWorkThread, and the BackgroundWork it returns
        // goes back to the caller.
        return CommUtil.runOnWorkThread(FileDownloadWork(uri, file, callback))
    }

    /** 同步下载文件，如果存在则直接返回文件
     * @param url 下载地址
     * @param fileType 文件夹类型 例如：File.photo、File.audio等
     * @param filename 固定自定义的文件名，没有则默认用 url 参数的名字
     * return File 文件对象，注意非安全线程，下载不要放在UI线程操作
     * */
    fun downloadSynFile(url: String?, fileType: String, filename: String? = null): File? {
        // Uses the same naming and cached-file rules as downloadFile, but download runs on the
        // calling thread and failure returns null.
        if (url.isNullOrBlank())
            return null
        val name = if (!filename.isNullOrBlank()) filename
        else url.substring(url.lastIndexOf('/') + 1)
        val file = getFile(name, fileType) ?: return null
        if (file.exists()) return file
        val parentFile = file.parentFile
        if (parentFile != null && !parentFile.exists())
            parentFile.mkdirs()
        return if (download(url, file, null)) file else null
    }

    internal fun download(url: String, outFile: File? = null, outUri: Uri? = null): Boolean {
        return try {
            // Exactly one destination is used: outFile wins over outUri, and if both are null the
            // method returns false.
            val os: OutputStream? =
                    if (outFile != null) FileOutputStream(outFile)
                    else if (outUri != null) Contexts.context.contentResolver.openOutputStream(outUri)
                    else null
            if (os == null) return false
            val content: InputStream = if (url.startsWith("assets://")) {
                val fileName = url.replace("assets://", "")
                val assetFileDescriptor = Contexts.context.assets.openFd(fileName)
                assetFileDescriptor.createInputStream() // 获取到输入流
            } else {
                val request = Request.Builder().url(url).build()
                // execute() blocks until the response arrives, so this must run off the main
                // thread.
                val response = OkHttpClient().newCall(request).execute()
                if (!response.isSuccessful) { // 错误状态的响应体不能当作文件保存
                    response.close()
                    // Throwing here moves control to the catch, which deletes a partly written
                    // outFile; a Uri destination is not removed.
                    throw IOException("HTTP ${response.code}")
                }
                response.body!!.byteStream() // 获取到输入流
            }
            val bis = BufferedInputStream(content)
            val buffer = ByteArray(1024)
            var len: Int
            while (bis.read(buffer).also { len = it } != -1) {
                os.write(buffer, 0, len)
            }
            os.flush()
            os.close()
            bis.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Only a File destination is cleaned up, so a failed download leaves no partial file
            // on disk.
            if (outFile != null) outFile.delete()
            false
        }
    }

    /** 后台监听下载进度 */
    fun downloadFile(fileUrl: String, fileType: String, downloadListener: DownloadListener? = null) {
        if (fileUrl.isNotEmpty() && fileUrl.startsWith(http, true)) {
            val fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1)
            // With createIfEmpty true, a fresh file exists with length 0; if a file is already
            // there, its current length is passed as the first argument to
            // DownloadService.download.
            val file = getFile(fileName, fileType, true)
            if (file == null) {
                downloadListener?.downloadFailed()
            } else {
                DownloadService.download(file.length(), file.absolutePath, fileUrl, MainThreadDownloadListener(downloadListener))
            }
        } else {
            downloadListener?.downloadFailed()
        }
    }

    /** 保存图片
     * @param bitmap Bitmap
     * @param outFile 按文件路径保存文件 null 则保存到app files/photo 下
     * */
    fun saveBitmap(bitmap: Bitmap?, outFile: File? = null): Boolean = saveBitmap(bitmap, outFile, null)

    /** 保存图片
     * @param bitmap Bitmap
     * @param outFile 按文件路径保存文件 null 则保存到app files/photo 下
     * @param outUri 按uri保存文件，比如系统相册 null 则忽略
     * */
    fun saveBitmap(bitmap: Bitmap?, outFile: File? = null, outUri: Uri? = null, quality: Int = 80, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG): Boolean {
        if (bitmap == null) return false
        var success = false
        try {
            // The destination is chosen in this order: outUri, then outFile, then a new
            // IMG_<millis>.jpg in the photo folder. That default name always ends in .jpg even
            // when format is PNG.
            val os = if (outUri != null)
                Contexts.context.contentResolver.openOutputStream(outUri)
            else if (outFile != null) {
                if (!outFile.parentFile.exists())
                    outFile.parentFile.mkdirs()
                FileOutputStream(outFile)
            } else {
                val file = getFile("IMG_${System.currentTimeMillis()}.jpg", photo, true)
                if (file != null) FileOutputStream(file) else null
            }
            if (os != null) {
                // compress returns false on failure; an exception also leaves success false. PNG
                // ignores the quality value.
                success = bitmap.compress(format, quality, os)
                os.flush()
                os.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return success
    }

    fun deleteFile(filePath: String?) {
        if (!filePath.isNullOrBlank()) {
            val file = File(filePath)
            // deleteRecursively removes a directory together with its contents; a missing path is
            // ignored.
            if (file.exists()) file.deleteRecursively()
        }
    }

    fun getFileFromUri(uri: Uri?): File? {
        val path = getPathFromUri(uri)
        // Returns null whenever getPathFromUri cannot resolve a path.
        return if (path.isNullOrBlank()) null else File(path)
    }

    /** 根据系统返回的uri得到文件路径 */
    fun getPathFromUri(uri: Uri?): String? {
        if (uri == null) return null
        return try {
            if (DocumentsContract.isDocumentUri(Contexts.context, uri)) {
                // ExternalStorageProvider
                if (uri.authority.equals("com.android.externalStorage.documents", true)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                } else if (uri.authority.equals("com.android.providers.downloads.documents", true)) {
                    val id = DocumentsContract.getDocumentId(uri)
                    // The document id is parsed with CommUtil.parseLong and looked up under the
                    // public_downloads content Uri.
                    val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), CommUtil.parseLong(id))
                    return getPathColumn(contentUri, null, null)
                } else if (uri.authority.equals("com.android.providers.media.documents", true)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).toTypedArray()
                    val type = split[0]
                    // The prefix of the document id picks the collection, e.g. "image:42" queries
                    // Images with _id=42. An unknown prefix gives a null Uri, and getPathColumn
                    // then returns null.
                    val contentUri: Uri? = when (type) {
                        "image" -> {
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        }
                        "video" -> {
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        }
                        "audio" -> {
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        else -> null
                    }
                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return getPathColumn(contentUri, selection, selectionArgs)
                }
            } // MediaStore (and general)
            else {
                // file Uris return their path directly; other content Uris are resolved by reading
                // their _data column.
                if ("file".equals(uri.scheme, true)) {
                    return uri.path
                } else if ("content".equals(uri.scheme, true)) {
                    return getPathColumn(uri, null, null)
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Reads the _data column of the first row. Any exception is swallowed, and no row or no column
     * gives null.
     */
    private fun getPathColumn(uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        if (uri == null) return null
        var cursor: Cursor? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        try {
            cursor = Contexts.context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                if (columnIndex != -1) {
                    val data = cursor.getString(columnIndex)
                    cursor.close()
                    return data
                }
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
        return null
    }

    fun backupApk(newVersion: String) {
        // A backup is made only outside the beta environment and only when the new version name
        // contains ".beta".
        if (Constants.isBetaEnv) return
        if (!newVersion.contains(".beta")) return
        // For example, "2.3.1.beta5" gives the backup name rollback_2.3.1.apk in the backup
        // folder.
        val ver = newVersion.split(".beta")[0]
        val rollbackName = "rollback_$ver.apk"
        val dir = getDir(backup) ?: return
        val rollback = File(dir, rollbackName)
        // ApkBackupWork runs only when no backup with that name exists yet.
        if (!rollback.exists()) {
            CommUtil.runOnWorkThread(ApkBackupWork(dir, rollback))
        }
    }

    fun rollbackApk(isLocal: Boolean) {
        // The installed versionName is cut at ".beta" the same way as in backupApk, so that it
        // names the matching backup; a missing versionName gives rollback_.apk.
        val ver = (Contexts.context.packageManager.getPackageInfo(Contexts.context.packageName, 0).versionName ?: "").split(".beta")[0]
        val file = getFile("rollback_$ver.apk", backup)
        // The install intent is used only for a local rollback with an existing file; otherwise,
        // or if starting the intent throws, openUrl is used instead.
        if (isLocal && file != null && file.exists())
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(fileToUri(file), "application/vnd.android.package-archive")
                Contexts.context.startActivity(intent)
            } catch (e: Exception) {
                openUrl("https://downloads.example/app")
            }
        else openUrl("https://downloads.example/app")
    }

    private fun openUrl(url: String) {
        // Nothing is shown without a current activity. The browser opens only when the user
        // confirms, but the activity is finished either way.
        Contexts.currentActivity?.showConfirmDialog("请在打开的页面中下载覆盖安装APP，您也可以滑动到页面底部，选择你想要安装的历史版本") {
            if (it) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                Contexts.context.startActivity(intent)
            }
            Contexts.currentActivity?.finish()
        }
    }

    fun getPathWithPrefix(path: String): String {
        return if (!path.startsWith("file://"))
            "file://$path"
        else path
    }

    fun getPathWithoutPrefix(path: String): String {
        return if (path.startsWith("file://"))
            path.replace("file://", "")
        else path
    }

    fun getFileFromPath(path: String): File {
        // Strips the prefix the same way as getPathWithoutPrefix, then wraps the result in a File.
        val p = if (path.startsWith("file://")) path.replace("file://", "")
        else path
        return File(p)
    }

    // 从assets目录中读取文本文件
    fun getAssetFileString(fileName: String): String? {
        val assetManager = Contexts.context.assets
        val result: String
        var `is`: InputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            `is` = assetManager.open(fileName)
            isr = InputStreamReader(`is`)
            br = BufferedReader(isr)
            val sb = StringBuffer()
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // Every line gets a trailing "\n", so "a\r\nb" reads back as "a\nb\n".
                sb.append(line).append("\n")
            }
            result = sb.toString()
            try {
                br.close()
                isr.close()
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return result
        } catch (e: IOException) {
            // A missing asset or a read error gives null after the streams are closed in finally.
            e.printStackTrace()
        } finally {
            try {
                br?.close()
                isr?.close()
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun findDirByName(rootDir: File, name: String): File? {
        // Searches depth-first and checks the root itself first; the first match in listFiles
        // order wins, and a root that is not a directory gives null.
        if (rootDir.isDirectory) {
            if (rootDir.name == name) {
                return rootDir
            } else {
                val files = rootDir.listFiles()
                if (files != null && files.isNotEmpty()) {
                    for (file in files) {
                        val targetDir = findDirByName(file, name)
                        if (targetDir != null) {
                            return targetDir
                        }
                    }
                }
            }
        }
        return null
    }

    init {
        cacheDir = Contexts.context.cacheDir.path
        filesDir = Contexts.context.filesDir?.path
        extCacheDir = Contexts.context.externalCacheDir?.path
        extFilesDir = Contexts.context.getExternalFilesDir(null)?.path
        // The order matters: rootFilesDir reads the two directory fields assigned above, and
        // nimCacheDir reads rootFilesDir.
        rootFilesDir = extFilesDir ?: filesDir
        // systemAlbumDir is the public DCIM path; getSystemAlbumFile creates its app-named
        // subfolder inside it.
        systemAlbumDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path
        nimCacheDir = if (rootFilesDir.isNullOrEmpty()) null else "$rootFilesDir/nim"
    }
}
