/*
 * Checks how the Super* views turn their ss_ attributes into background shape, fill, border, text,
 * image and measured size, and how RoundShadowDrawable and SkewDrawable paint. Each view is built
 * from the shared themed context and an attrs() list, then read back through helpers that cast the
 * background to GradientDrawable and use its Robolectric shadow for the stroke. Selection, disable
 * and level setters are toggled after construction to confirm that each state takes its own
 * attribute set and that leaving a state restores the earlier look. Drawing checks render into a
 * 100x100 bitmap and sample pixels.
 */
package com.obvavex.base.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import com.obvavex.base.R
import com.obvavex.base.view.image.SkewDrawable
import com.obvavex.view.ss.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** SuperHelper's attributes through the Super* views, and the drawables that paint backgrounds. */
@RunWith(RobolectricTestRunner::class)
class SuperViewsTest {

    private val ctx = themed()

    /**
     * The cast throws when the background isn't a GradientDrawable, so shadow backgrounds are
     * checked with `is` instead.
     */
    private fun View.bg() = background as GradientDrawable
    /**
     * Only a solid fill has a colour here; gradient backgrounds are read through colors, where
     * `!!` would fail.
     */
    private fun View.bgColor() = bg().color!!.defaultColor
    /**
     * GradientDrawable has no public stroke getter, so the shadow's recorded stroke colour is
     * used.
     */
    private fun View.stroke() = shadowOf(bg()).strokeColor

    /**
     * The bounds match the bitmap, so pixel coordinates map one to one; pixels the drawable
     * doesn't paint stay 0.
     */
    private fun Drawable.drawn() = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also {
        setBounds(0, 0, 100, 100)
        draw(Canvas(it))
    }

    @Test
    fun superTextViewPaintsItsShapeAndSwitchesWhenSelected() {
        // Sizes are given in px, so they are not scaled by density: "10px" must give cornerRadius
        // 10f.
        val tv = SuperTextView(ctx, attrs(R.attr.ss_colorNormal to "#ff0000", R.attr.ss_colorSelected to "#00ff00",
            R.attr.ss_corner to "10px", R.attr.ss_borderWidth to "2px", R.attr.ss_borderColor to "#0000ff",
            R.attr.ss_borderColorSelected to "#ffff00", R.attr.ss_textNormal to "关注", R.attr.ss_textSelected to "已关注",
            R.attr.ss_textColorNormal to "#111111", R.attr.ss_textColorSelected to "#222222"))
        assertEquals(Color.RED, tv.bgColor())
        assertEquals(10f, tv.bg().cornerRadius)
        assertEquals(2, shadowOf(tv.bg()).strokeWidth)
        assertEquals(Color.BLUE, tv.stroke())
        assertEquals("关注", tv.text.toString())
        assertEquals(0xff111111.toInt(), tv.currentTextColor)

        tv.isSelected = true
        assertEquals("已关注", tv.text.toString())
        assertEquals(0xff222222.toInt(), tv.currentTextColor)
        assertEquals(Color.GREEN, tv.bgColor())
        assertEquals(Color.YELLOW, tv.stroke())
        tv.isSelected = false
        assertEquals("关注", tv.text.toString())
        assertEquals(Color.RED, tv.bgColor())
        assertEquals(Color.BLUE, tv.stroke())
    }

    @Test
    fun disabledSuperViewIgnoresSelectionUntilEnabled() {
        val tv = SuperTextView(ctx, attrs(R.attr.ss_isDisable to "true", R.attr.ss_colorNormal to "#ff0000",
            R.attr.ss_colorDisable to "#888888", R.attr.ss_colorSelected to "#00ff00",
            R.attr.ss_textColorNormal to "#111111", R.attr.ss_textColorDisable to "#999999"))
        assertFalse(tv.isEnabled)
        assertEquals(0xff888888.toInt(), tv.bgColor())
        assertEquals(0xff999999.toInt(), tv.currentTextColor)
        // While disabled, setting the selection is refused, so the getter still reads false.
        tv.isSuperSelected = true
        assertFalse(tv.isSuperSelected)

        // Clearing the disable flag re-enables the view and brings back the normal colours, after
        // which selection works again.
        tv.isSuperDisable = false
        assertTrue(tv.isEnabled)
        assertEquals(Color.RED, tv.bgColor())
        assertEquals(0xff111111.toInt(), tv.currentTextColor)
        tv.isSuperSelected = true
        assertEquals(Color.GREEN, tv.bgColor())
    }

