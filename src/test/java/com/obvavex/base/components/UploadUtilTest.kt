/*
 * Checks UploadUtil against a local BackendServer stub. Each test starts the server, points the
 * app's hosts at it and logs in a fresh user. It then uploads photos, audio or video and compares
 * the bytes the server stored behind each returned URL. Uploads finish asynchronously, so every
 * check first waits in Served.await, which pumps the main looper until a callback has produced its
 * value. Served also bundles the login and audio-upload steps so other tests can reuse them.
 */
package com.obvavex.base.components

import android.graphics.Bitmap
import android.os.Looper
import com.obvavex.account.model.AccountApi
import com.obvavex.base.library.Callback
import com.obvavex.base.model.Constants
import com.obvavex.base.model.LocalInfo
import com.obvavex.base.model.ResultObserver
import com.obvavex.base.model.UserConfig
import com.obvavex.base.model.entity.SimpleResult
import com.obvavex.base.model.entity.UserInfoEntity
import com.obvavex.base.util.KeyProvider
import com.obvavex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test steps shared by UploadUtilTest and FileUtilTest. */
internal object Served {
    /** Idles the main looper until [done]. */
    fun await(done: () -> Boolean) {
        // Sets a 10 s deadline. Each round runs pending main-looper tasks and sleeps 10 ms so
        // network threads can progress; check throws "timed out" once the deadline passes.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Points the app at [server] and logs a new user in through the app's WeChat login. */
    fun login(server: BackendServer) {
        LocalInfo.clearInfo() // LocalInfo outlives the test's server
        // All three hosts point at one server, so account, user and config calls all reach the
        // stub.
        Constants.apiHost = server.url()
        Constants.userHost = server.url()
        Constants.configHost = server.url()
        // A nanoTime-based code is different on every call, giving a new user each time.
        AccountApi.loginByCode("wx${System.nanoTime()}", object : ResultObserver<SimpleResult<UserInfoEntity>>() {
            // Stores the returned user id and token; the !! makes a missing body throw inside the
            // callback.
            override fun onResponse(result: SimpleResult<UserInfoEntity>) =
                LocalInfo.setCurrentAccount(result.body!!.userId, result.body!!.userToken)
        })
        await { UserConfig.isLogin() }
    }

    /** Uploads [bytes] as audio through UploadUtil and returns the served URL. */
    fun upload(bytes: ByteArray): String {
        // Writes the given bytes to a uniquely named file in the cache dir.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "a${System.nanoTime()}.mp3").apply { writeBytes(bytes) }
        var url: String? = null
        // A null result leaves url null, so the following await runs until its timeout.
        UploadUtil.uploadAudio(file.path, Callback { url = it })
        await { url != null }
        return url!!
    }
}

@RunWith(RobolectricTestRunner::class)
class UploadUtilTest {
    /**
     * The stub is built with the same id and key the app gets from KeyProvider.
     */
    private val server = BackendServer(KeyProvider.getApiId(), KeyProvider.getApiKey())
    /**
     * A getter, so each use reads the cache dir of the application current for the running test.
     */
    private val dir get() = RuntimeEnvironment.getApplication().cacheDir

    @Before
    fun setUp() {
        server.start()
        // Every test runs as a newly logged-in user.
        Served.login(server)
    }

    @After
    fun tearDown() = server.close()

    /**
     * Storage key is the URL after the server's "/files/" prefix, e.g. ".../files/1/abc" gives
     * "1/abc".
     */
    private fun keyOf(url: String) = url.removePrefix(server.url() + "/files/")

    private fun png(name: String) = File(dir, name).apply {
        // A real 40x30 PNG, so the photo upload has an image it can decode.
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun photoGoesUpAsJpegUnderTheTokenKeyAndComesBackAsItsUrl() {
        var url: String? = null
        UploadUtil.uploadPhoto("file://" + png("p.png").path, Callback { url = it })
        Served.await { url != null }
        assertTrue(url!!.startsWith(server.url() + "/files/1/"))
        val stored = server.file(keyOf(url!!))
        assertEquals(0xFF.toByte(), stored[0]) // JPEG bytes made by QiNiuManager, not the PNG
        assertEquals(0xD8.toByte(), stored[1])
        // uploadAudio sends the file as it is
        val audio = byteArrayOf(1, 2, 3, 4, 5)
        // Audio must round-trip byte for byte.
        assertArrayEquals(audio, server.file(keyOf(Served.upload(audio))))
    }

    @Test
    fun severalPhotosGiveAMapAndAVideoReportsProgress() {
        // The content is not a valid image; the later exact byte comparison shows the GIF is
        // uploaded unchanged.
        val gif = File(dir, "g.gif").apply { writeBytes("GIF89a-not-decoded".toByteArray()) }
        val jpg = png("q.png").path
        var urls: Map<String, String>? = null
        UploadUtil.uploadPhotos(listOf(jpg, gif.path), Callback { urls = it })
        Served.await { urls != null }
        // The result map is keyed by the local paths that were passed in.
        assertEquals(setOf(jpg, gif.path), urls!!.keys)
        assertTrue(urls!![gif.path]!!.startsWith(server.url() + "/files/5/"))
        assertArrayEquals(gif.readBytes(), server.file(keyOf(urls!![gif.path]!!)))

        // 64 KiB of varying bytes, large enough for progress callbacks to arrive before
        // completion.
        val video = File(dir, "v.mp4").apply { writeBytes(ByteArray(64 * 1024) { it.toByte() }) }
        val calls = mutableListOf<Pair<Double, String>?>()
        UploadUtil.uploadVideoWithProgress(video.path, Callback { calls.add(it) })
        // A non-empty URL in the pair marks the final callback.
        Served.await { calls.lastOrNull()?.second?.isNotEmpty() == true }
        // At least one callback must come before the final one, and every earlier callback carries
        // an empty URL.
        assertTrue(calls.size > 1 && calls.dropLast(1).all { it!!.second == "" })
        assertEquals(1.0, calls.last()!!.first, 0.0)
        assertArrayEquals(video.readBytes(), server.file(keyOf(calls.last()!!.second)))
    }

    @Test
    fun canceledUploadAndRefusedTokenCallBackNull() {
        val results = mutableListOf<Any?>()
        val video = File(dir, "v.mp4").apply { writeBytes(ByteArray(64 * 1024)) }
        UploadUtil.uploadVideoWithProgress(video.path, Callback { results.add(it) })
        UploadUtil.canceled = true // before the token arrives
        // The canceled upload still answers, with null.
        Served.await { results.isNotEmpty() }

        LocalInfo.clearInfo() // the server refuses tokens to a logged-out user
        UploadUtil.uploadAudio(video.path, Callback { results.add(it) })
        Served.await { results.size >= 2 }
        // Both the canceled video and the refused audio upload are expected to deliver null.
        assertEquals(listOf(null, null), results)
    }
}
