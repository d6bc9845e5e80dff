/*
 * Tests the util package's helpers: JSON extension functions, CommUtil throttling, parsing,
 * threading and timers, StringUtil, DateUtil, ColorUtil, RomUtil device checks, RichTextTool with
 * a network picture, and DrawableProvider lookups. RomUtil caches the brand in a private brandName
 * field, so forgetBrand clears it after each test and whenever a test changes the shadow brand.
 * The threading tests drive the paused main looper by hand: idleFor advances its clock for delayed
 * posts, and idle plus a short sleep picks up work posted from other threads.
 */
package com.obvavex.base.util

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.components.DrawableProvider
import com.obvavex.base.components.Served
import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.BaseUser
import com.obvavex.base.model.entity.UserInfoEntity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    /**
     * A plain class for JSON round trips: a nullable name and a count that defaults to 0.
     */
    class Holder(var name: String? = null, var count: Int = 0)
    /**
     * A minimal BaseActivity that Robolectric can build and show, giving RichTextTool a real
     * window.
     */
    class Page : BaseActivity()

    private val mainLooper get() = shadowOf(Looper.getMainLooper())

    /**
     * Resets the cached brand by reflection so the next test reads its own shadow brand.
     */
    @After
    fun forgetBrand() = RomUtil::class.java.getDeclaredField("brandName").run { isAccessible = true; set(null, null) }

    @Test
    fun jsonConversions() {
        // StringTypeAdapter: a null string is read and written as ""
        assertEquals("", "{\"name\":null,\"count\":2}".toEntity<Holder>()!!.name)
        assertEquals("{\"name\":\"\",\"count\":1}", Holder(null, 1).toJson())
        // A null receiver serialises to "".
        assertEquals("", null.toJson())
        // A blank string parses to null instead of throwing.
        assertNull(" ".toEntity<Holder>())

        assertEquals(listOf(1, 2), "[{\"count\":1},{\"count\":2}]".toEntityList<Holder>()!!.map { it.count })
        // notEmpty is true because the body holds one item.
        val page = "{\"code\":\"200\",\"body\":[{\"count\":3}]}".toPageResult<Holder>()!!
        assertTrue(page.notEmpty)
        assertEquals(3, page.body!![0].count)
        assertEquals(4, "{\"code\":\"200\",\"body\":{\"count\":4}}".toSimpleResult<Holder>()!!.body!!.count)
        // Numbers in a parsed map come back as Double: 1 becomes 1.0.
        assertEquals(1.0, "{\"a\":1}".toMap()!!["a"])
        assertEquals(listOf("x"), "{\"a\":[\"x\"]}".toMapAny()!!["a"])
        // Converts into another type through JSON, keeping the matching fields: userId 5 survives.
        assertEquals(5L, UserInfoEntity().apply { userId = 5 }.copyEntity<BaseUser>()!!.userId)

        // a WebView's evaluateJavascript result holds the object as an escaped string
        assertEquals(1, "\"{\\\"a\\\":1}\"".toJSONObject()!!.getInt("a"))
        // Text that holds no object gives null.
        assertNull("no object".toJSONObject())
        assertEquals("v", JSONObject().set("k", "v").getString("k"))
        // Reads the type argument of the Callback implementation, here Holder.
        assertEquals(Holder::class.java, object : Callback<Holder> { override fun onResult(data: Holder) {} }.getInnerType())
    }

    @Test
    fun commUtilThrottlesClicksAndParses() {
        val key = "utils_${System.nanoTime()}"
        // The first click on a key is allowed; an immediate second click is refused and shows a
        // toast.
        assertTrue(CommUtil.isClickable(key))
        assertFalse(CommUtil.isClickable(key))
        assertEquals("操作频繁，请等一会～～", ShadowToast.getTextOfLatestToast())

        assertTrue(CommUtil.notEmpty(arrayOf(1)))
        assertFalse(CommUtil.notEmpty(emptyList<Int>()))
        // The cast selects the Map overload, and null counts as empty.
        assertFalse(CommUtil.notEmpty(null as Map<*, *>?))
        assertTrue(CommUtil.notEmpty(SparseArray<Int>().apply { put(3, 4) }))
        // An empty JSONArray counts as empty; a JSONObject with a key does not.
        assertFalse(CommUtil.notEmpty(JSONArray()))
        assertTrue(CommUtil.notEmpty(JSONObject("{\"a\":1}")))
        assertEquals(listOf(4), CommUtil.sparseToList(SparseArray<Int>().apply { put(3, 4) }))

        assertEquals(12, CommUtil.parseInt("12"))
        // Unparsable text gives -1, and a Double is truncated: 3.9 becomes 3.
        assertEquals(-1, CommUtil.parseInt("x"))
        assertEquals(3, CommUtil.parseInt(3.9))
        // A null input returns the given default, 5.
        assertEquals(5L, CommUtil.parseLong(null, 5))
        assertEquals(7L, CommUtil.parseLong("7"))
        assertEquals(1.5f, CommUtil.parseFloat("1.5"))
        assertEquals(2f, CommUtil.parseFloat("x", 2f))
        // The amount is divided by 100: 150.0 becomes "1.5".
        assertEquals("1.5", CommUtil.getYuan(150.0))
        // Only the set of elements is checked, because the order is random.
        assertEquals(listOf(1, 2, 3), CommUtil.randomArray(arrayOf(3, 1, 2)).sorted())
    }

    @Test
    fun commUtilRunsOnTheUiAndAWorkThreadAndCountsDown() {
        val log = mutableListOf<String>()
        CommUtil.runOnUIThread(100, Runnable { log += "late" })
        CommUtil.runOnUIThread(Runnable { log += "now" })
        // The 50 ms runnable is removed before it is due, so "removed" never appears in the log.
        CommUtil.removeRunnable(Runnable { log += "removed" }.also { CommUtil.runOnUIThread(50, it) })
        // 150 ms covers the 100 ms delay; the immediate post runs first.
        mainLooper.idleFor(Duration.ofMillis(150))
        assertEquals(listOf("now", "late"), log)

        var worker: Thread? = null
        var result: String? = null
        // onBackground runs off the main thread, and its result reaches onUiCallback on the main
        // looper, giving "done" + "true".
        CommUtil.runOnWorkThread(object : BackgroundWork<String> {
            override fun onBackground() = "done".also { worker = Thread.currentThread() }
            override fun onUiCallback(data: String) { result = data + (Looper.myLooper() == Looper.getMainLooper()) }
        })
        val end = System.currentTimeMillis() + 5000
        // The worker posts back to the main looper, which only runs its tasks when idled, so the
        // loop alternates idle and sleep until the result arrives or 5 s pass.
        while (result == null && System.currentTimeMillis() < end) {
            mainLooper.idle()
            Thread.sleep(10)
        }
        assertEquals("donetrue", result)
        assertNotEquals(Looper.getMainLooper().thread, worker)

        val ticks = mutableListOf<Int?>()
        CommUtil.runTimer(100, 3, Callback { ticks += it })
        mainLooper.idleFor(Duration.ofMillis(400))
        // Within 400 ms, ticks of 100 ms with a count of 3 deliver 0, 1, 2 and 3.
        assertEquals(listOf(0, 1, 2, 3), ticks)
    }

    @Test
    fun stringUtil() {
        assertTrue(StringUtil.isHttp("HTTPS://a.example"))
        assertFalse(StringUtil.isHttp("ftp://a.example"))
        val file = File.createTempFile("pic", ".gif")
        assertTrue(StringUtil.isFile("file://${file.path}"))
        assertFalse(StringUtil.isFile("relative/${file.name}"))
        assertTrue(StringUtil.isGif("http://a.example/b.GIF?x=1"))
        assertEquals("image/png", StringUtil.getImageType("a.PNG"))
        assertEquals("image/jpeg", StringUtil.getImageType("noSuffix"))
        // An http URL without a query gains the thumbnail parameters; a URL that already has a
        // query and a local path are both returned unchanged.
        assertEquals("http://a.example/b.jpg?imageView2/2/w/100/q/75", StringUtil.getThumbnailUrl("http://a.example/b.jpg", 100))
        assertEquals("http://a.example/b.jpg?x", StringUtil.getThumbnailUrl("http://a.example/b.jpg?x", 100))
        assertEquals(file.path, StringUtil.getThumbnailUrl(file.path, 100))
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.md5("abc"))
        assertEquals("a,b", StringUtil.combine(listOf("a", "b"), ","))
        assertTrue(StringUtil.isTrimBlank(" "))
        // isTrimBlank trims before checking, while isBlank does not, so a single space differs.
        assertFalse(StringUtil.isBlank(" "))
    }

    @Test
    fun dateUtil() {
        // Parsed in the local time zone, so the day start below comes from the same zone.
        val millis = DateUtil.str2Milliseconds("2023-08-31 13:45:10")
        assertEquals("2023-08-31", DateUtil.long2StrDay(millis))
        assertEquals(DateUtil.str2Milliseconds("2023-08-31 00:00:00"), DateUtil.dayBeginMillis(Date(millis)))
        assertEquals("13:45", DateUtil.date2Str(Date(millis), "HH:mm"))
        assertEquals(DateUtil.long2StrDay(System.currentTimeMillis()), DateUtil.getCurrentDate())
    }

    @Test
    fun colorUtil() {
        // Hex without "#" is accepted; "null" and malformed text both fall back to black.
        assertEquals(Color.RED, ColorUtil.parse("ff0000"))
        assertEquals(Color.BLACK, ColorUtil.parse("null"))
        assertEquals(Color.BLACK, ColorUtil.parse("#zz"))
        // An alpha of 0.5 becomes 128: 0.5 × 255 = 127.5, rounded up.
        assertEquals(Color.argb(128, 255, 0, 0), ColorUtil.colorWithAlpha(Color.RED, 0.5f))
        // A malformed colour falls back to a translucent black even when alpha 1 is passed.
        assertEquals(Color.argb(77, 0, 0, 0), ColorUtil.colorWithAlpha("bad", 1f))

        // An angle of 90 gives BOTTOM_TOP, and the corner radius of 2 is given in dp and converted
        // with dip2px.
        val gradient = ColorUtil.getGradientDrawable(2f, colors = intArrayOf(Color.RED, Color.BLUE), gradientAngle = 90)
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, gradient.orientation)
        assertArrayEquals(intArrayOf(Color.RED, Color.BLUE), gradient.colors)
        assertEquals(Contexts.dip2px(2f).toFloat(), gradient.cornerRadius)

        val view = View(Contexts.context)
        // Turning greyscale on puts the view on a hardware layer; turning it off returns it to
        // none.
        ColorUtil.greyScale(view, true)
        assertEquals(View.LAYER_TYPE_HARDWARE, view.layerType)
        ColorUtil.greyScale(view, false)
        assertEquals(View.LAYER_TYPE_NONE, view.layerType)
    }

    @Test
    fun romUtilBrandAndSpace() {
        // Sets the shadow brand and then clears the cache, so the next check reads the new brand.
        fun brand(name: String) = ShadowBuild.setBrand(name).also { forgetBrand() }
        brand("Xiaomi")
        assertTrue(RomUtil.isXiaomi())
        assertFalse(RomUtil.isHuawei())
        brand("realme")
        // A second brand name is grouped under isOppo, and the next one under isHuawei.
        assertTrue(RomUtil.isOppo())
        brand("HONOR")
        assertTrue(RomUtil.isHuawei())
        brand(" ")
        // A blank brand matches no family.
        assertFalse(RomUtil.isXiaomi())
        fun pushEnabled(model: String) = ShadowBuild.setModel(model).let {
            // Resets the cached push flag to 0, so isPushEnable works it out again from the new
            // model.
            RomUtil::class.java.getDeclaredField("pushCompatFlag").run { isAccessible = true; set(null, 0) }
            RomUtil.isPushEnable()
        }
        brand("vivo")
        // For the same brand, the older model is refused and the newer one allowed.
        assertFalse(pushEnabled("vivo X9"))
        assertTrue(pushEnabled("vivo X100"))

        assertTrue(RomUtil.isMemoryAvailable(1))
        assertFalse(RomUtil.isMemoryAvailable(1_000_000))
        assertTrue(RomUtil.isSpaceAvailable())
        // The free space is formatted as digits, a dot, two decimals and "M".
        assertTrue(RomUtil.getAvailableSpace().matches(Regex("\\d+\\.\\d\\dM")))
    }

    @Test
    fun richTextAndViewParents() {
        // A built and resumed Page; setting null rich text clears the old text.
        val page = Robolectric.buildActivity(Page::class.java).setup().get()
        val view = TextView(page).apply { text = "old" }
        RichTextTool.setRichText(view, null)
        assertEquals("", view.text.toString())

        // a network picture widens its span once it arrives
        val png = Buffer().also { Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it.outputStream()) }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody(png).setHeadersDelay(500, TimeUnit.MILLISECONDS)) // comes after the layout
            page.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // The picture URL sits in brackets between plain text.
            RichTextTool.setRichText(view, "a[${server.url("/p.png")}]b")
            Served.await { mainLooper.idleFor(Duration.ofMillis(20)); view.width >= 2 * view.textSize } // 40x20 shown text-high
        }

        // removeFromParent first detaches the view from the activity, so it can join a new
        // FrameLayout.
        val parent = FrameLayout(page).apply { addView(view.also { it.removeFromParent() }) } // not in a window
        assertSame(parent, view.parent)
        view.removeFromParent()
        assertNull(view.parent)
    }

    @Test
    fun drawableProviderLooksNamesUpInTheAppsResources() {
        // The private name lookup is called by reflection.
        val lookup = DrawableProvider::class.java.getDeclaredMethod("getDrawableId", String::class.java)
        assertEquals(R.drawable.round_white, lookup.apply { isAccessible = true }.invoke(null, "round_white"))
        assertEquals(0, DrawableProvider.getDiceDrawableId(1)) // the base has no dice pictures
        // This gift identifier's dropping config has no resource ids.
        assertNull(AnimationParams().apply { giftInfo.identify = 5 }.droppingConfig!!.resIds)
    }
}
