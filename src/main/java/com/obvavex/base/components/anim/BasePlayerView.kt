/*
 * Base view for an animation player. start only stores the parameters and the status callback for
 * subclasses to use. stopSelf is the shared stop path, called directly or when the view leaves its
 * window: it may remove the view from its parent and then reports onStop with the stored params.
 */
package com.obvavex.base.components.anim

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.obvavex.base.components.AnimStatusCallback
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.util.removeFromParent

open class BasePlayerView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, set: AttributeSet?) : super(context, set)
    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle)

    protected var params: AnimationParams? = null
    protected var statusCallback: AnimStatusCallback? = null

    protected var removeOnStop: Boolean = true

    protected var stopped: Boolean = false

    open fun start(params: AnimationParams, statusCallback: AnimStatusCallback?) {
        this.params = params
        this.statusCallback = statusCallback
    }

    open fun stopSelf() {
        // stopped is set before removal, so a second call through onDetachedFromWindow during
        // removal returns here without reporting onStop again.
        if (!stopped) {
            stopped = true
            if (removeOnStop) {
                removeFromParent()
            }
            statusCallback?.onStop(params)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopSelf()
    }
}
