/*
 * Glide target that takes a fully loaded bitmap and opens a save dialog for it over the given
 * WebViewActivity.
 */
package com.obvavex.base.activity

import android.graphics.Bitmap
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obvavex.base.util.CommUtil

class WebViewSaveImageTarget(val activity: WebViewActivity) : SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // Called by Glide only after a successful load; the transition argument is ignored.
        CommUtil.showSaveDialog(activity, resource)
    }

}
