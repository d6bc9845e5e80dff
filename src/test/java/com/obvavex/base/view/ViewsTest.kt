/*
 * Robolectric tests that build each custom view of the base module either from an AttributeSet
 * made by attrs() or by direct calls, drive it with clicks, synthetic MotionEvents and advances of
 * the main looper's clock, and then check child views, sizes, positions and callbacks. The
 * top-level helpers are shared by the tests: idle moves time forward, while exactly and laidOut
 * give a view a fixed size without a window pass. Views that need a host are added to the content
 * frame of a WebViewActivity, which each test instance creates lazily on first use. Tests with
 * animations pause the Choreographer so that frames follow the looper clock that idle advances.
 */
package com.obvavex.base.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.text.InputType
import android.util.AttributeSet
import android.view.*
import android.widget.*
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.ybq.android.spinkit.style.FadingCircle
import com.obvavex.base.R
import com.obvavex.base.activity.WebViewActivity
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.Barrage
import com.obvavex.base.model.entity.UserInfo
import com.obvavex.base.util.AntiShakeUtils
import com.obvavex.base.util.SingleDoubleClickListener
import com.obvavex.base.view.floatview.*
import com.obvavex.base.view.image.*
import com.obvavex.base.view.layout.*
import com.obvavex.base.view.pager.*
import com.obvavex.base.view.recyclerview.holder.BaseViewHolder
import com.obvavex.base.view.text.InputView
import com.obvavex.base.view.text.SearchView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.*
import java.time.Duration
import java.util.zip.*

// 三个测试类共用
internal fun attrs(vararg a: Pair<Int, String>): AttributeSet =
    Robolectric.buildAttributeSet().apply { a.forEach { addAttribute(it.first, it.second) } }.build()

internal fun themed(): Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

/**
 * Advances the paused main looper's clock by ms and runs every task due by then; with the default
 * of 0 it runs only what is already due.
 */
internal fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Builds an EXACTLY MeasureSpec, so the view must take exactly that size.
 */
internal fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

/**
 * Measures at exactly w×h and lays out at the origin, so size-dependent logic such as touch
 * targets, drag bounds and scrolling has real bounds without a window; it returns the receiver so
 * it can be chained after a constructor.
 */
internal fun <T : View> T.laidOut(w: Int, h: Int): T = apply {
    measure(exactly(w), exactly(h))
    // Params are filled in only when absent, so params set by addView stay; on a detached view,
    // code that reads layoutParams would otherwise see null.
    if (layoutParams == null) layoutParams = ViewGroup.LayoutParams(w, h)
    layout(0, 0, w, h)
}

/** The views as a layout (attributes) or a caller (calls) sets them up. */
@RunWith(RobolectricTestRunner::class)
class ViewsTest {

