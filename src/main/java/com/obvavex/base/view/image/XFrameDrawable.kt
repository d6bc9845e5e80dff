/*
 * Plays a frame-by-frame animation as a Drawable. Frames are DrawableItem entries, each naming a
 * resource id or an asset path and a display time. start() shows frame 0 and posts this object as
 * a Runnable through scheduleSelf. Each run() calls nextFrame(), which picks the next index,
 * counts finished passes and turns around in reverse mode; setFrame() then loads that frame's
 * bitmap and posts the next tick. Frames come from an animation-list XML resource or from an asset
 * directory read on a worker thread.
 */
package com.obvavex.base.view.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.SystemClock
import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Contexts
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.StringUtil
import org.xmlpull.v1.XmlPullParser

/**
 * 逐帧动画Drawable
 */
class XFrameDrawable(
    var totalTimes: Int,
    var repeatDelay: Int = 0,
    var isReverseMode: Boolean = false
) :
    Drawable(), Runnable, Animatable {
    /**
     * Bitmap of frame 0, set after loading. It is drawn only while no frame bitmap has been set,
     * and it gives the intrinsic size.
     */
    internal var mFirstBitmap: Bitmap? = null
    /**
     * Index of the frame last set; nextFrame() steps from it.
     */
    private var mCurFrame: Int = 0
    /**
     * True while a tick is scheduled; each unscheduleSelf() call clears it.
     */
    private var mRunning: Boolean = false
    /**
     * Bitmap of the current frame, loaded by setFrame().
     */
    private var mNextBitmap: Bitmap? = null
    /**
     * Set by start() and cleared by stop() or by setFrame() ending without a next tick;
     * setVisible() resumes only while it is set.
     */
    private var mStarted: Boolean = false
    /**
     * 1-based number of the pass in progress, compared with totalTimes by finished.
     */
    private var mCurrTimes: Int = 0
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * True while reverse mode walks from the last frame back toward frame 0.
     */
    private var isInversion: Boolean = false
    internal val drawableItems: MutableList<DrawableItem> = ArrayList()
    internal var listener: Listener? = null

    /**
     * True once the pass in progress is the last allowed one.
     */
    private val finished: Boolean
        get() = mCurrTimes >= totalTimes
    private val totalFrame: Int
        get() = drawableItems.size

    init {
        mPaint.isFilterBitmap = true
        mPaint.isDither = true
    }

    /**
     * Jumps to value modulo the frame count, so 7 with 5 frames gives 2; negative values and an
     * empty list are ignored. While running only the index moves and the scheduled tick continues
     * from it; otherwise the bitmap is loaded and no tick is scheduled.
     */
    fun showFrame(value: Int) {
        if (totalFrame > 0 && value >= 0) {
            if (mRunning) mCurFrame = value % totalFrame else setFrame(value % totalFrame, false)
            invalidateSelf()
        }
    }

    override fun start() {
        if (!mRunning && totalFrame > 0) {
            mStarted = true
            isInversion = false
            // Counts the first pass. With a single frame and totalTimes of 1 or less, finished is
            // already true, so the frame is shown without scheduling a tick.
            mCurrTimes = 1
            setFrame(0, totalFrame > 1 || !finished)
        }
    }

    override fun stop() {
        mStarted = false
        mCurFrame = 0
        isInversion = false
        // Makes finished read true.
        mCurrTimes = totalTimes
        unscheduleSelf(this)
    }

    fun clear() {
        stop()
        drawableItems.clear()
    }

    override fun isRunning(): Boolean {
        return mRunning
    }

    override fun run() {
        nextFrame()
    }

    /**
     * Dropping the pending tick through here also clears mRunning.
     */
    override fun unscheduleSelf(what: Runnable) {
        mRunning = false
        super.unscheduleSelf(what)
    }

    /**
     * Hiding, or any call while not started, drops the pending tick; becoming visible again after
     * start() resumes it.
     */
    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        val changed = super.setVisible(visible, restart)
        if (visible && mStarted) {
            if (restart || changed) {
                // In reverse mode a restart replays from the first pass; otherwise a stopped
                // animation resumes at the current frame, or turns around when the index lies past
                // either end.
                if (isReverseMode) {
                    if (restart) {
                        start()
                    } else if (!mRunning && !isInversion && mCurFrame >= totalFrame && !finished) {
                        isInversion = true
                        setFrame(totalFrame - 1, true)
                    } else if (!mRunning && isInversion && mCurFrame < 0 && !finished) {
                        isInversion = false
                        setFrame(0, true)
                    } else if (!mRunning) {
                        if (mCurFrame >= 0 && mCurFrame < totalFrame) {
                            setFrame(mCurFrame, true)
                        }
                    }
                } else {
                    // Because hiding clears mRunning, a hide and show during an earlier pass
                    // restarts at frame 0, while during the last pass it resumes at the current
                    // frame; the pass count is not reset.
                    setFrame(if (!restart && (mRunning || finished) && mCurFrame < totalFrame) mCurFrame else 0, true)
                }
            }
        } else {
            unscheduleSelf(this)
        }
        return changed
    }

    /**
     * An index outside the list calls stop() instead of showing anything.
     */
    private fun setFrame(frame: Int, runNext: Boolean) {
        if (frame < totalFrame && frame >= 0) {
            mCurFrame = frame
            invalidateSelf()
            if (totalFrame > mCurFrame) {
                // The bitmap is loaded on the calling thread for every frame; an item with neither
                // id nor path leaves it null, and draw() falls back to the first bitmap.
                val item = drawableItems[mCurFrame]
                mNextBitmap = when {
                    item.resId > 0 -> Contexts.getBitmap(item.resId)
                    item.assetsPath.isNotBlank() -> Contexts.getBitmap(item.assetsPath)
                    else -> null
                }
            }
            if (runNext) {
                mRunning = true
                // Walking backwards, the wait uses the duration of the frame below this one,
                // clamped at index 0.
                var duration = drawableItems[if (isInversion) Math.max(frame - 1, 0) else frame].duration
                // Ends of a pass wait repeatDelay longer: a last frame of 100 ms with repeatDelay
                // 500 schedules the next tick 600 ms later; walking back, frame 0 does the same.
                if (frame == 0 && isInversion || frame == totalFrame - 1) {
                    duration += repeatDelay
                }
                // scheduleSelf expects a time on the uptimeMillis clock.
                scheduleSelf(this, SystemClock.uptimeMillis() + duration)
            } else {
                // With no next tick the animation counts as not started, so setVisible() will not
                // resume it.
                mStarted = false
                unscheduleSelf(this)
            }
        } else {
            stop()
        }
    }

    /**
     * On the last pass the run ends on the last frame going forward or on frame 0 going back:
     * onAnimEnd() is called, then that frame is shown without a tick. With 4 frames, totalTimes 2
     * and no reverse mode: 0,1,2,3, then 0,1 and it stops on 3.
     */
    private fun nextFrame() {
        val over: Boolean
        var nextFrame: Int
        if (isInversion) {
            nextFrame = mCurFrame - 1
            over = finished && nextFrame <= 0
            if (over) {
                listener?.onAnimEnd()
            } else if (nextFrame < 0) {
                // Passing below 0 before the last pass starts a new forward pass at frame 1, since
                // frame 0 was just shown.
                mCurrTimes++
                isInversion = false
                nextFrame = 1
            }
        } else {
            nextFrame = mCurFrame + 1
            over = finished && nextFrame >= totalFrame - 1
            if (over) {
                listener?.onAnimEnd()
            } else if (nextFrame >= totalFrame) {
                // Running past the end starts a new pass at frame 0, or in reverse mode backwards
                // from the second-to-last frame so the last one is not repeated.
                mCurrTimes++
                nextFrame = if (isReverseMode) {
                    isInversion = true
                    Math.max(totalFrame - 2, 0)
                } else {
                    0
                }
            }
        }
        setFrame(nextFrame, !over)
    }

    override fun draw(canvas: Canvas) {
        mNextBitmap?.let {
            // The whole bitmap is scaled into bounds.
            canvas.drawBitmap(it, null, bounds, mPaint)
        } ?: mFirstBitmap?.let {
            canvas.drawBitmap(it, null, bounds, mPaint)
        }
    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE

    /**
     * Alpha changes have no effect on drawing.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.colorFilter = colorFilter
    }

    /**
     * Items are cleared only when the animation is running, so loading into a stopped drawable
     * appends to its existing frames.
     */
    fun loadFromXml(xmlRes: Int) {
        if (isRunning) {
            clear()
        }
        val xmlParser = Contexts.context.resources.getXml(xmlRes)
        try {
            var eventType = xmlParser.eventType
            var currentItem: DrawableItem? = null
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (xmlParser.name == "animation-list") {
                            for (i in 0 until xmlParser.attributeCount) {
                                if (xmlParser.getAttributeName(i) == "oneshot") {
                                    // oneshot is ignored
                                }
                            }
                        } else if (xmlParser.name == "item") {
                            var res = 0
                            var duration = 0
                            for (i in 0 until xmlParser.attributeCount) {
                                if (xmlParser.getAttributeName(i) == "drawable") {
                                    val attr = xmlParser.getAttributeValue(i)
                                    // Compiled XML stores a resource reference as '@' followed by
                                    // the decimal id.
                                    res = attr.substring(1).toInt()
                                } else if (xmlParser.getAttributeName(i) == "duration") {
                                    duration = xmlParser.getAttributeIntValue(i, -1)
                                }
                            }
                            // Items without a positive id and duration are skipped; inside a
                            // section they go to that section instead of the list.
                            if (res > 0 && duration > 0) {
                                if (currentItem == null) {
                                    drawableItems.add(DrawableItem(res, duration))
                                } else {
                                    currentItem.addChild(DrawableItem(res, duration))
                                }
                            }
                        } else if (xmlParser.name == "section") {
                            // Without a repeatCount attribute the section keeps 0 and adds
                            // nothing; an unparsable value gives 1.
                            currentItem = DrawableItem()
                            for (i in 0 until xmlParser.attributeCount) {
                                if (xmlParser.getAttributeName(i) == "repeatCount") {
                                    currentItem.repeatCount = xmlParser.getAttributeIntValue(i, 1)
                                }
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (xmlParser.name == "section") {
                            if (currentItem != null && !currentItem.children.isNullOrEmpty() && currentItem.repeatCount > 0) {
                                // The same child objects are appended repeatCount times, so 3
                                // items with repeatCount 2 add 6 entries.
                                for (i in 0 until currentItem.repeatCount) {
                                    drawableItems.addAll(currentItem.children!!)
                                }
                            }
                            currentItem = null
                        }
                    }
                }
                eventType = xmlParser.next()
            }
        } catch (e: Exception) {
            // Items parsed before an error stay in the list.
            e.printStackTrace()
        } finally {
            xmlParser.close()
        }
        if (totalFrame > 0) {
            // Lets the first frame show before start().
            mFirstBitmap = Contexts.getBitmap(drawableItems[0].resId)
            invalidateSelf()
        }
    }

    /**
     * Lists dirPath on a worker thread and turns its files into frames there; the UI callback then
     * sets the first bitmap and reports to listener.
     */
    fun loadFromAssetDir(dirPath: String, totalDuration: Int, listener: Listener) {
        this.listener = listener
        CommUtil.runOnWorkThread(object : BackgroundWork<Boolean> {
            override fun onBackground(): Boolean {
                try {
                    val assetNames = Contexts.context.resources.assets.list(dirPath)
                    assetNames?.let {
                        if (assetNames.size > 1) {
                            // Ordering by name length puts a9 before a10; the sort is stable, so
                            // names of equal length keep the listing order.
                            assetNames.sortBy { item ->
                                item.length
                            }
                        }
                        if (assetNames.isNotEmpty()) {
                            val assetsNamesUnused = mutableListOf<String>()
                            val duration = totalDuration / assetNames.size
                            var index = 0
                            // keep one frame per 50ms of the total duration
                            assetNames.forEach { item ->
                                val last = (index++) * duration
                                // A file is kept when its start time reaches 50 ms per frame kept
                                // so far, and each kept frame lasts 50 ms. For 1000 ms over 40
                                // files each share is 25 ms, so files 0, 2, 4 and so on are kept.
                                // With more files than milliseconds the share is 0 and only the
                                // first is kept.
                                if (last >= 50 * drawableItems.size) {
                                    drawableItems.add(DrawableItem(duration = 50).apply {
                                        assetsPath = "$dirPath/$item"
                                    })
                                } else {
                                    assetsNamesUnused.add(item)
                                }
                            }
                            if (assetsNamesUnused.isNotEmpty()) {
                                val unusedNames = StringUtil.combine(assetsNamesUnused.toTypedArray(), "\n")
                                CommUtil.log("XFrameDrawable --->",
                                        "资源总数：${assetNames.size}, 无用资源总数：${assetsNamesUnused.size}, 待删除：\n$unusedNames\n")
                            }
                        }
                    }
                    // True also for a null or empty listing; only an exception gives false.
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onUiCallback(data: Boolean) {
                CommUtil.log("XFrameDrawable", "资源加载完毕，加载数量：$totalFrame")
                if (totalFrame > 0) {
                    // The first bitmap comes from the first item's asset path.
                    mFirstBitmap = Contexts.getBitmap(drawableItems[0].assetsPath)
                    invalidateSelf()
                }
                this@XFrameDrawable.listener?.onLoaded(data)
            }
        })
    }

    override fun getIntrinsicWidth(): Int {
        // 0 until a first bitmap is loaded.
        return mFirstBitmap?.width ?: 0
    }

    override fun getIntrinsicHeight(): Int {
        return mFirstBitmap?.height ?: 0
    }

    /**
     * One frame from a resource id or an asset path, with its duration; as a section holder it
     * carries only children and repeatCount.
     */
    class DrawableItem(val resId: Int = 0, var duration: Int = 0) {
        var repeatCount: Int = 0
        var assetsPath: String = ""
        var children: MutableList<DrawableItem>? = null

        fun addChild(child: DrawableItem) {
            if (children == null) {
                children = mutableListOf()
            }
            children?.add(child)
        }
    }

    /**
     * onLoaded reports the asset load result; onAnimEnd fires when the last pass reaches its final
     * frame, not on stop().
     */
    interface Listener {
        fun onLoaded(success: Boolean)
        fun onAnimEnd()
    }
}
