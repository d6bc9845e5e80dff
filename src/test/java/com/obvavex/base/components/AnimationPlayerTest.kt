/*
 * Tests how the global animation player routes, queues and filters animations across pages. A
 * module service is registered that plays only the VIP-open type, through a Player that records
 * itself in playing and logs "play <name>"; each item's listener logs "end <name>". Each test
 * starts items with start(), ends them through stopSelf() on entries in playing, and compares the
 * log with the expected order. setUp registers the module before building AnimPage, and tearDown
 * destroys the page and unregisters the module.
 */
package com.obvavex.base.components

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.components.anim.BasePlayerView
import com.obvavex.base.components.anim.DefaultContainerView
import com.obvavex.base.components.anim.NoQueueContainerView
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.BaseModuleService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * allowGlobalAnim returns the allow flag, so a test can make the page itself refuse animations.
 */
class AnimPage : BaseActivity() {
    var allow = true
    override fun allowGlobalAnim(params: AnimationParams) = allow
}

@RunWith(RobolectricTestRunner::class)
class AnimationPlayerTest {

    /**
     * Plays and ends from every player and listener, in call order.
     */
    private val log = mutableListOf<String>()
    /**
     * Players in the order they started; tests end an animation by calling stopSelf on an entry.
     */
    private val playing = mutableListOf<BasePlayerView>()
    private lateinit var page: ActivityController<AnimPage>

    /**
     * An inner class, so each start can reach the test's playing list and log.
     */
    inner class Player(context: Context) : BasePlayerView(context) {
        override fun start(params: AnimationParams, statusCallback: AnimStatusCallback?) {
            super.start(params, statusCallback)
            playing += this
            log += "play ${params.extObj}"
        }
    }

    /** A module that plays the VIP-open animation, registered as the modules' AppLikes register theirs. */
    private val module = object : BaseModuleService {
        override fun onInit() {}
        override fun onLogChanged(isLogin: Boolean) {}
        // Only the VIP-open type gets a player; any other type gets null, so the typeEffect item
        // in the tests never plays.
        override fun handleGlobalAnimation(parent: ViewGroup, params: AnimationParams) =
            if (params.type == AnimationParams.typeVipOpen) Player(parent.context) else null
    }

    /**
     * Puts the name in extObj, attaches a listener that logs the end, starts the item and returns
     * the params, so callers can still change fields such as startTimestamp.
     */
    private fun start(name: String, order: Int = 0, queue: Int = 0, kind: Int = AnimationParams.typeVipOpen) =
        AnimationParams().apply {
            type = kind; this.order = order; queueNo = queue; extObj = name
            listener = object : AnimStatusListener() {
                override fun onEnd(params: AnimationParams) { log += "end $name" }
            }
            AnimationPlayer.start(this)
        }

    /**
     * Null until the player has attached its overlay to the page.
     */
    private val overlay: FrameLayout? get() = page.get().window.decorView.findViewById(R.id.globalAnimRootView)

    @Before
    fun setUp() {
        ModuleRouter.addService("AnimTestModule", module)
        page = Robolectric.buildActivity(AnimPage::class.java).setup()
    }

    @After
    fun tearDown() {
        page.destroy()
        ModuleRouter.removeService("AnimTestModule")
    }

    @Test
    fun aTypeTheBaseDoesNotPlayGoesToTheModulesPlayerUntilItStops() {
        start("effect", kind = AnimationParams.typeEffect)
        start("vip")
        // The first played item creates the overlay, tagged with its id name; the effect item
        // started before it logged nothing.
        assertEquals("globalAnimRootView", overlay!!.tag)
        assertEquals(listOf("play vip"), log)
        val container = playing[0].parent as ViewGroup
        assertEquals(DefaultContainerView::class.java, container.javaClass)
        assertEquals(overlay, container.parent)
        // A different queue number gets its own container, so this item plays at once next to vip.
        start("float", queue = AnimationParams.queueFloat) // another queue plays alongside
        assertEquals(listOf("play vip", "play float"), log)
        assertTrue(playing[1].parent !== container)

        playing[0].stopSelf()
        assertEquals(listOf("play vip", "play float", "end vip"), log)
        // Once vip ends its queue is empty and that container is detached from the overlay.
        assertNull(container.parent) // an empty queue removes its container
    }

    @Test
    fun theQueueFollowsEachItemsOrder() {
        // Trace: A plays and B waits. C interrupts A. Ending C lets B play, and G queues behind B.
        // D clears G and waits for B. Ending B plays D, and F queues. E clears F and interrupts D.
        // G and F never play.
        start("A")
        start("B")
        start("C", AnimationParams.orderFirst) // jumps the queue, interrupts A
        playing.last().stopSelf()              // C ends, B follows
        start("G")
        start("D", AnimationParams.orderSingle) // clears the queue, waits for B
        playing.last().stopSelf()
        start("F")
        start("E", AnimationParams.orderSingleTop) // clears the queue, interrupts D
        playing.last().stopSelf()
        assertEquals(
            listOf("play A", "end A", "play C", "end C", "play B", "end B", "play D", "end D", "play E", "end E"), log
        )
        // When every queue is empty, no container is left in the overlay.
        assertEquals(0, overlay!!.childCount)
    }

    @Test
    fun aTimedOutItemIsReplaced() {
        val first = start("A")
        start("B")
        assertEquals(listOf("play A"), log)
        // Moving A's start 21 seconds back makes it count as timed out, so starting C ends A and B
        // plays next while C waits.
        first.startTimestamp -= 21_000
        start("C")
        assertEquals(listOf("play A", "end A", "play B"), log)
    }

    @Test
    fun theNoQueueContainerPlaysAtOnce() {
        start("X", queue = AnimationParams.queueNone)
        start("Y", queue = AnimationParams.queueNone)
        assertEquals(listOf("play X", "play Y"), log)
        assertTrue(playing[0].parent is NoQueueContainerView)
        assertEquals(playing[0].parent, playing[1].parent)
        // Ending X leaves the shared container in place, because Y is still playing in it.
        playing[0].stopSelf()
        assertEquals(playing[1].parent, overlay!!.getChildAt(0))
    }

    @Test
    fun pageListsAndThePageItselfCanRefuse() {
        // Refused three ways: by an allow list without this page, by a disallow list naming it,
        // and by the page's own refusal. None of them creates the overlay.
        AnimationParams().apply { allowPageNames = arrayOf("other.Page"); AnimationPlayer.start(this) }
        AnimationParams().apply { disallowPageNames = arrayOf(AnimPage::class.java.name); AnimationPlayer.start(this) }
        page.get().allow = false
        start("refused")
        assertNull(overlay)

        page.get().allow = true
        // An allow list that names the page lets the item play once the page allows it again.
        AnimationParams().apply {
            type = AnimationParams.typeVipOpen; extObj = "allowed"; allowPageNames = arrayOf(AnimPage::class.java.name)
            AnimationPlayer.start(this)
        }
        assertEquals(listOf("play allowed"), log)
    }

    @Test
    fun stopAllRemovesTheOverlayAndStopsWhatPlays() {
        start("A")
        // stopAll ends what is playing, firing its end listener, and detaches the overlay.
        AnimationPlayer.stopAll()
        assertNull(overlay)
        assertEquals(listOf("play A", "end A"), log)
    }
}
