/*
 * Robolectric tests for Album's picker and MainManager.goSkip, with a WebActivity in front. They
 * check the content-picker intents Album starts and how picked files are filtered and handed back.
 * They also check how goSkip either shares a picked video through the Douyin SDK's intent or opens
 * a kwai: mini-app link.
 */
package com.obvavex.album

import android.app.Activity
import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.webkit.MimeTypeMap
import android.widget.TextView
import com.garrevex.video.douyinapi.DouYinEntryActivity
import com.obvavex.main.WebActivity
import com.obvavex.main.model.entity.EarnItemEntity
import com.obvavex.main.module.MainManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Album's picker (EasyPhotos stand-in) and MainManager.goSkip, driven from the web home as the current activity. */
@RunWith(RobolectricTestRunner::class)
class AlbumTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var web: WebActivity

    @Before
    fun setUp() {
        val intent = Intent(app, WebActivity::class.java).putExtra("url", "http://127.0.0.1/home")
        // Each test starts from a freshly built WebActivity, whose shadow records the activities
        // Album and MainManager start from it.
        web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    /**
     * Creates a cache file of zero bytes; only the size varies between tests, since the photo
     * filter drops files that are too small.
     */
    private fun file(name: String, size: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size)) }

    /** Answers the picker's request as the system picker would; RESULT_CANCELED without files. */
    private fun pick(request: IntentForResult, vararg files: File) {
        // Folds the files into one ClipData, where the first item creates it and later items are
        // added. No files at all gives null data.
        val data = files.map { ClipData.Item(Uri.fromFile(it)) }.fold(null as ClipData?) { clip, item ->
            clip?.apply { addItem(item) } ?: ClipData("picked", arrayOf("*/*"), item)
        }?.let { Intent().apply { clipData = it } }
        shadowOf(web).receiveResult(request.intent, if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, data)
    }

    /** The picked files are read off the main thread and answered on it. */
    private fun <T> await(get: () -> T?): T? {
        // Polls for up to 5 s, idling the main looper between tries so callbacks posted from the
        // background read get delivered; returns null on timeout.
        val end = System.currentTimeMillis() + 5000
        var value = get()
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            value = get()
        }
        return value
    }

    @Test
    fun choosePhotoDropsGifsAndSmallFiles() {
        // Maps gif to image/gif in the shadow MimeTypeMap so the picked b.gif resolves to that
        // type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("gif", "image/gif")
        val answers = mutableListOf<List<AlbumFile>?>()
        Album.choosePhoto(maxNum = 2, allowGif = false) { answers.add(it) }

        val request = shadowOf(web).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        assertEquals(true, request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val photo = file("a.jpg", 20_000)
        // Of three picks only a.jpg survives: allowGif = false drops b.gif, and c.jpg at 100 bytes
        // is under the minimum size.
        pick(request, photo, file("b.gif", 20_000), file("c.jpg", 100))
        assertEquals(listOf(AlbumFile(photo.path)), await { answers.firstOrNull() })
    }

    @Test
    fun chooseVideoHandsBackOneVideoOrNullWhenCancelled() {
        val answers = mutableListOf<List<AlbumFile>?>()
        Album.chooseVideo { answers.add(it) }
        var request = shadowOf(web).nextStartedActivityForResult
        assertEquals("video/*", request.intent.type)
        assertFalse(request.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE))
        pick(request)
        // Cancelling answers null straight away, without the background read, so no await is
        // needed.
        assertEquals(listOf<List<AlbumFile>?>(null), answers)

        answers.clear()
        Album.chooseVideo { answers.add(it) }
        request = shadowOf(web).nextStartedActivityForResult
        // A 100-byte video is accepted, so the small-file rule applies to photos only.
        val video = file("v.mp4", 100)
        pick(request, video)
        assertEquals(listOf(AlbumFile(video.path)), await { answers.firstOrNull() })
    }

    /**
     * The assertions read the first value as the mini-app title, the second as the kwai path, the
     * third as the share path and the last as the app id. spreadMode picks the target.
     */
    private val item = EarnItemEntity("短剧", "pages/ks?id=1", "pages/dy?id=1", "SHORT_THEATER_PROMOTION_TIKTOK", "tt42")

    @Test
    fun goSkipSharesThePickedVideoToDouyin() {
        val douyin = ComponentName("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.splash.SplashActivity")
        // Registering a launcher activity for the share target's package lets goSkip find the app
        // installed.
        shadowOf(app.packageManager).addActivityIfNotPresent(douyin)
        shadowOf(app.packageManager).addIntentFilterForActivity(douyin,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        MainManager.goSkip(item)
        pick(shadowOf(web).nextStartedActivityForResult)
        // Drops the picker request so that the only activity left to check is the share intent.
        shadowOf(web).clearNextStartedActivities()
        assertNull(shadowOf(web).nextStartedActivity) // a cancelled pick shares nothing

        MainManager.goSkip(item)
        val video = file("v.mp4", 100)
        pick(shadowOf(web).nextStartedActivityForResult, video)
        shadowOf(web).clearNextStartedActivities()

        val share = await { shadowOf(web).nextStartedActivity }!!
        assertEquals(douyin, share.component)
        assertEquals("share", share.getStringExtra("request_type"))
        // The share intent carries the picked path, title, app id and share path with
        // sourceFrom=APP_ANDROID appended. It also names DouYinEntryActivity as the return entry.
        assertEquals(arrayListOf(video.path), share.getStringArrayListExtra("video_paths"))
        assertEquals("短剧", share.getStringExtra("micro_app_title"))
        assertEquals("tt42", share.getStringExtra("micro_app_id"))
        assertEquals("pages/dy?id=1&sourceFrom=APP_ANDROID", share.getStringExtra("micro_app_url"))
        assertEquals(DouYinEntryActivity::class.java.name, share.getStringExtra("caller_local_entry"))
    }

    @Test
    fun goSkipOpensTheKuaishouMiniAppOrToasts() {
        val kuaishou = item.copy(spreadMode = "SHORT_THEATER_PROMOTION_KUAISHOU")
        // checkActivities(true) makes starting an unresolvable intent fail, so without a kwai
        // handler goSkip shows the install toast.
        shadowOf(app).checkActivities(true)
        MainManager.goSkip(kuaishou)
        assertEquals("检查是否安装了快手app", (ShadowToast.getLatestToast().view as TextView).text.toString())

        val ks = ComponentName("com.smile.gifmaker", "com.smile.gifmaker.MiniAppActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(ks)
        shadowOf(app.packageManager).addIntentFilterForActivity(ks, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("kwai")
        })
        MainManager.goSkip(kuaishou)
        // The path gets sourceFrom=APP_ANDROID appended and is then URL-encoded whole into the
        // path parameter, e.g. ? becomes %3F and & becomes %26.
        assertEquals("kwai://miniapp?&appId=tt42&path=pages%2Fks%3Fid%3D1%26sourceFrom%3DAPP_ANDROID",
            shadowOf(web).nextStartedActivity.dataString)
    }
}
