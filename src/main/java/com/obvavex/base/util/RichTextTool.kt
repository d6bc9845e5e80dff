package com.obvavex.base.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.library.Contexts
import com.obvavex.base.view.image.CenterImageSpan
import java.util.regex.Pattern

object RichTextTool {

    fun setRichText(view: TextView, text: String?) {
        val imageSize = view.textSize.toInt()
        val richString = SpannableString(text ?: "")
        // Matches '[' then one or more non-']' characters then ']'; bracketed text with any other
        // prefix stays as plain text.
        val pattern = Pattern.compile("\\[[^\\]]+\\]")
        val matcher = pattern.matcher(richString)
        while (matcher.find()) {
            val str = matcher.group()
            if (str.startsWith("[http://")) {
                val drawableFromNet = URLDrawable()
                richString.setSpan(
                    CenterImageSpan(drawableFromNet),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val url = str.substring(1, str.length-1)
                loadNetworkImage(view, url, drawableFromNet, imageSize)
            } else if (str.startsWith("[drawable://")) {
                // The id text must be a decimal integer, or toInt throws NumberFormatException.
                val drawableResId = str.substring("[drawable://".length, str.length - 1).toInt()
                val drawable = Contexts.getDrawable(drawableResId)
                // Keeps the aspect ratio at height imageSize: a 20x10 drawable with 30px text gets
                // bounds 60x30.
                val scale = (drawable.intrinsicWidth * 1f / drawable.intrinsicHeight)
                drawable.setBounds(0, 0, (imageSize*scale).toInt(), imageSize)
                richString.setSpan(
                    CenterImageSpan(drawable),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        view.text = richString
    }

    /**
     * Draws nothing until the load callback assigns drawable.
     */
    private class URLDrawable : BitmapDrawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            if (drawable != null) {
                drawable!!.draw(canvas)
            }
        }
    }

    private fun loadNetworkImage(
        view: TextView,
        url: String,
        drawableFromNet: URLDrawable,
        imageSize: Int
    ) {
        // Asks for three times the text size; if glideRequests is null nothing loads and the
        // placeholder stays empty.
        Contexts.glideRequests?.asBitmap()?.load(StringUtil.getThumbnailUrl(url, imageSize* 3, imageSize* 3))?.override(imageSize* 3)?.fitCenter()?.into(object : CustomTarget<Bitmap?>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap?>?) {
                val originalWidth = bitmap.width
                val originalHeight = bitmap.height
                val scale = originalWidth * 1f / originalHeight
                val width = (scale*imageSize).toInt()
                val height = imageSize
                val drawable: Drawable = BitmapDrawable(view.resources, bitmap)
                drawable.setBounds(0, 0, width, height)
                // The span holds the placeholder, not the inner drawable, so both get the loaded
                // size.
                drawableFromNet.setBounds(0, 0, width, height)
                drawableFromNet.drawable = drawable
                drawableFromNet.invalidateSelf()
                view.text = view.text // 重新排版，使图片span按新的宽高测量
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }
}