    @Test
    fun gradientCornersAndShapeComeFromTheAttributes() {
        // The direction is given by the orientation's name, so "TOP_BOTTOM" maps to that
        // GradientDrawable.Orientation.
        val gradient = SuperView(ctx, attrs(R.attr.ss_colorStart to "#ff0000", R.attr.ss_colorEnd to "#0000ff",
            R.attr.ss_colorDirection to "TOP_BOTTOM")).bg()
        assertArrayEquals(intArrayOf(Color.RED, Color.BLUE), gradient.colors)
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gradient.orientation)
        val toggled = SuperView(ctx, attrs(R.attr.ss_colorStart to "#ff0000", R.attr.ss_colorEnd to "#0000ff"))
        // A disable/enable round trip must not swap the start/end gradient for a solid colour.
        toggled.isSuperDisable = true
        toggled.isSuperDisable = false
        assertArrayEquals(intArrayOf(Color.RED, Color.BLUE), toggled.bg().colors) // 渐变还在
        val shadowed = SuperView(ctx, attrs(R.attr.ss_shadowSize to "8px", R.attr.ss_shadowColorStart to "#ff000000",
            R.attr.ss_shadowColorEnd to "#00000000"))
        // Likewise, a selection round trip must keep the shadow drawable rather than a plain
        // GradientDrawable.
        shadowed.isSuperSelected = true
        shadowed.isSuperSelected = false
        assertTrue(shadowed.background is RoundShadowDrawable)
        // cornerRadii holds x,y pairs for top-left, top-right, bottom-right and bottom-left, so a
        // top radius of 8 fills the first four values and a left radius of 6 fills indices 0-1 and
        // 6-7.
        assertArrayEquals(floatArrayOf(8f, 8f, 8f, 8f, 0f, 0f, 0f, 0f),
            SuperView(ctx, attrs(R.attr.ss_cornerTop to "8px")).bg().cornerRadii, 0f)
        assertArrayEquals(floatArrayOf(6f, 6f, 0f, 0f, 0f, 0f, 6f, 6f),
            SuperView(ctx, attrs(R.attr.ss_cornerLeft to "6px")).bg().cornerRadii, 0f)
        assertEquals(GradientDrawable.OVAL, SuperView(ctx, attrs(R.attr.ss_shape to "circle")).bg().shape)
    }

    @Test
    fun levelsSwitchTheBackgroundTheBorderAndTheImage() {
        val frame = SuperFrameLayout(ctx, attrs(R.attr.ss_colorNormal to "#ff0000", R.attr.ss_colorNormalFirst to "#111111",
            R.attr.ss_bgSecond to "@drawable/round_white", R.attr.ss_borderWidth to "2px",
            R.attr.ss_borderColorFirst to "#333333", R.attr.ss_aspectRatio to "2"))
        // The level constants pick the First/Second attribute variants; background and border
        // levels are set separately.
        frame.bgLevel = SuperHelper.levelFirst
        assertEquals(0xff111111.toInt(), frame.bgColor())
        frame.borderLevel = SuperHelper.levelFirst
        assertEquals(0xff333333.toInt(), frame.stroke())
        frame.bgLevel = SuperHelper.levelSecond
        // A drawable reference replaces the GradientDrawable, so the resource id it came from is
        // compared instead of a colour.
        assertEquals(R.drawable.round_white, shadowOf(frame.background).createdFromResId)
        frame.bgLevel = SuperHelper.levelDefault
        assertEquals(Color.RED, frame.bgColor())
        // Width is fixed at 400 and the height spec is 0 (UNSPECIFIED), so aspect ratio 2 gives
        // 400 / 2 = 200.
        frame.measure(exactly(400), 0)
        assertEquals(200, frame.measuredHeight)

        val image = SuperImageView(ctx, attrs(R.attr.ss_srcDefault to "@mipmap/ic_search_icon",
            R.attr.ss_srcSelected to "@mipmap/ic_eye_open", R.attr.ss_srcFirst to "@mipmap/ic_pwd_close"))
        // Images are identified by the resource they were created from.
        fun src() = shadowOf(image.drawable).createdFromResId
        assertEquals(R.mipmap.ic_search_icon, src())
        image.isSelected = true
        assertEquals(R.mipmap.ic_eye_open, src())
        image.isSelected = false
        image.srcLevel = SuperHelper.levelFirst
        assertEquals(R.mipmap.ic_pwd_close, src())

        val pressed = SuperImageView(ctx, attrs(R.attr.ss_srcDefault to "@mipmap/ic_search_icon",
            R.attr.ss_srcPressed to "@mipmap/ic_eye_open"))
        fun touch(action: Int) = pressed.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        fun pressedSrc() = shadowOf(pressed.drawable).createdFromResId
        // The click listener makes the view clickable; ACTION_DOWN then shows ss_srcPressed, and
        // ACTION_CANCEL returns to ss_srcDefault.
        pressed.setOnClickListener { }
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(R.mipmap.ic_eye_open, pressedSrc())
        touch(MotionEvent.ACTION_CANCEL)
        assertEquals(R.mipmap.ic_search_icon, pressedSrc())
        pressed.isClickable = false // 收不到抬起，不显示按下图
        touch(MotionEvent.ACTION_DOWN)
        assertEquals(R.mipmap.ic_search_icon, pressedSrc())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shadowAndSkewDrawablesPaintTheirAreas() {
        val card = SuperView(ctx, attrs(R.attr.ss_shadowSize to "8px", R.attr.ss_shadowColorStart to "#ff000000",
            R.attr.ss_shadowColorEnd to "#00000000", R.attr.ss_colorNormal to "#ffffff", R.attr.ss_corner to "10px"))
        assertTrue(card.background is RoundShadowDrawable)
        // The shadow reserves padding inside the view, with more on top than on the left.
        assertEquals(11, card.paddingLeft)
        assertEquals(15, card.paddingTop)
        // At the centre the white card shows; near the bottom edge some shadow alpha remains; row
        // 1 at the top is fully transparent.
        val shadow = card.background.drawn()
        assertEquals(Color.WHITE, shadow.getPixel(50, 50))
        assertTrue(Color.alpha(shadow.getPixel(50, 92)) > 0) // 阴影下移
        assertEquals(0, shadow.getPixel(50, 1))

        // The sampled pixels fit a dividing line from 25% of the height at the left edge to 75% at
        // the right: at x=5, y=15 lies above it and y=40 below, and at x=95, y=60 lies above and
        // y=85 below.
        val skew = SkewDrawable.builder().topColor(Color.RED).bottomColor(Color.BLUE).leftPercent(0.25f).rightPercent(0.75f)
        val slanted = skew.build().drawn()
        assertEquals(Color.RED, slanted.getPixel(5, 15))
        assertEquals(Color.BLUE, slanted.getPixel(5, 40))
        assertEquals(Color.RED, slanted.getPixel(95, 60))
        assertEquals(Color.BLUE, slanted.getPixel(95, 85))
        // Built again from the same builder chain, with the right percent at 0.25 and reversal on;
        // the pixels are sampled at x=50.
        val reversed = skew.rightPercent(0.25f).reversal(true).build().drawn()
        assertEquals(Color.RED, reversed.getPixel(50, 65))
        assertEquals(Color.BLUE, reversed.getPixel(50, 85))
        // A left distance of 200 lies beyond the 100px bounds, and the expected pixel is white
        // rather than the top colour.
        assertEquals(Color.WHITE, SkewDrawable.builder().topColor(Color.RED).leftDistance(200).build().drawn().getPixel(2, 2)) // 参数值错误
    }
}
