/*
 * Extension helpers that coerce loosely typed values to numbers with a fallback, attach color,
 * size, bold, image and click spans to text ranges, and detach a view from its parent. The parse
 * functions share one pattern: a null receiver or any conversion failure yields the default
 * instead of an exception. The range-based span setters share a guard that skips, without any
 * error, a start outside the text or a non-positive length. They also clamp the end to the text
 * length, so callers may pass a length that runs past the end.
 */
package com.obvavex.base.util

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup

import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.view.image.CenterImageSpan

/**
 * Numbers are converted directly, so a Double 3.9 becomes 3. Anything else goes through toString,
 * so the string "3.5" fails Int parsing and returns the default -1.
 */
@JvmOverloads
fun Any?.parseInt(defaultValue: Int = -1): Int {
    if (this == null) {
        return defaultValue
    }
    try {
        return when (this) {
            is Int -> this
            is Long -> this.toInt()
            is Float -> this.toInt()
            is Double -> this.toInt()
            else -> this.toString().toInt()
        }
    } catch (e: Exception) {
    }
    return defaultValue
}

/**
 * Same pattern as parseInt: the String "12" parses to 12L, while "12L" or "" falls back to the
 * default.
 */
@JvmOverloads
fun Any?.parseLong(defaultValue: Long = -1): Long {
    if (this == null) {
        return defaultValue
    }
    try {
        return when (this) {
            is Long -> this
            is Int -> this.toLong()
            is Float -> this.toLong()
            is Double -> this.toLong()
            else -> this.toString().toLong()
        }
    } catch (e: Exception) {
    }
    return defaultValue
}

/**
 * Unlike the Int and Long versions, this one has no JvmOverloads, so Java callers must pass the
 * default explicitly.
 */
fun Any?.parseFloat(defaultValue: Float = 0f): Float {
    if (this == null) {
        return defaultValue
    }
    try {
        return when (this) {
            is Float -> this
            is Double -> this.toFloat()
            is Int -> this.toFloat()
            is Long -> this.toFloat()
            else -> this.toString().toFloat()
        }
    } catch (e: Exception) {
    }
    return defaultValue
}

fun Any?.parseDouble(defaultValue: Double = 0.0): Double {
    if (this == null) {
        return defaultValue
    }
    try {
        return when (this) {
            is Double -> this
            is Float -> this.toDouble()
            is Long -> this.toDouble()
            is Int -> this.toDouble()
            else -> this.toString().toDouble()
        }
    } catch (e: Exception) {
    }
    return defaultValue
}

/**
 * With a 10-character text, start 8 and length 5 colors only indices 8 and 9, because the end is
 * clamped to 10. The exclusive flags keep the span from growing when text is inserted at either
 * edge.
 */
fun Spannable.setColorSpan(color: Int, start: Int, length: Int) {
    if (start >= 0 && start < this.length && length > 0) {
        this.setSpan(ForegroundColorSpan(color), start, Math.min(start + length, this.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * The true flag makes the size a dp value rather than pixels.
 */
fun Spannable.setSizeSpan(dp: Int, start: Int, length: Int) {
    if (start >= 0 && start < this.length && length > 0) {
        this.setSpan(AbsoluteSizeSpan(dp, true), start, Math.min(start + length, this.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun Spannable.setBoldSpan(start: Int, length: Int) {
    if (start >= 0 && start < this.length && length > 0) {
        this.setSpan(StyleSpan(Typeface.BOLD), start, Math.min(start + length, this.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Centered mode wraps the drawable in CenterImageSpan; otherwise the Drawable overload picks an
 * alignment based on the Android version.
 */
fun Spannable.setImageSpan(resId: Int, index: Int, isCenter: Boolean = true) {
    if (isCenter) {
        this.setImageSpan(CenterImageSpan(Contexts.getDrawable(resId)), index)
    } else {
        this.setImageSpan(Contexts.getDrawable(resId), index)
    }
}

fun Spannable.setImageSpan(drawable: Drawable, index: Int) {
    if (index >= 0 && index < this.length) {
        // ALIGN_CENTER only exists from Android Q, so older versions fall back to bottom
        // alignment.
        val align = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ImageSpan.ALIGN_CENTER else ImageSpan.ALIGN_BOTTOM
        // ImageSpan draws with the drawable's bounds, so they are set to its intrinsic size first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The image covers the single character at index; the guard above makes the min always
        // equal index + 1.
        this.setSpan(ImageSpan(drawable, align), index, Math.min(index + 1, this.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

fun Spannable.setImageSpan(span: ImageSpan, index: Int) {
    if (index >= 0 && index < this.length) {
        this.setSpan(span, index, Math.min(index + 1, this.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Int.MAX_VALUE means no color, so the paint keeps the link color that super.updateDrawState
 * applies. The callback receives null because a click carries no result.
 */
fun Spannable.setClickSpan(start: Int, length: Int, color: Int = Int.MAX_VALUE, showLine: Boolean = false, onClick: Callback<Void?>) {
    if (start >= 0 && start < this.length && length > 0) {
        this.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                if (color != Int.MAX_VALUE) {
                    ds.color = color
                }
                // Replaces the underline setting that the base class applies.
                ds.isUnderlineText = showLine
            }

            override fun onClick(widget: View) {
                onClick.onResult(null)
            }
        }, start, Math.min(start + length, this.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * append with a span attaches it across exactly the appended text. Null or blank text appends
 * nothing and registers no click.
 */
fun SpannableStringBuilder.addClickSpan(text: String?, color: Int = Int.MAX_VALUE, showLine: Boolean = false, onClick: Callback<Void?>) {
    if (!text.isNullOrBlank()) {
        this.append(text, object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                if (color != Int.MAX_VALUE) {
                    ds.color = color
                }
                ds.isUnderlineText = showLine
            }

            override fun onClick(widget: View) {
                onClick.onResult(null)
            }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}

/**
 * Does nothing when the view is detached or its parent is not a ViewGroup.
 */
fun View.removeFromParent() {
    val parent = this.parent
    val group = if (parent is ViewGroup) {
        parent
    } else {
        null
    }
    if (group != null) {
        group.removeView(this)
    }
}