    /**
     * Started with an about:blank url extra and run through setup() (create, start, resume,
     * visible); it is lazy, so tests that never touch it start no activity.
     */
    private val activity by lazy {
        Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "about:blank")).setup().get()
    }
    private val content: ViewGroup get() = activity.findViewById(android.R.id.content)!!

    /**
     * The !! makes a missing id fail at the lookup rather than later, where the view is used.
     */
    private inline fun <reified T : View> View.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Uses down time 0, event time t and no meta state; t matters only where a listener measures
     * velocity or duration.
     */
    private fun ev(action: Int, x: Float, y: Float, t: Long = 0) = MotionEvent.obtain(0, t, action, x, y, 0)

    private fun touch(v: View, action: Int, x: Float, y: Float) = v.dispatchTouchEvent(ev(action, x, y))

    /**
     * Polls for up to five seconds of wall time; each round runs 50 ms of looper time so that
     * posted results are delivered, and the final assert fails the test if cond never held.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond() && System.currentTimeMillis() < end) { idle(50); Thread.sleep(10) }
        assertTrue(cond())
    }

    @Test
    fun titleViewShowsItsAttributesAndRunsItsActions() {
        // titleMaxLength 4 cuts longer titles to four characters, and titleMode black paints both
        // the title and the back text black.
        val title = TitleView(activity, attrs(R.attr.title to "剧小二", R.attr.titleMode to "black",
            R.attr.leftText to "返回", R.attr.rightText to "保存", R.attr.titleMaxLength to "4"))
        val text = title.v<TextView>(R.id.tvTitleText)
        val back = title.v<TextView>(R.id.btnTitleBack)
        assertEquals("剧小二", text.text.toString())
        assertEquals(Color.BLACK, text.currentTextColor)
        assertEquals(Color.BLACK, back.currentTextColor)
        assertEquals("保存", title.v<TextView>(R.id.tvAction).text.toString())

        // Six characters go in and the first four remain.
        title.title = "一二三四五六"
        assertEquals("一二三四", text.text.toString())
        title.titleMode = TitleView.whiteMode
        assertEquals(Color.WHITE, text.currentTextColor)

        // An icon on the right hides the text action and shows the icon button, which
        // getRightButton returns.
        title.rightIconRes = R.mipmap.ic_search_icon
        assertEquals(View.GONE, title.v<View>(R.id.tvAction).visibility)
        assertEquals(View.VISIBLE, title.v<View>(R.id.btnAction).visibility)
        var right = 0
        title.rightClick = Callback { right++ }
        title.getRightButton().performClick()
        assertEquals(1, right)

        // The back text finishes the activity the view was built with.
        back.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadingViewSpinsTheImageOrASpinKitSprite() {
        // Frames then run only as idle moves the clock, so the rotation after a given time is
        // predictable.
        ShadowChoreographer.setPaused(true)
        // Without loading_style, the view rotates an ImageView held in a FrameLayout.
        val guji = LoadingView(activity, attrs())
        content.addView(guji)
        val image = (guji.getChildAt(0) as FrameLayout).getChildAt(0) as ImageView
        // The first 16 ms delivers the frame that starts the animator; after 500 ms more, the
        // image is expected to have turned about 360 degrees, within 20.
        idle(16)
        idle(500)
        assertEquals(360f, image.rotation, 20f)
        // stop freezes the angle, so another 500 ms leaves it unchanged.
        guji.stop()
        val stopped = image.rotation
        idle(500)
        assertEquals(stopped, image.rotation)
        // start continues from the frozen angle, so one more turn lands near stopped + 360.
        guji.start()
        idle(16)
        idle(500)
        assertEquals(stopped + 360f, image.rotation, 20f)

        // loading_style 3 replaces the image with a ProgressBar whose indeterminate drawable is a
        // FadingCircle tinted by loadingColor.
        val spin = LoadingView(activity, attrs(R.attr.loading_style to "3", R.attr.loadingColor to "#ff0000"))
        content.addView(spin)
        val sprite = (spin.getChildAt(0) as ProgressBar).indeterminateDrawable
        assertTrue(sprite is FadingCircle)
        (sprite as FadingCircle).start() // 可见窗口里由 ProgressBar 启动；Robolectric 的窗口不可见
        assertTrue(sprite.isRunning)
        // stop also halts the sprite itself, not only the view.
        spin.stop()
        assertFalse(sprite.isRunning)
    }

    @Test
    fun emptyViewShowsTextImageOrItsOwnLayout() {
        // Without attributes, the default tip text shows and the image is hidden.
        val plain = EmptyView(activity)
        assertEquals("空空空空如也", plain.v<TextView>(R.id.tvTip).text.toString())
        assertEquals(View.GONE, plain.v<View>(R.id.ivEmpty).visibility)

        val set = EmptyView(activity, attrs(R.attr.emptyText to "暂无记录", R.attr.showEmptyImg to "true",
            R.attr.alignTop to "true", R.attr.emptyTextColor to "#ff0000"))
        val tip = set.v<TextView>(R.id.tvTip)
        assertEquals("暂无记录", tip.text.toString())
        assertEquals(Color.RED, tip.currentTextColor)
        assertEquals(View.VISIBLE, set.v<View>(R.id.ivEmpty).visibility)
        // alignTop moves the content to the top while keeping it centred horizontally.
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, set.gravity)

        // emptyLayout inflates the given layout in place of the default one.
        val custom = EmptyView(activity, attrs(R.attr.emptyLayout to "@layout/view_item_single_text"))
        assertNotNull(custom.findViewById(R.id.tvItemName))
        custom.showEmptyImg(true) // 自定义布局没有图片
    }

    @Test
    fun barrageViewScrollsTheItemsItIsGivenWithAvatars() {
        val barrage = BarrageView(activity, attrs(R.attr.maxItems to "5"))
        // Added and laid out at 1000×400 so that items have a width to scroll across.
        content.addView(barrage, FrameLayout.LayoutParams(1000, 400))
        barrage.laidOut(1000, 400)
        var done = 0
        // Counted once the given list has been shown, as the second waitFor expects.
        barrage.dataCallback = Callback { done++ }
        // The photo points to no file; the test still expects the avatar to end up with a
        // drawable.
        val chat = Barrage("你好", 1).apply { creator = UserInfo().apply { nickname = "小二"; photo = "/none/a.png" } }
        val gift = Barrage(null, 2)
        barrage.start(listOf(gift, chat))
        waitFor { barrage.childCount == 2 }
        waitFor { done == 1 }
        // 栈顶先出
        val first = barrage.findViewWithTag<View>(1)
        // Chat text reads the nickname, a full-width colon, then the content.
        assertEquals("小二：你好", first.v<TextView>(R.id.item3Text).text.toString())
        assertNotNull(first.v<ImageView>(R.id.item3Avatar1).drawable)
        // The gift item shows its item1 part.
        assertEquals(View.VISIBLE, barrage.findViewWithTag<View>(2).v<View>(R.id.item1).visibility)
        // Eight seconds later the chat item has moved past the left edge, so items scroll from
        // right to left.
        idle(8000)
        assertTrue(first.x < 0)
    }

    @Test
    fun kvCombinationViewShowsItsPartsAndReportsTheSwitch() {
        // All optional parts are switched on; kvIconSide 20px becomes an icon width of 20 pixels.
        val kv = KVCombinationView(activity, attrs(R.attr.kvName to "昵称", R.attr.kvValue to "小二",
            R.attr.kvHasIcon to "true", R.attr.kvIcon to "@mipmap/ic_default_avatar", R.attr.kvIconSide to "20px",
            R.attr.kvHasNameTag to "true", R.attr.kvNameTagText to "新", R.attr.kvHasArrow to "true", R.attr.kvHasCheck to "true"))
        val icon = kv.v<ImageView>(R.id.vkc_icon)
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(20, icon.layoutParams.width)
        // kvIcon without kvHasIcon still shows the icon at the given size.
        val iconOnly = KVCombinationView(activity, attrs(R.attr.kvIcon to "@mipmap/ic_default_avatar", R.attr.kvIconSide to "20px"))
            .v<ImageView>(R.id.vkc_icon)
        assertEquals(View.VISIBLE, iconOnly.visibility)
        assertEquals(20, iconOnly.layoutParams.width)
        assertEquals("昵称", kv.v<TextView>(R.id.vkc_name).text.toString())
        assertEquals("新", kv.v<TextView>(R.id.vkc_name_tag).text.toString())
        assertEquals("小二", kv.value)
        assertEquals(View.VISIBLE, kv.v<View>(R.id.vkc_arrow).visibility)

        var checked: Boolean? = null
        // A click on the Switch gives the listener the new checked state, and the view's isChecked
        // follows it.
        kv.setCheckListener { _, isChecked -> checked = isChecked }
        kv.v<Switch>(R.id.vkc_check).performClick()
        assertEquals(true, checked)
        assertTrue(kv.isChecked)

        // Any count above zero marks the row unread; zero clears it.
        kv.setUnread(3)
        assertTrue(kv.isUnread)
        kv.setUnread(0)
        assertFalse(kv.isUnread)
        // setEmpty writes the placeholder value and shows the tip; setValue with real text hides
        // the tip again.
        kv.setEmpty()
        assertEquals("未填写", kv.value)
        assertEquals(View.VISIBLE, kv.v<View>(R.id.vkc_tip).visibility)
        kv.setValue("有了")
        assertEquals(View.GONE, kv.v<View>(R.id.vkc_tip).visibility)
    }

    @Test
    fun fakeProgressBarRunsToNinetyPercentThenEndsQuickly() {
        ShadowChoreographer.setPaused(true)
        val bar = FakeProgressBar(activity)
        var percent = -1
        // The callback receives progress as a percentage: 900 reports 90 and 1000 reports 100, so
        // progress runs on a scale of 1000.
        bar.start(callback = Callback { percent = it })
        idle(16) // 首帧
        // Two seconds in, progress is about 900 of 1000.
        idle(2000)
        assertEquals(900f, bar.progress.toFloat(), 10f)
        assertEquals(90f, percent.toFloat(), 1f)
        // Nine more seconds only creep it to about 950, so it slows down past 90 percent and waits
        // for quickEnd.
        idle(9000)
        assertEquals(950f, bar.progress.toFloat(), 10f)
        // quickEnd runs the rest of the way to 1000 within about 600 ms and reports 100.
        bar.quickEnd()
        idle(16)
        idle(600)
        assertEquals(1000, bar.progress)
        assertEquals(100, percent)
    }

    @Test
    fun inputViewClearsTogglesThePasswordAndCountsDownTheCode() {
        val input = InputView(activity, attrs())
        val et = input.v<EditText>(R.id.input_et)
        input.content = "13800000000"
        // The clear button empties the content.
        input.v<View>(R.id.input_clear).performClick()
        assertEquals("", input.content)

        // The field starts in the hidden-password variation; each toggle click swaps between that
        // and the visible-password variation, keeping TYPE_CLASS_TEXT.
        input.showPwdToggle()
        val toggle = input.v<ImageView>(R.id.input_pwd_toggle)
        val password = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        assertEquals(password, et.inputType)
        toggle.performClick()
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT, et.inputType)
        toggle.performClick()
        assertEquals(password, et.inputType)

        // Setting a tips listener makes the tips text visible.
        input.setOnClickTipsListener { }
        val tips = input.v<TextView>(R.id.input_tips)
        assertEquals(View.VISIBLE, tips.visibility)
        // playCountDown returns true when it starts a countdown and false while one is already
        // running.
        assertTrue(input.playCountDown())
        assertFalse(input.playCountDown())
        // After one second the text shows 59 seconds left, so the countdown starts at 60.
        idle(1000)
        assertEquals("59秒后重新发送", tips.text.toString())
        // Once 60 seconds have passed, the text returns to hint_get_code and a new countdown may
        // start.
        idle(60_000)
        assertEquals(activity.getString(R.string.hint_get_code), tips.text.toString())
        assertTrue(input.playCountDown())
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which the centre-pixel checks below
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun standInArtShowsAndAButtonsWordComesAndGoesWithIt() {
        // Renders the drawable into a bitmap of its intrinsic size and returns the colour of the
        // centre pixel.
        fun centre(res: Int): Int {
            val drawable = activity.getDrawable(res)!!
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable.draw(Canvas(bitmap))
            return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        }
        for (res in listOf(R.mipmap.ic_launcher, R.mipmap.ic_default_avatar, R.mipmap.ic_add_album, R.mipmap.ic_close_gray_input,
                R.mipmap.ic_search_icon, R.mipmap.ic_loading_circle, R.mipmap.ic_pwd_close, R.mipmap.ic_eye_open,
                R.drawable.ic_arrow_white_double_left, R.drawable.ic_arrow_white_double_right)) {
            // Each image must be opaque at its centre, so none of them renders blank there.
            assertEquals(255, Color.alpha(centre(res)))
        }
        // 控件的两个状态看得出区别
        assertNotEquals(centre(R.mipmap.ic_pwd_close), centre(R.mipmap.ic_eye_open))
        assertNotEquals(centre(R.drawable.ic_arrow_white_double_left), centre(R.drawable.ic_arrow_white_double_right))

        val input = InputView(activity, attrs())
        val clear = input.v<View>(R.id.input_clear)
        // The clear button's parent holds a second child, a text view showing the clear word.
        val word = (clear.parent as ViewGroup).getChildAt(1) as TextView
        assertEquals("清除", word.text.toString())
        input.laidOut(600, 200)
        // While the clear button is hidden, the word takes no width.
        assertEquals(0, word.width)
        // Once the button is shown and laid out again, the word covers exactly the clear button's
        // bounds.
        input.setClearVisibility(true)
        input.laidOut(600, 200)
        assertEquals(Rect(clear.left, clear.top, clear.right, clear.bottom), Rect(word.left, word.top, word.right, word.bottom))
    }

    @Test
    fun searchViewShowsItsClearIconAndATapThereClears() {
        // Laid out 600 wide so that a touch near the right edge hits the end compound drawable.
        val search = SearchView(activity, attrs()).laidOut(600, 80)
        // Index 2 of compoundDrawables is the right-hand drawable: absent while the field is
        // empty, present once it has text.
        assertNull(search.compoundDrawables[2])
        search.setText("剧")
        assertNotNull(search.compoundDrawables[2])
        // x 590 falls within the last 10 pixels of the 600-pixel field, on the clear icon; a down
        // and an up there clear the text and drop the icon.
        touch(search, MotionEvent.ACTION_DOWN, 590f, 40f)
        touch(search, MotionEvent.ACTION_UP, 590f, 40f)
        assertEquals("", search.text.toString())
        assertNull(search.compoundDrawables[2])
    }

    @Test
    fun statusBarHolderAndStuffViewHoldWhatTheyAreGiven() {
        val holder = StatusBarHolderView(activity)
        // A height spec of 0 is UNSPECIFIED, so the view sets its own height: the status bar
        // height, which must be positive.
        holder.measure(exactly(500), 0)
        assertEquals(Contexts.statusBarHeight, holder.measuredHeight)
        assertTrue(holder.measuredHeight > 0)

        val calls = mutableListOf<String>()
        val stuff = object : TextView(activity), StuffView.Stuff {
            override fun onInit(data: Array<out Any>?) { calls += "init ${data?.toList()}" }
            override fun onShow(data: Array<out Any>?) { calls += "show ${data?.toList()}" }
            override fun onHide() { calls += "hide" }
        }
        val host = StuffView(activity)
        // The second inflate with the same view adds no child and no onInit call, so only the
        // first data, [1], is seen.
        host.inflate(stuff, FrameLayout.LayoutParams(10, 10), arrayOf(1))
        host.inflate(stuff, FrameLayout.LayoutParams(10, 10), arrayOf(2))
        // show passes its data to onShow, and hide calls onHide.
        host.show(arrayOf("a"))
        host.hide()
        assertEquals(1, host.childCount)
        assertEquals(listOf("init [1]", "show [a]", "hide"), calls)
    }

    @Test
    fun floatingViewsShowDragToASideAndHide() {
        val room = RoomFloatingView(activity)
        // show attaches the view to the activity's content view.
        room.show()
        assertTrue(activity.getContentView() === room.parent)
        val wave = room.v<View>(R.id.llWaveRoot)
        // Laid out at 200×100 so that drag bounds exist.
        room.laidOut(200, 100)
        // A drag from (100,100) to (50,400) moves the view by the same delta: x −50, y +300.
        touch(wave, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(wave, MotionEvent.ACTION_MOVE, 50f, 400f)
        assertEquals(-50f, room.x)
        assertEquals(300f, room.y)
        // On release the view slides to the nearer side, here the left, and reaches x 0 within 400
        // ms.
        touch(wave, MotionEvent.ACTION_UP, 50f, 400f)
        idle(400)
        assertEquals(0f, room.x)
        // dismiss detaches the view and resets the stored finalX to −1.
        room.dismiss()
        assertNull(room.parent)
        assertEquals(-1f, RoomFloatingView.finalX)

        // The constructor already adds the view to the decor view, before show is called.
        val gift = GiftFloatingView(activity, GiftFloatingView.PageParty)
        assertTrue(activity.decorView === gift.parent)
        gift.show()
        val animator = gift.v<ViewAnimator>(R.id.giftViewAnimator)
        val before = animator.displayedChild
        // After 3.1 seconds the animator has moved on by one child, wrapping around over three
        // children.
        idle(3100)
        assertEquals((before + 1) % 3, animator.displayedChild)
        touch(animator, MotionEvent.ACTION_DOWN, 300f, 100f)
        touch(animator, MotionEvent.ACTION_MOVE, 10f, 100f)
        touch(animator, MotionEvent.ACTION_UP, 10f, 100f)
        val lp = gift.v<View>(R.id.flFloatContent).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.START or Gravity.BOTTOM, lp.gravity) // 松手后贴左边
        // hide detaches the view.
        gift.hide()
        assertNull(gift.parent)
    }

    @Test
    fun frameImageViewPlaysAnAnimationListAndAnAssetFolder() {
        // xmlRes names an animation-list; the view decodes it into an XFrameDrawable with one item
        // per frame and a first bitmap ready, and starts playing once attached.
        val fromXml = FrameImageView(activity, attrs(R.attr.xmlRes to "@android:drawable/stat_sys_download"))
        content.addView(fromXml)
        val drawable = fromXml.drawable as XFrameDrawable
        assertTrue(drawable.drawableItems.size > 1)
        assertNotNull(drawable.mFirstBitmap)
        assertTrue(fromXml.isRunning)
        // Ten seconds is past the end of one run, so playback stops and rests on the last frame.
        idle(10_000)
        assertFalse(fromXml.isRunning)
        // Finds the frame on screen by drawing into a Canvas that records the bitmap passed to
        // drawBitmap, then asking the Robolectric shadow which resource that bitmap was decoded
        // from.
        fun shownRes(): Int {
            var shown: Bitmap? = null
            drawable.draw(object : Canvas() {
                override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) { shown = bitmap }
            })
            return shadowOf(shown).createdFromResId
        }
        assertEquals(drawable.drawableItems.last().resId, shownRes()) // 停在最后一帧
        // showFrame(0) jumps back to the first frame.
        fromXml.showFrame(0)
        assertEquals(drawable.drawableItems[0].resId, shownRes())

        // 资源目录 frames/ 放三帧
        val png = ByteArrayOutputStream().also {
            // A 4×4 PNG is used as the content of every frame.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // A zip laid out like an APK, holding assets/frames/1.png to 3.png; adding its path to the
        // app's AssetManager by reflection makes a frames folder visible among the assets.
        val apk = File.createTempFile("frames", ".apk").apply { deleteOnExit() }
        ZipOutputStream(apk.outputStream()).use { zip ->
            for (i in 1..3) { zip.putNextEntry(ZipEntry("assets/frames/$i.png")); zip.write(png); zip.closeEntry() }
        }
        val assets = Contexts.context.assets
        assets.javaClass.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)

        val fromAssets = FrameImageView(activity)
        content.addView(fromAssets)
        var ended = 0
        // start takes an asset folder name, loads its images into a new XFrameDrawable and calls
        // back once playback ends.
        fromAssets.start("frames", Callback { ended++ })
        // The drawable is set only after loading, so the test waits for it.
        waitFor { fromAssets.drawable is XFrameDrawable }
        assertEquals(3, (fromAssets.drawable as XFrameDrawable).drawableItems.size)
        waitFor { ended == 1 }
        assertFalse(fromAssets.isRunning)
    }

    @Test
    fun percentLayoutsTakeTheirHeightFromTheRatio() {
        // ratio 2 makes the height the width divided by 2: 400 wide gives 200 high, for both
        // layouts.
        val ratio = attrs(R.attr.ratio to "2")
        for (layout in listOf(PercentFrameLayout(activity, ratio), PercentRelativeLayout(activity, ratio))) {
            // A height spec of 0 is UNSPECIFIED, so only the ratio sets the height.
            layout.measure(exactly(400), 0)
            assertEquals(200, layout.measuredHeight)
        }
    }

    @Test
    fun nestedScrollableHostKeepsTheGestureWhileItsChildCanScroll() {
        // Records each requestDisallowInterceptTouchEvent value that the host sends up to its
        // parent.
        val requests = mutableListOf<Boolean>()
        val frame = object : FrameLayout(activity) {
            override fun requestDisallowInterceptTouchEvent(disallow: Boolean) { requests += disallow }
        }
        val host = NestedScrollableHost(activity)
        // A 2000-wide child in a 500-wide scroll view can scroll both ways once scrolled to 500.
        val scroll = HorizontalScrollView(activity).apply { addView(View(activity).apply { minimumWidth = 2000 }) }
        host.addView(scroll)
        frame.addView(host)
        // The frame is placed inside a ViewPager, so the host sits under a pager.
        ViewPager(activity).addView(frame)
        frame.laidOut(500, 100)
        scroll.scrollTo(500, 0)
        // Expected requests: the down gives true, the vertical move gives false, and the
        // horizontal move while the child can still scroll that way gives true.
        host.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 100f, 50f))
        host.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 100f, 150f)) // 竖向：交给 ViewPager 的父布局
        host.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 300f, 50f)) // 横向且子 view 还能滚：自己留着
        scroll.scrollTo(0, 0)
        // A new down gives true; dragging right by 200 needs the child to scroll toward its start,
        // which it cannot do at 0, so that move gives false.
        host.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 100f, 50f))
        host.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 300f, 40f)) // 向右拖，子 view 已到最左：交给 ViewPager
        assertEquals(listOf(true, false, true, true, false), requests)
    }

    @Test
    fun fixedViewPagerLocksTheSwipeDirectionAndScrollsSmoothly() {
        val pager = FixedViewPager(activity)
        // Three plain pages are enough for the pager to accept touches.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 3
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int) = View(activity).also { container.addView(it) }
        }
        content.addView(pager, 500, 300)
        pager.laidOut(500, 300)
        // None refuses even the down event.
        pager.direction = FixedViewPager.SwipeDirection.None
        assertFalse(pager.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 300f, 50f)))
        // Left accepts the down, refuses a move to the right (300 to 350) and accepts a move to
        // the left (300 to 250).
        pager.direction = FixedViewPager.SwipeDirection.Left
        assertTrue(pager.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 300f, 50f)))
        assertFalse(pager.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 350f, 50f)))
        assertTrue(pager.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 250f, 50f)))

        // After a second the scroll is done, and one computeScroll applies the final position,
        // scrollX 200.
        pager.smoothScrollTo(200, 0)
        idle(1000)
        pager.computeScroll()
        assertEquals(200, pager.scrollX)
    }

    @Test
    fun pagerAdaptersLoopTheirPagesAndInsertItems() {
        val bound = mutableListOf<String>()
        val cycle = object : CyclePagerAdapter<String>() {
            override fun getItemView(viewType: Int) = View(activity)
            override fun onBind(holder: BaseViewHolder, item: String, position: Int, pageSize: Int) { bound += "$item@$position/$pageSize" }
        }
        var clicked = -1
        cycle.pageClickListener = object : CyclePagerAdapter.OnPageClickListener {
            override fun onPageClick(position: Int) { clicked = position }
        }
        // With looping on and three items, the adapter reports Int.MAX_VALUE items.
        cycle.loopAble = true
        cycle.setNewData(listOf("a", "b", "c"))
        assertEquals(Int.MAX_VALUE, cycle.itemCount)
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val holder = cycle.onCreateViewHolder(rv, 0)
        // Adapter position 7 maps to 7 % 3 = 1, so item b binds with position 1 of page size 3,
        // and a click reports 1.
        cycle.onBindViewHolder(holder, 7)
        holder.itemView.performClick()
        assertEquals(listOf("b@1/3"), bound)
        assertEquals(1, clicked)
        // A single item gives a count of 1 even with looping on.
        cycle.setNewData(listOf("a"))
        assertEquals(1, cycle.itemCount)

        val quick = object : QuickPagerAdapter<String>(mutableListOf("x"), R.layout.view_item_single_text) {
            override fun onBind(holder: BaseViewHolder, item: String, position: Int) {}
        }
        assertNotNull(quick.onCreateViewHolder(rv, 0).itemView.findViewById(R.id.tvItemName))
        // Index 0 inserts at the front, 5 is past the end and appends, and a negative index
        // throws.
        quick.addItem(0, "w")
        quick.addItem(5, "z")
        assertEquals(listOf("w", "x", "z"), quick.allData)
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { quick.addItem(-1, "?") }
        // Without a layout resource, creating a holder throws.
        val noLayout = object : QuickPagerAdapter<String>() {
            override fun onBind(holder: BaseViewHolder, item: String, position: Int) {}
        }
        assertThrows(Exception::class.java) { noLayout.onCreateViewHolder(rv, 0) }
    }

    @Test
    fun swipeListenerReportsTheFlingDirection() {
        val swipes = mutableListOf<String>()
        val listener = object : OnSwipeTouchListener(activity) {
            override fun onSwipeRight() { swipes += "right" }
            override fun onSwipeLeft() { swipes += "left" }
            override fun onSwipeTop() { swipes += "top" }
            override fun onSwipeBottom() { swipes += "bottom" }
        }
        val v = View(activity)
        // A down, a move at the midpoint after 50 ms and an up after 100 ms give the gesture
        // detector a fling speed.
        fun swipe(x0: Float, y0: Float, x1: Float, y1: Float) {
            listener.onTouch(v, ev(MotionEvent.ACTION_DOWN, x0, y0))
            listener.onTouch(v, ev(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 50))
            listener.onTouch(v, ev(MotionEvent.ACTION_UP, x1, y1, 100))
        }
        // 300 pixels along one axis with little on the other picks that axis: right, left, top,
        // bottom.
        swipe(100f, 100f, 400f, 120f)
        swipe(400f, 100f, 100f, 110f)
        swipe(100f, 400f, 110f, 100f)
        swipe(100f, 100f, 100f, 400f)
        swipe(100f, 100f, 160f, 100f) // 太短
        assertEquals(listOf("right", "left", "top", "bottom"), swipes)
    }

    @Test
    fun clickGuardsTellFastClicksAndDoubleClicks() {
        val v = View(activity)
        // The first click passes; an immediate second one counts as too fast and shows a toast.
        assertFalse(AntiShakeUtils.isInvalidClick(v))
        assertTrue(AntiShakeUtils.isInvalidClick(v))
        assertEquals("您点击的太快了,休息下!", ShadowToast.getTextOfLatestToast())
        Thread.sleep(2000) // 它用 System.currentTimeMillis()
        assertFalse(AntiShakeUtils.isInvalidClick(v))

        val clicks = mutableListOf<String>()
        val listener = SingleDoubleClickListener(object : SingleDoubleClickListener.MyClickCallBack {
            override fun oneClick() { clicks += "one" }
            override fun doubleClick(rawx: Float, rawy: Float) { clicks += "double $rawx" }
        })
        // A tap is a down and an up on the same view; upX lets the finger move between them.
        fun tap(x: Float, upX: Float = x) {
            listener.onTouch(v, ev(MotionEvent.ACTION_DOWN, x, 10f))
            listener.onTouch(v, ev(MotionEvent.ACTION_UP, upX, 10f))
        }
        // A lone tap followed by 400 ms of waiting is reported as one click.
        tap(5f); idle(400)
        // Two taps inside the window make one double click carrying the first tap's x, 5.0.
        tap(5f); tap(6f); idle(400)
        tap(5f, 100f); idle(400) // 滑动不算点击
        assertEquals(listOf("one", "double 5.0"), clicks)
    }
}
