/*
 * Runs the app's update flow as a singleton: it asks the server for the latest version, decides
 * whether to show an update dialog, and drives a system DownloadManager download of the new APK
 * through to launching the installer. A server result is saved with saveToLocal and the cached
 * localVersion reference is cleared, so the next read reloads it from AppVersion.getLastVersion().
 * A download stores its id on the version and registers one completion receiver. On completion the
 * receiver checks for success, and a failed download falls back to opening the URL in another app.
 * Every check method first reads isShowingDialog as a guard.
 */
package com.obvavex.base.components

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import com.obvavex.base.dialog.AppUpdateDialog
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.ResultObserver
import com.obvavex.base.model.ServerApi
import com.obvavex.base.model.entity.AppVersion
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.file.FileUtil
import java.io.File
import java.lang.ref.SoftReference

/**
 * 功能说明：APP版本管理器
 */

object AppVersionManager {

    /**
     * 是否正在显示更新对话框
     */
    var isShowingDialog: Boolean = false

    /**
     * 本地记录的版本信息
     */
    var localVersion: SoftReference<AppVersion?>? = null
        get() {
            // The soft reference may have been cleared explicitly after a save or by the garbage
            // collector, and either way the stored version is reloaded. If getLastVersion()
            // returns null, the old empty reference is kept and returned, so callers must still
            // null-check get().
            if (field?.get() == null) {
                AppVersion.getLastVersion()?.let {
                    field = SoftReference(it)
                }
            }
            return field
        }

    /**
     * 强制更新检测
     */
    fun checkForceUpdate(reload: Boolean, callback: Callback<Void>? = null) {
        // While a dialog is up, the callback still fires with null so a waiting caller can
        // continue; the ?: Unit keeps the return type when callback is null.
        if (isShowingDialog) return callback?.onResult(null) ?: Unit
        checkFromServer {
            // Always asks the server, unlike the optional check, so a forced update is judged on
            // fresh data; a failed request yields null and the callback fires with null.
            if (it?.needUpdate() == true) {
                showUpdateDialog(false, it, callback)
            } else {
                callback?.onResult(null)
            }
        }
    }

    /**
     * 可选更新检测
     */
    fun checkOptionalUpdate() {
        if (isShowingDialog) return
        // Uses only the locally stored version with no network request, so nothing shows until a
        // server check has saved a version.
        val version = localVersion?.get()
        if (version?.needOptionalUpdate() == true) {
            showUpdateDialog(false, version)
        }
    }

    /**
     * 手动更新检测
     */
    fun checkManualUpdate() {
        if (isShowingDialog) return
        val version = localVersion?.get()
        // A stored version that already needs updating avoids a network round trip; the server is
        // asked only otherwise.
        if (version?.needUpdate() == true) {
            showUpdateDialog(true, version)
        } else {
            checkFromServer {
                if (it?.needUpdate() == true) {
                    showUpdateDialog(true, it)
                }
            }
        }
    }

    /**
     * 从服务器获取APP版本
     */
    fun checkFromServer(callback: Callback<AppVersion?>? = null) {
        ServerApi.checkAppVersion(object : ResultObserver<SimpleResult<AppVersion>>() {
            override fun onResponse(result: SimpleResult<AppVersion>) {
                CommUtil.stopLoading()
                // Order matters: the body is saved first and the cached reference cleared after,
                // so the next localVersion read reloads what was just saved rather than a stale
                // copy.
                result.body?.saveToLocal()
                localVersion?.clear()
                callback?.onResult(result.body)
            }

            // Failure reports null, which every caller here treats the same as no update being
            // needed.
            override fun onFail(code: String, e: Throwable) {
                CommUtil.stopLoading()
                callback?.onResult(null)
            }
        })
    }

    /**
     * 显示更新对话框
     */
    private fun showUpdateDialog(
        isManual: Boolean,
        version: AppVersion,
        callback: Callback<Void>? = null
    ) {
        // Re-checks the flag because the server call is asynchronous and a dialog may have opened
        // meanwhile. With no running activity the callback fires with null, so forced-update
        // callers still continue.
        if (!isShowingDialog && Contexts.currentActivity?.isRunning == true) {
            AppUpdateDialog(Contexts.currentActivity!!, version, callback).show(isManual)
        } else {
            callback?.onResult(null)
        }
    }

    /**
     * 是否正在下载中
     */
    fun isDownloading(): Boolean {
        // 查询下载管理器
        val downloadManager: DownloadManager = Contexts.context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return false
        val version = localVersion?.get() ?: return false
        // A negative id means no download has been enqueued; downloadApk only stores ids of zero
        // or greater.
        if (version.downloadId < 0) return false
        downloadManager.query(DownloadManager.Query().setFilterById(version.downloadId))?.use { cursor ->
            if (cursor.moveToFirst()) {
                val index = if (cursor.getColumnIndex(DownloadManager.COLUMN_STATUS) < 0) 0 else cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = cursor.getInt(index)
                // Pending, running and paused states count as downloading, and only finished
                // states, successful or failed, return false. For example, a download in
                // STATUS_PAUSED returns true.
                return when (status) {
                    DownloadManager.STATUS_SUCCESSFUL,
                    DownloadManager.STATUS_FAILED -> false
                    else -> true
                }
            }
            // No row for the id, such as when the entry was removed from the download manager,
            // means not downloading.
            return false
        }
        return false
    }

