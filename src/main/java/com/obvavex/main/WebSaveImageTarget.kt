/*
 * A Glide target that, once a bitmap has loaded, passes it along with its WebActivity to
 * CommUtil.showSaveDialog. It holds no state other than that activity.
 */
package com.obvavex.main

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.util.CommUtil

class WebSaveImageTarget(private val activity: WebActivity) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        CommUtil.showSaveDialog(activity, resource)
    }
}
