/*
 * Container that plays a request only when isNoneQueue is true and silently ignores all others;
 * its status callback does nothing on stop.
 */
package com.obvavex.base.components.anim

import android.content.Context

import com.obvavex.base.components.AnimStatusCallback
import com.obvavex.base.components.AnimationParams

open class NoQueueContainerView(context: Context) : DefaultContainerView(context) {

    override val statusCallback: AnimStatusCallback = object : AnimStatusCallback {
        override fun onStop(params: AnimationParams?) {
        }
    }

    override fun start(params: AnimationParams) {
        if (params.isNoneQueue()) {
            playAnimation(params)
        }
    }
}
