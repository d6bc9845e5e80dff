/*
 * Tests the custom text views (bubble, typing, curve, marquee, background levels, family and user
 * levels, user tag, sound bars) and the rich-text helpers and spans. Views that need a window are
 * added to the content view of a set-up Robolectric Activity, and views that are checked pixel by
 * pixel run in NATIVE graphics mode and are measured and laid out before drawing. Animated views
 * are checked between idle(...) calls, and invalidation flags are cleared before each step so that
 * only redraws from that step count. Span tests read positions back through the Spanned API.
 */
package com.obvavex.base.view

import android.app.Activity
import android.graphics.*
import android.graphics.drawable.ColorDrawable
import android.text.*
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.library.Callback
import com.obvavex.base.util.*
import com.obvavex.base.view.image.CenterImageSpan
import com.obvavex.base.view.module.FamilyLvView
import com.obvavex.base.view.text.*
import com.obvavex.base.view.text.number.FontsSpan
import com.obvavex.base.view.text.rich.RichStringUtils
import com.obvavex.base.view.user.*
import com.obvavex.base.view.voice.SoundRectView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The text views, the rich-text tools and the spans. */
@RunWith(RobolectricTestRunner::class)
class TextViewsTest {

    private val ctx = themed()

    /**
     * Lazy, so an Activity is built only by tests that attach a view.
     */
    private val window by lazy { Robolectric.buildActivity(Activity::class.java).setup().get().findViewById<ViewGroup>(android.R.id.content)!! }

    /**
     * Adding the view to a live window lets it post animation steps and take focus.
     */
    private fun <T : View> T.attached(): T = apply { window.addView(this) }

