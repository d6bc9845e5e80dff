/*
 * Deletes the backup directory and then copies this app's installed APK (its sourceDir, looked up
 * through the package manager) to the destination file, all in onBackground, with no result for
 * the UI.
 */
package com.obvavex.base.util.file

import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Contexts
import java.io.File

class ApkBackupWork internal constructor(private val backupDir: File, private val dstFile: File) : BackgroundWork<Unit> {
    override fun onBackground() {
        copyApk()
    }

    override fun onUiCallback(data: Unit) {

    }

    private fun copyApk() {
        try {
            // 删除原来个旧版本
            backupDir.deleteRecursively()

            val apkPath = Contexts.context.packageManager
                .getApplicationInfo(Contexts.context.packageName, 0).sourceDir
            val file = File(apkPath)
            // Kotlin's copyTo does not overwrite by default, so an existing dstFile throws; any
            // exception here is swallowed and nothing is reported.
            file.copyTo(dstFile)
        } catch (e: Exception) {
            // nothing to do
        }
    }
}
