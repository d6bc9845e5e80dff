/*
 * Queues animation requests and plays them one at a time in a full-size frame layout. start orders
 * each request and calls checkPlaying to decide whether the current one must be interrupted.
 * playNext takes the head, and playAnimation dispatches it by type. When a player view stops,
 * statusCallback advances the queue. When the queue runs dry, the container clears itself and
 * detaches from its parent.
 */
package com.obvavex.base.components.anim

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvavex.base.components.AnimStatusCallback
import com.obvavex.base.components.AnimationParams
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.util.removeFromParent

import java.util.LinkedList

open class DefaultContainerView(context: Context) : FrameLayout(context) {

    /**
     * Pending requests; the head plays next, and orderFirst requests are pushed onto the front.
     */
    private val queue: LinkedList<AnimationParams> = LinkedList()

    /**
     * The playing request and the view rendering it, or null when idle; checkPlaying reads this to
     * decide whether to interrupt.
     */
    private var playingItem: Pair<AnimationParams, BasePlayerView>? = null

    /**
     * Interrupted requests skip playNext because checkPlaying calls playNext itself right after
     * stopping them, which keeps the queue from advancing twice.
     */
    protected open val statusCallback = object : AnimStatusCallback {
        override fun onStop(params: AnimationParams?) {
            params?.listener?.onEnd(params)
            if (params == null || !params.isInterrupt) {
                playNext()
            }
        }
    }

    private fun setPlayingItem(params: AnimationParams, view: BasePlayerView) {
        // A view that is already attached is reused; otherwise it is added filling the container.
        if (view.parent == null) {
            addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        playingItem = Pair(params, view)
        view.start(params, statusCallback)
    }

    /**
     * orderSingle drops pending requests but lets the current one finish unless it timed out;
     * orderSingleTop also stops the current one; orderFirst jumps the queue and stops the current
     * one; anything else is appended. With X playing and queue [A, B], an orderFirst C gives [C,
     * A, B], X is interrupted and C starts.
     */
    open fun start(params: AnimationParams) {
        when (params.order) {
            AnimationParams.orderSingle -> {
                queue.clear()
                queue.offer(params)
                checkPlaying(false)
            }
            AnimationParams.orderSingleTop -> {
                queue.clear()
                queue.offer(params)
                checkPlaying(true)
            }
            AnimationParams.orderFirst -> {
                queue.offerFirst(params)
                checkPlaying(true)
            }
            else -> {
                queue.offer(params)
                checkPlaying(false)
            }
        }
    }

    private fun checkPlaying(stopNow: Boolean) {
        // Proceed when forced, when nothing is playing, or when the current item has timed out
        if (stopNow || playingItem?.first?.isTimeout() != false) {
            playingItem?.let {
                it.first.isInterrupt = true
                it.second.stopSelf()
            }
            playNext()
        }
    }

    private fun playNext() {
        playingItem = null
        val item = queue.poll()
        // An empty queue tears the container down instead of waiting for more requests.
        if (item == null) {
            destroy()
            return
        }
        playAnimation(item)
    }

    private fun playGiftSimple(params: AnimationParams) {
    }

    private fun playEffect(params: AnimationParams) {
        playNext()
    }

    private fun playDropping(params: AnimationParams) {
    }

    private fun playFloatGift(params: AnimationParams) {
    }

    fun playAnimation(params: AnimationParams) {
        params.listener?.onStart(params)
        params.startTimestamp = System.currentTimeMillis()
        when (params.type) {
            AnimationParams.typeGift -> {
                if (params.isEffectUrl()) {
                    playEffect(params)
                } else if (!params.giftInfo.imgUrl.isNullOrBlank()) {
                    playGiftSimple(params)
                } else if (params.isGiftDrop()) {
                    playDropping(params)
                } else {
                    // Gift requests with no effect URL, image or drop are skipped by moving
                    // straight on.
                    playNext()
                }
            }

            AnimationParams.typeDropping -> {
                playDropping(params)
            }
            AnimationParams.typeEffect -> {
                playEffect(params)
            }
            AnimationParams.typeGlobalGift,
            AnimationParams.typeGlobalLove,
            AnimationParams.typeMagicBall,
            AnimationParams.typeLuckGift,
            AnimationParams.typeGlobalAward,
            AnimationParams.typePrayGift -> {
                playFloatGift(params)
            }
            else -> {
                // Other types go to ModuleRouter; when it returns no view, playingItem stays null,
                // so the next start call plays at once.
                val animView = ModuleRouter.handleGlobalAnimation(this, params)
                if (animView != null) {
                    setPlayingItem(params, animView)
                }
            }
        }
    }

    fun destroy() {
        queue.clear()
        playingItem = null
        this.removeFromParent()
    }
}
