/*
 * Downloads url into file in onBackground and yields its absolute path on success or null on
 * failure, then passes that value to the optional callback unless disposed() ran first.
 */
package com.obvavex.base.util.file

import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import java.io.File

class FileDownloadWork internal constructor(
    private val url: String,
    private val file: File,
    private val callback: Callback<String>?
) : BackgroundWork<String?> {

    /**
     * Set by disposed(); once true, onUiCallback drops the result and the callback is not invoked.
     */
    private var isDisposed = false

    override fun onBackground(): String? {
        val result = FileUtil.download(url, file)
        if (result) {
            return file.absolutePath
        }
        return null
    }

    override fun onUiCallback(data: String?) {
        if (!isDisposed) {
            callback?.onResult(data)
        }
    }

    override fun disposed() {
        isDisposed = true
    }
}