    /**
     * 是否下载成功，成功则安装
     */
    fun isDownloadSuccess(): Boolean {
        // 查询下载管理器
        val downloadManager: DownloadManager = Contexts.context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager ?: return false
        val version = localVersion?.get() ?: return false
        if (version.downloadId <= 0) return false
        try {
            var downloadSuccess = false
            var totalBytes = 0
            var downloadedBytes = 0
            downloadManager.query(DownloadManager.Query().setFilterById(version.downloadId))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    downloadSuccess = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                    totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    downloadedBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                }
            }
            val bytesRemaining = totalBytes - downloadedBytes
            // Success needs both the SUCCESSFUL status and 0 to 99 bytes remaining. For example,
            // total 5000000 and downloaded 5000000 gives 0 and passes, while an unknown total of
            // -1 gives a negative remainder and fails.
            if (downloadSuccess && bytesRemaining in 0..99) {
                FileUtil.backupApk(version.versionName)
                // The APK is backed up first, then the install is posted to the UI thread after
                // one second, and the method returns true without waiting.
                CommUtil.runOnUIThread(1000) {
                    installApk(downloadManager.getUriForDownloadedFile(version.downloadId))
                }
                return true
            }
        } catch (e: Exception) {
            // Any query error drops the stored version info and the completion receiver, so the
            // next check starts from scratch.
            destroyVersion()
        }
        return false
    }

    /**
     * 下载APK
     */
    fun downloadApk(version: AppVersion) {
        try {
            // An already completed download of the stored version is installed instead of being
            // fetched again.
            if (isDownloadSuccess()) return
            val fileName = "${version.versionName}.apk"
            // 删除同名文件
            val file: File = FileUtil.getFile(fileName, "download") ?: return
            // A leftover file with the same name is removed, since the download targets this exact
            // file.
            if (file.exists()) file.delete()
            // 创建下载对象
            val request = DownloadManager.Request(Uri.parse(version.downloadUrl))
            request.setTitle("剧小二v${version.versionName}")
            request.setDescription("正在下载...")
            request.setDestinationUri(FileUtil.fileToUri(file))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // 执行下载
            val downloadId: Long = (Contexts.context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager)?.enqueue(request) ?: -1
            // A failed enqueue or a missing service yields -1, and then nothing is recorded or
            // registered.
            if (downloadId >= 0) {
                // 记录DownloadId
                version.downloadId = downloadId
                version.saveToLocal()
                // Clearing the cache after saving makes the next localVersion read return the
                // version carrying this download id, which isDownloading and isDownloadSuccess
                // query.
                localVersion?.clear()
                // 注册下载广播器（先注销上一次的，好用本次版本的下载地址）
                destroyVersion(false)
                // destroyVersion(false) has just set the field to null, so a new receiver that
                // captures this version's URL is always created here.
                if (downloadReceiver == null) {
                    downloadReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent?) {
                            // ACTION_DOWNLOAD_COMPLETE is broadcast for any finished download, so
                            // the receiver confirms through isDownloadSuccess, which also starts
                            // installation on success; otherwise it resets state and opens the URL
                            // elsewhere.
                            if (intent?.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE && !isDownloadSuccess()) {
                                destroyVersion()
                                downloadOther(version.downloadUrl)
                            }
                        }
                    }
                }
                Contexts.context.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                // 显示下载提示
                Contexts.currentActivity?.showToast("正在下载APP，请在系统通知栏查看进度...")
            }
        } catch (e: Exception) {
            // Any exception while setting up the download falls back to opening the URL outside
            // the app.
            destroyVersion()
            downloadOther(version.downloadUrl)
        }
    }

    /**
     * 其他方式下载
     */
    fun downloadOther(url: String) {
        try {
            // Only URLs containing http are opened; others are ignored, as is any exception such
            // as no app handling the view.
            if (url.contains("http")) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(url)
                Contexts.currentActivity?.startActivity(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 安装APK包
     * @param apkUri 文件Uri路径
     */
    private fun installApk(apkUri: Uri?) {
        try {
            if (apkUri != null) {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                // NEW_TASK is needed because the intent is started from Contexts.context, which
                // need not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N the installer needs a read grant to open the content URI
                    // returned by the download manager.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                Contexts.context.startActivity(intent)
            }
        } catch (e: Exception) {
        } finally {
            // The receiver is unregistered whether or not the installer started, while the version
            // info is kept.
            destroyVersion(false)
        }
    }

    /**
     * 删除APK版本信息
     */
    fun destroyVersion(toClear: Boolean = true) {
        if (toClear) {
            // With toClear, the stored version is reset through clear() and
            // setVersionEnable(true); false only drops the receiver.
            localVersion?.get()?.apply {
                this.clear()
                this.setVersionEnable(true)
            }
        }
        if (downloadReceiver != null) {
            Contexts.context.unregisterReceiver(downloadReceiver)
            // Nulling the field after unregistering keeps a later call from unregistering the same
            // receiver again, which would throw.
            downloadReceiver = null
        }
    }

    /**
     * Holds at most one completion receiver; downloadApk registers it on Contexts.context and
     * destroyVersion releases it.
     */
    private var downloadReceiver: BroadcastReceiver? = null

}
