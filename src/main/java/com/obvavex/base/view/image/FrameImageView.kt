/*
 * An image view that plays frame animations through an XFrameDrawable, loaded from an XML resource
 * or an asset folder. The constructor reads styled attributes and loads whichever source is set.
 * XML loads install the drawable at once. Asset loads install it only when the loader reports
 * success. Each new drawable gets the view's current totalTimes, repeatDelay and repeatReverse.
 * Control calls do nothing unless the current drawable is an XFrameDrawable.
 */
package com.obvavex.base.view.image

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.obvavex.base.R
import com.obvavex.base.library.Callback

class FrameImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var duration = 3000
    private var autoPlay = false
    private var totalTimes = 0
    private var repeatDelay = 0
    private var repeatReverse = false

    /**
     * False whenever the shown drawable is not an XFrameDrawable.
     */
    val isRunning: Boolean
        get() {
            val drawable = drawable
            return drawable is XFrameDrawable && drawable.isRunning
        }

    init {
        // Defaults that the attribute reads below overwrite.
        autoPlay = true
        totalTimes = 1
        val array = context.obtainStyledAttributes(attrs, R.styleable.FrameImageView)
        val xmlRes = array.getResourceId(R.styleable.FrameImageView_xmlRes, -1)
        val assetDir = array.getString(R.styleable.FrameImageView_assetDir)
        duration = array.getInteger(R.styleable.FrameImageView_totalDuration, 3000)
        // Counts extra plays, so a repeatCount of 2 gives totalTimes 3.
        val repeatCount = array.getInteger(R.styleable.FrameImageView_repeatCount, 0)
        // A negative repeat count plays forever.
        setTotalTimes(if (repeatCount >= 0) repeatCount + 1 else Int.MAX_VALUE)
        autoPlay = array.getBoolean(R.styleable.FrameImageView_autoPlay, true)
        repeatDelay = array.getInteger(R.styleable.FrameImageView_repeatDelay, 0)
        repeatReverse = array.getBoolean(R.styleable.FrameImageView_repeatReverse, false)
        // A resource id takes priority over an asset folder; the -1 default means the attribute is
        // absent.
        if (xmlRes > 0) {
            loadFromXmlRes(xmlRes, autoPlay)
        } else if (!assetDir.isNullOrBlank()) {
            loadFromAssetDir(assetDir, autoPlay)
        }
        array.recycle()
    }

    fun getTotalTimes(): Int {
        return totalTimes
    }

    fun setTotalTimes(totalTimes: Int) {
        this.totalTimes = totalTimes
        (drawable as? XFrameDrawable)?.totalTimes = totalTimes
    }

    fun showFrame(index: Int) {
        (drawable as? XFrameDrawable)?.showFrame(index)
    }

    fun start() {
        (drawable as? XFrameDrawable)?.start()
    }

    fun start(assetDir: String, animEndCallback: Callback<Void>? = null) {
        loadFromAssetDir(assetDir, true, animEndCallback)
    }

    fun start(xmlRes: Int) {
        loadFromXmlRes(xmlRes, true)
    }

    /**
     * Without a count this repeats Int.MAX_VALUE times, and it only prepares frames without
     * starting them.
     */
    fun configXmlRes(xmlRes: Int, totalTimes: Int = Int.MAX_VALUE) {
        setTotalTimes(totalTimes)
        loadFromXmlRes(xmlRes, false)
    }

    fun stop() {
        (drawable as? XFrameDrawable)?.stop()
    }

    private fun loadFromXmlRes(xmlRes: Int, startNow: Boolean) {
        (drawable as? XFrameDrawable)?.clear()
        // The old drawable's frames are cleared before the replacement is built.
        val frameDrawable = XFrameDrawable(totalTimes, repeatDelay, repeatReverse)
        frameDrawable.loadFromXml(xmlRes)
        setImageDrawable(frameDrawable)
        if (startNow) frameDrawable.start()
    }

    private fun loadFromAssetDir(
        dirPath: String, startNow: Boolean, animEndCallback: Callback<Void>? = null
    ) {
        val frameDrawable = XFrameDrawable(totalTimes, repeatDelay, repeatReverse)
        frameDrawable.loadFromAssetDir(dirPath, duration, object : XFrameDrawable.Listener {
            override fun onLoaded(success: Boolean) {
                // A failed load, or one that ends after the view left the window, is not
                // installed, and the old drawable stays.
                if (success && isAttachedToWindow) {
                    (drawable as? XFrameDrawable)?.clear()
                    setImageDrawable(frameDrawable)
                    if (startNow) frameDrawable.start()
                }
            }

            override fun onAnimEnd() {
                // The callback gets null because Void has no instance.
                animEndCallback?.onResult(null)
            }
        })
    }

    /**
     * Frames are released on detach.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (drawable as? XFrameDrawable)?.clear()
    }
}