    /**
     * Uses the current width and height, so the view must be laid out first; Bitmap.createBitmap
     * rejects a zero size.
     */
    private fun View.drawn(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bubbleViewDrawsItsBubbleWithTheTriangleUp() {
        val bubble = BubbleView(ctx, attrs(R.attr.bubbleColor to "#ff0000", R.attr.triangleHeight to "10px", R.attr.triangleDirection to "up"))
        bubble.text = "剧"
        bubble.measure(exactly(200), 0)
        val textHeight = TextView(ctx).apply { text = "剧"; measure(0, 0) }.measuredHeight
        // The expected height is the plain text height plus 20 with a 10px triangle.
        assertEquals(textHeight + 20, bubble.measuredHeight)
        bubble.layout(0, 0, 200, bubble.measuredHeight)
        val pixels = bubble.drawn()
        // Row 8 lies inside the upward triangle at the horizontal centre.
        assertEquals(Color.RED, pixels.getPixel(100, 8)) // 上三角
        // A point left of the text at mid-height must still be filled with the bubble colour.
        assertEquals(Color.RED, pixels.getPixel(100 - textHeight / 2 - 20, bubble.height / 2))
        assertEquals(0, pixels.getPixel(100, bubble.height - 3)) // 下面没有三角
    }

    @Test
    fun typeTextViewTypesOrSweepsItsText() {
        val typing = TypeTextView(ctx, attrs(R.attr.dynamicText to "剧小二", R.attr.duration to "20")).attached()
        val changes = mutableListOf<Int>()
        var done = 0
        typing.start(object : TypeTextView.OnDynamicListener() {
            override fun onChange(position: Int) { changes += position }
            override fun onComplete() { done++ }
        })
        // Before any time passes nothing is typed; after 20 one character shows, and after 100
        // more all three show.
        idle()
        assertEquals("", typing.text.toString())
        idle(20)
        assertEquals("剧", typing.text.toString())
        idle(100)
        assertEquals("剧小二", typing.text.toString())
        // onChange reports position 0 before the first character and then one value per character,
        // four in all for three characters, and onComplete fires once.
        assertEquals(listOf(0, 1, 2, 3), changes)
        assertEquals(1, done)

        // The colour-change style sweeps a span over existing text rather than typing it; after
        // one 20 interval the red span covers [0, 1).
        val sweep = TypeTextView(ctx, attrs(R.attr.dynamicStyle to "change_color", R.attr.selectedColor to "#ff0000")).attached()
        sweep.text = "abc"
        sweep.start()
        idle(20)
        val text = sweep.text as Spanned
        val span = text.getSpans(0, 3, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, span.foregroundColor)
        assertEquals(1, text.getSpanEnd(span))
    }

    @Test
    fun curveAndMarqueeTextsKeepMoving() {
        val curve = CurveAnimTextView(ctx, attrs(R.attr.animText to "剧小二"))
        val blank = CurveAnimTextView(ctx)
        // Flags are cleared before start, so later checks see only animation redraws; the view
        // with no animText must not redraw.
        listOf(curve, blank).forEach { shadowOf(it).clearWasInvalidated(); it.start() }
        idle(100)
        assertTrue(shadowOf(curve).wasInvalidated())
        assertFalse(shadowOf(blank).wasInvalidated())
        // A GONE view stops invalidating.
        curve.visibility = View.GONE
        shadowOf(curve).clearWasInvalidated()
        idle(100)
        assertFalse(shadowOf(curve).wasInvalidated())

        val marquee = MarqueeTextView(ctx).attached()
        marquee.text = "一条很长很长的公告"
        // TextView's marquee scrolls only when the view is selected or focused, so setting the
        // text must also select and focus it.
        idle()
        assertTrue(marquee.isSelected)
        assertTrue(marquee.isFocused)
        assertEquals(TextUtils.TruncateAt.MARQUEE, marquee.ellipsize)
    }

    @Test
    fun multiBgAndLevelViewsShowTheirBackgrounds() {
        // The background colour comes from the level set on the view, and the outline radius comes
        // from text_corner.
        val multi = MultiBgTextView(ctx, attrs(R.attr.text_bg_first to "#ff0000", R.attr.text_bg_second to "#00ff00",
            R.attr.text_bg_fourth to "#0000ff", R.attr.text_corner to "8px")).laidOut(100, 40)
        fun bg() = (multi.background as ColorDrawable).color
        assertEquals(Color.RED, bg())
        multi.setBgLevel(MultiBgTextView.second)
        assertEquals(Color.GREEN, bg())
        multi.setBgLevel(MultiBgTextView.fourth)
        assertEquals(Color.BLUE, bg())
        assertEquals(8f, Outline().also { multi.outlineProvider.getOutline(multi, it) }.radius)

        val family = FamilyLvView(ctx, null)
        // Level 3 gets its own shape, while level 9 gets round_gray22_3dp.
        family.setLv(3)
        assertEquals(R.drawable.shape_family_lv3, shadowOf(family.background).createdFromResId)
        family.setLv(9)
        assertEquals(R.drawable.round_gray22_3dp, shadowOf(family.background).createdFromResId)
        assertEquals("LV5", UserLevelView(ctx).apply { level = 5 }.text.toString())
    }

    @Test
    fun userTagViewShowsTheTagsItsAttributesAsk() {
        // Hiding both age and sex hides their shared container; the name is 20px and bold.
        val tag = UserTagView(ctx, attrs(R.attr.usrShowAge to "false", R.attr.usrShowSex to "false",
            R.attr.usrNameSize to "20px", R.attr.usrNameBold to "true"))
        val name = tag.getNameText()
        assertEquals(View.GONE, tag.findViewById<View>(R.id.llTagSexAndAge)!!.visibility)
        assertEquals(20f, name.textSize)
        assertEquals(Typeface.BOLD, name.typeface.style)
        // With true, the name colour is expected to become R.color.red_vip.
        tag.setNameWhiteColor(true)
        assertEquals(ctx.getColor(R.color.red_vip), name.currentTextColor)
        assertEquals(View.GONE, UserTagView(ctx, attrs(R.attr.usrShowName to "false")).getNameText().visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun soundRectViewDrawsItsBarsOnItsSide() {
        // Three 10px bars with 5px gaps, aligned right in 100px, cover x 90-100, 75-85 and 60-70,
        // so x=95 and x=65 are red and x=50 is empty.
        val sound = SoundRectView(ctx, attrs(R.attr.rect_color to "#ff0000", R.attr.rect_num to "3", R.attr.rect_width to "10px",
            R.attr.rect_space to "5px", R.attr.rect_initHeight to "4px", R.attr.rect_align to "right")).laidOut(100, 40)
        val pixels = sound.drawn()
        assertEquals(Color.RED, pixels.getPixel(95, 20))
        assertEquals(Color.RED, pixels.getPixel(65, 20))
        assertEquals(0, pixels.getPixel(50, 20))
        // The 4px resting height reaches row 20 but not row 10.
        assertEquals(0, pixels.getPixel(95, 10)) // 静音时只有最小高度
        // A volume of 500 caps the ratio at 1; the ratio lives on the class, so every instance
        // shares it, and stop resets it to 0.
        sound.setVolume(500)
        assertEquals(1f, SoundRectView.volumeRatio)
        sound.start()
        sound.stop()
        assertEquals(0f, SoundRectView.volumeRatio)

        // With no size attributes and AT_MOST specs, the test expects a bar to cover (10, 20).
        val wrapped = SoundRectView(ctx, attrs(R.attr.rect_color to "#ff0000"))
        val atMost = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST) }
        wrapped.measure(atMost(100), atMost(40))
        wrapped.layout(0, 0, 100, 40)
        assertEquals(Color.RED, wrapped.drawn().getPixel(10, 20))
    }

    @Test
    fun richTextToolsPutImagesAndClicksIntoText() {
        val tv = TextView(ctx).apply { textSize = 20f }
        // Each bracketed marker becomes a CenterImageSpan, including the URL one, so there are two
        // spans; the first starts at index 1, just after the first character.
        RichTextTool.setRichText(tv, "看[drawable://${R.mipmap.ic_default_avatar}]了[http://127.0.0.1:9/a.png]")
        val text = tv.text as Spanned
        val spans = text.getSpans(0, text.length, CenterImageSpan::class.java)
        assertEquals(2, spans.size)
        assertEquals(1, text.getSpanStart(spans[0]))
        // The image is scaled to the TextView's text size in pixels.
        assertEquals(tv.textSize.toInt(), spans[0].drawable.bounds.height())

        val html = "ab<photo_name=x.png,photo_scale=1.5>cd"
        // true returns the photo_name values inside tags, and false returns the text around them.
        assertEquals(listOf("x.png"), RichStringUtils.getTextFromHtml(html, true))
        assertEquals(listOf("ab", "cd"), RichStringUtils.getTextFromHtml(html, false))
        // "(1)" is matched literally, so the span covers indices 1-4.
        val lit = RichStringUtils.highlight("第(1)集", "(1)")
        val hl = lit.getSpans(0, lit.length, ForegroundColorSpan::class.java).single()
        assertEquals(1, lit.getSpanStart(hl))
        assertEquals(4, lit.getSpanEnd(hl))

        val s = SpannableString("0123")
        // The image span replaces the character at the given index (2 to 3); index 9 is past the
        // end and adds nothing, and a colour span ending at 5 is cut to the length, 4.
        s.setImageSpan(R.mipmap.ic_default_avatar, 2)
        s.setImageSpan(R.mipmap.ic_default_avatar, 9)
        s.setColorSpan(Color.RED, 3, 5)
        val image = s.getSpans(0, 4, CenterImageSpan::class.java).single()
        assertEquals(3, s.getSpanEnd(image))
        val fm = Paint.FontMetricsInt()
        // getSize returns the drawable's width and widens the font metrics, so the line is at
        // least as tall as the image.
        assertEquals(image.drawable.bounds.right, image.getSize(Paint().apply { textSize = 10f }, s, 2, 3, fm))
        assertTrue(fm.descent - fm.ascent >= image.drawable.bounds.height()) // 行高撑到图片高
        assertEquals(4, s.getSpanEnd(s.getSpans(0, 4, ForegroundColorSpan::class.java).single()))

        val font = FontsSpan(ctx, R.mipmap.ic_default_avatar, 20, 30)
        // The expected bounds are 20 high and start 5 down, which centres them in 30.
        assertEquals(5, font.drawable.bounds.top)
        assertEquals(25, font.drawable.bounds.bottom)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun rtEditorMovementMethodClicksTheSpanUnderTheFinger() {
        var clicks = 0
        val tv = TextView(ctx)
        // addClickSpan appends "def" with a click span, giving "abcdef" with the span over 3-6.
        tv.text = SpannableStringBuilder("abc").apply { addClickSpan("def", onClick = Callback { clicks++ }) }
        tv.movementMethod = RTEditorMovementMethod.getInstance()
        // Attaching and laying out creates tv.layout, which tap() needs to find character
        // positions.
        tv.attached().laidOut(400, 100)
        fun tap(index: Int, action: Int) {
            // x is the midpoint of the character at index plus the left padding; y falls just
            // inside the first line.
            val x = tv.totalPaddingLeft + (tv.layout.getPrimaryHorizontal(index) + tv.layout.getPrimaryHorizontal(index + 1)) / 2
            tv.movementMethod.onTouchEvent(tv, tv.text as Spannable, MotionEvent.obtain(0, 0, action, x, tv.totalPaddingTop + 2f, 0))
        }
        // Pressing inside the span selects the span's whole range.
        tap(4, MotionEvent.ACTION_DOWN)
        assertEquals(3, tv.selectionStart)
        assertEquals(6, tv.selectionEnd)
        // Releasing over the span clicks once, and releasing at index 1, outside it, adds no
        // click.
        tap(4, MotionEvent.ACTION_UP)
        tap(1, MotionEvent.ACTION_UP)
        assertEquals(1, clicks)
    }
}
