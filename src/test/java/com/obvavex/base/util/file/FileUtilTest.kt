/*
 * Exercises FileUtil's downloads, gallery saving, rollback lookup and cache measuring against a
 * local BackendServer that is started before each test and closed after it. Download tests first
 * log in and upload `data` through Served, then fetch the returned URL, so the saved bytes can be
 * compared with what was sent. Asynchronous results arrive through a Callback or a
 * DownloadListener, and Served.await blocks until the lambda's condition turns true. Robolectric
 * shadows of the ContentResolver, PackageManager and Instrumentation record what FileUtil inserts,
 * which version it sees and which activity it starts.
 */
package com.obvavex.base.util.file

import android.app.ActivityThread
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.obvavex.base.components.DownloadListener
import com.obvavex.base.components.Served
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.util.KeyProvider
import com.obvavex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileUtilTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server with
     * these credentials.
     */
    private val server = BackendServer(KeyProvider.getApiId(), KeyProvider.getApiKey())
    /**
     * 50,000 bytes repeating 0..250, so a dropped or shifted chunk breaks the comparison; only
     * byte 0 of the first 1000 is zero, which lets the partial-download test tell kept zeros from
     * downloaded data.
     */
    private val data = ByteArray(50_000) { (it % 251).toByte() }

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.close()

    /** A file the stand-in server serves: uploaded through the app's own UploadUtil. */
    private fun served(): String {
        // Runs login, then upload, on every call; the returned string is the URL that the download
        // tests fetch.
        Served.login(server)
        return Served.upload(data)
    }

    @Test
    fun syncAndAsyncDownloadsSaveTheServedFile() {
        val url = served()
        assertArrayEquals(data, FileUtil.downloadSynFile(url, FileUtil.download)!!.readBytes())
        // A missing file on the server gives null rather than an exception.
        assertNull(FileUtil.downloadSynFile(server.url() + "/files/missing.mp3", FileUtil.download)) // 404
        // getFile still returns a File for the name, but the failed download must not have left
        // one on disk.
        assertFalse(FileUtil.getFile("missing.mp3", FileUtil.download)!!.exists())
        var path: String? = null
        // The nanoTime name differs on every run, so an earlier run's file can't satisfy the
        // check; the callback receives the saved path.
        FileUtil.downloadFile(url, FileUtil.audio, "b${System.nanoTime()}.mp3", Callback { path = it })
        Served.await { path != null }
        assertArrayEquals(data, File(path!!).readBytes())
    }

    @Test
    fun progressDownloadContinuesAPartialFile() {
        val url = served()
        val file = FileUtil.getFile(url.substringAfterLast('/'), FileUtil.video, true)!!
        // 1000 zeros in place of the real first 1000 bytes, so the final content proves that they
        // were kept and not fetched again.
        file.writeBytes(ByteArray(1000)) // a partial file of zeros
        val events = mutableListOf<String>()
        val listener = object : DownloadListener {
            override fun downloadFailed() { events.add("failed") }
            override fun downloadSuccess() { events.add("success") }
            override fun downloading(readCount: Long, totalCount: Long, progress: Float) {
                // Records only the final progress event, so the list doesn't depend on how many
                // chunks arrive; the counts include the 1000 bytes already on disk and progress is
                // a percentage.
                if (readCount == totalCount) events.add("$readCount/$totalCount $progress")
            }
        }
        FileUtil.downloadFile(url, FileUtil.video, listener)
        Served.await { "success" in events }
        assertEquals(listOf("50000/50000 100.0", "success"), events)
        assertArrayEquals(ByteArray(1000) + data.copyOfRange(1000, data.size), file.readBytes()) // only the rest came

        // A second call on a complete file must still report success and leave it at 50,000 bytes.
        FileUtil.downloadFile(url, FileUtil.video, listener) // complete already: the server answers 416
        Served.await { events.size == 3 }
        FileUtil.downloadFile("ftp://x/y", FileUtil.video, listener)
        // Checked without waiting, so the failure for a non-HTTP URL must be reported before
        // downloadFile returns.
        assertEquals(listOf("success", "failed"), events.drop(2))
        assertEquals(50_000L, file.length())
    }

    @Test
    fun saveSystemAlbumWritesAJpegIntoMediaStore() {
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        val out = ByteArrayOutputStream()
        // With the id counter reset, the test expects the first insert at .../1 and the GIF insert
        // at .../2, which is why the streams are registered under those URIs.
        resolver.setNextDatabaseIdForInserts(0)
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)}/1"), out)
        val results = mutableListOf<Boolean>()
        FileUtil.saveSystemAlbum(bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callback = Callback { results.add(it) })
        Served.await { results.isNotEmpty() }
        // single() also asserts that the bitmap save made exactly one insert.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("image/jpeg", values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("DCIM/剧小二", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // JPEG data begins with the bytes FF D8, so the second byte shows that the bitmap was
        // encoded as JPEG.
        assertEquals(0xD8.toByte(), out.toByteArray()[1])
        FileUtil.saveSystemAlbum(callback = Callback { results.add(it) }) // nothing to save
        assertEquals(listOf(true, false), results)

        val gif = File(RuntimeEnvironment.getApplication().cacheDir, "a.gif").apply { writeBytes(data) }
        val gifOut = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("${MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)}/2"), gifOut)
        FileUtil.saveSystemAlbum(gif.path, callback = Callback { results.add(it) })
        Served.await { results.size == 3 }
        assertTrue(results[2])
        // The GIF's bytes are copied unchanged rather than re-encoded.
        assertArrayEquals(data, gifOut.toByteArray()) // written into the inserted entry
    }

    @Test
    fun rollbackFindsTheBackupOfTheRunningBetaVersion() {
        val app = RuntimeEnvironment.getApplication()
        // Makes the running app report a beta version name, which the backup name must reduce:
        // "1.5.0.beta2" maps to rollback_1.5.0.apk.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.5.0.beta2"
        val backup = FileUtil.getFile("rollback_1.5.0.apk", FileUtil.backup, true)!! // what backupApk("1.5.0.beta2") keeps
        FileUtil.rollbackApk(true)
        // Reads Instrumentation through the base context's mMainThread, so the intent is looked up
        // where Contexts.context starts it.
        val instrumentation = ReflectionHelpers.getField<ActivityThread>(Contexts.context.baseContext, "mMainThread").instrumentation
        val started = ReflectionHelpers.callInstanceMethod<Intent>(shadowOf(instrumentation), "getNextStartedActivity") // Contexts.context's own
        assertEquals(Uri.fromFile(backup), started.data)
    }

    @Test
    fun cacheSizeCountsTheAppDirsAndClearEmptiesThem() {
        // 3 shl 20 = 3,145,728 bytes; mkdirs first, since the cache directory may not exist yet.
        val big = File(FileUtil.cacheDir, "big").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 shl 20)) }
        var size = -1f
        FileUtil.getTotalCacheSize(Callback { size = it })
        Served.await { size >= 0 }
        // A 3 MiB file giving at least 3 shows that the size is reported in megabytes.
        assertTrue(size >= 3f)
        // getTotalCacheSize also stores its result in PublicInfo.lastCheckedCacheSize, and
        // clearAllCache sets that value back to 0.
        assertEquals(size, PublicInfo.lastCheckedCacheSize)
        var cleared = false
        FileUtil.clearAllCache(Callback { cleared = true })
        Served.await { cleared }
        assertFalse(big.exists())
        assertEquals(0f, PublicInfo.lastCheckedCacheSize)
    }
}
