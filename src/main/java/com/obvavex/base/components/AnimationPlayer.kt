/*
 * Shows animation requests in per-queue container views inside one full-screen FrameLayout added
 * to the current activity's decor view. start filters by the allow and deny page lists and the
 * activity's own check, then finds or creates the container tagged with the request's queueNo and
 * passes it the params. stopAll detaches the whole root, so the next start builds a new one.
 */
package com.obvavex.base.components

import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvavex.base.R
import com.obvavex.base.components.anim.DefaultContainerView
import com.obvavex.base.components.anim.NoQueueContainerView
import com.obvavex.base.library.Contexts
import com.obvavex.base.util.removeFromParent

object AnimationPlayer {

    /**
     * 当前页面视图
     */
    private fun getCurrentViewRoot(): FrameLayout? {
        val context = Contexts.currentActivity ?: return null
        if (context.isRunning.not()) return null
        // A view needs both the id and the tag to be reused; otherwise a new root is created and
        // added.
        return (context.window.decorView.findViewById<FrameLayout?>(R.id.globalAnimRootView)
            ?.takeIf { it.tag == "globalAnimRootView" } ?: FrameLayout(context).apply {
            id = R.id.globalAnimRootView
            tag = "globalAnimRootView"
            (context.window.decorView as ViewGroup).addView(this,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        })
    }

    /**
     * 获取对应队列容器
     */
    private fun getQueueView(no: Int): DefaultContainerView? {
        val parentView = getCurrentViewRoot() ?: return null
        // One container per queue number tag, e.g. queueFloat uses "AnimPlayerView_root_1";
        // queueNone gets the no-queue variant.
        return (parentView.findViewWithTag<DefaultContainerView>("AnimPlayerView_root_$no")
            ?: if (no == AnimationParams.queueNone) {
                NoQueueContainerView(parentView.context)
            } else {
                DefaultContainerView(parentView.context)
            }.apply {
                tag = "AnimPlayerView_root_$no"
                parentView.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            })
    }

    fun start(params: AnimationParams) {
        val currentActivity = Contexts.currentActivity ?: return
        // A null or empty allow list allows every page; names are matched against the activity's
        // full class name.
        if (params.allowPageNames.isNullOrEmpty().not()) {
            if (!params.allowPageNames!!.contains(currentActivity.javaClass.name)) {
                return
            }
        }
        if (params.disallowPageNames.isNullOrEmpty().not()) {
            if (params.disallowPageNames!!.contains(currentActivity.javaClass.name)) {
                return
            }
        }
        if (currentActivity.isRunning.not() || !currentActivity.allowGlobalAnim(params)) return
        // If no root can be obtained, the request is dropped without notice.
        getQueueView(params.queueNo)?.start(params)
    }

    fun stopAll() {
        val parentView = getCurrentViewRoot() ?: return
        if (!parentView.isAttachedToWindow) return
        // Removing the root also removes every queue container in it.
        parentView.removeFromParent()
    }
}
