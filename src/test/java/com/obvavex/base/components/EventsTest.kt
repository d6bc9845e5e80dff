/*
 * Tests EventBus delivery, the task-counting observables, and the analytics path from CollectEvent
 * and UmengEvent through DataCollection to MobclickAgent. ShadowMobclickAgent replaces four static
 * MobclickAgent methods and records each call as a string in one shared list. That list is cleared
 * before each test, and the analytics tests compare it with the expected calls.
 */
package com.obvavex.base.components

import android.content.Context
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.Callback
import com.obvavex.base.library.rxjava.TaskDataObservable
import com.obvavex.base.library.rxjava.TaskNumObservable
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.model.UserConfig
import com.obvavex.base.model.collection.CollectEvent
import com.obvavex.base.model.collection.DataCollection
import com.obvavex.base.model.collection.ExtensionModel
import com.obvavex.base.model.collection.UmengEvent
import com.obvavex.base.model.entity.UserInfoEntity
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A plain BaseActivity whose lifecycle shows which page tracking BaseActivity itself does.
 */
class TracePage : BaseActivity()

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EventsTest.ShadowMobclickAgent::class])
class EventsTest {

    /** The UMeng SDK only records after a full init, which needs its asms library: this records what reaches it. */
    @Implements(MobclickAgent::class)
    class ShadowMobclickAgent {
        companion object {
            /**
             * Lives in the companion because the shadowed methods are static; each entry is the
             * event id and its parameters, or a tag followed by the page name.
             */
            val calls = mutableListOf<String>()

            @JvmStatic @Implementation
            fun onEventObject(c: Context, id: String, map: Map<String, Any>) { calls += "$id ${map.toSortedMap()}" }

            @JvmStatic @Implementation
            fun onEvent(c: Context, id: String, map: Map<String, String>) { calls += "count $id" }

            @JvmStatic @Implementation
            fun onPageStart(page: String) { calls += "start $page" }

            @JvmStatic @Implementation
            fun onPageEnd(page: String) { calls += "end $page" }
        }
    }

    private val calls = ShadowMobclickAgent.calls

    /**
     * The list is static, so it is emptied before each test.
     */
    @Before
    fun setUp() = calls.clear()

    @Test
    fun eventBusPostsOnTheMainThreadAndForgetsRemovedObservers() {
        val got = mutableListOf<Any?>()
        val observer = EventBus.EventObserver { _, args -> got += args.singleOrNull() }
        EventBus.get().addObserver(EventBus.userInfoChanged, observer)
        // Adding the same observer twice still delivers each event to it only once.
        EventBus.get().addObserver(EventBus.userInfoChanged, observer)
        // The update posts userInfoChanged with the user entity as its only argument.
        UserConfig.update()
        assertEquals(1, got.size)
        assertTrue(got[0] is UserInfoEntity)

        EventBus.get().removeObserver(EventBus.userInfoChanged, observer)
        UserConfig.update()
        assertEquals(1, got.size)

        var error: Throwable? = null
        // Posting from a thread other than the main thread throws a RuntimeException.
        Thread { error = runCatching { EventBus.get().post(EventBus.userInfoChanged) }.exceptionOrNull() }
            .apply { start(); join() }
        assertTrue(error is RuntimeException)
    }

    @Test
    fun anObserverRemovingItselfLeavesTheEventToTheNextOne() {
        val bus = EventBus.get()
        val got = mutableListOf<String>()
        val once = object : EventBus.EventObserver {
            // Removes itself during dispatch, and the event still reaches the observer after it.
            override fun didReceived(id: Int, vararg args: Any?) { got += "once"; bus.removeObserver(id, this) }
        }
        bus.addObserver(EventBus.bindInvite, once)
        bus.addObserver(EventBus.bindInvite, EventBus.EventObserver { _, _ -> got += "next" })
        // The second post reaches only the remaining observer.
        bus.post(EventBus.bindInvite)
        bus.post(EventBus.bindInvite)
        // Clears the shared bus so the observer does not leak into other tests.
        bus.removeAllObserver(EventBus.bindInvite)
        assertEquals(listOf("once", "next", "next"), got)
    }

    @Test
    fun taskObservablesCallBackWhenTheirCountIsReached() {
        val log = mutableListOf<Any?>()
        val num = TaskNumObservable(2)
        num.subscribe(Callback { log += "next" }, Callback { log += "error" }, Callback { log += "done" })
        // The count goes from 2 to 3. Each decrease that leaves it above zero reports next, the
        // one that reaches zero reports done, and the fourth decrease reports nothing.
        num.increase()
        repeat(4) { num.decrease() }
        assertEquals(listOf("next", "next", "done"), log)

        log.clear()
        val failing = TaskNumObservable(2)
        failing.subscribe(null, Callback { log += "error" }, Callback { log += "done" })
        // After an error, decreases report nothing, not even done.
        failing.onError()
        repeat(2) { failing.decrease() }
        assertEquals(listOf("error"), log)

        log.clear()
        val data = TaskDataObservable<String, Int>(2)
        // Each decrease passes its key and value pair to next, and completion passes every pair
        // collected.
        data.subscribe(Callback { log += it }, null, Callback { log += it.toMap() })
        data.decrease("a", 1)
        data.decrease("b", 2)
        assertEquals(listOf("a" to 1, mapOf("a" to 1, "b" to 2)), log)
    }

    @Test
    fun collectEventsReachUmengThroughDataCollection() {
        CollectEvent.UpdateNickname.click()
        CollectEvent.UpdateNickname.back("otherPage")
        CollectEvent.FindPageTime.swipe()
        CollectEvent.FindPageTime.loading()
        CollectEvent.FindPageTime.auto()
        // The extension is sent as JSON inside the parameters, so the test checks fragments of
        // that entry.
        CollectEvent.UpdateAvatar.click(extension = ExtensionModel(position = 3))
        assertEquals(
            listOf(
                "USER_INFO_UPDATE_NICKNAME {actionType=Click, businessType=PERSON, pageName=personInfo}",
                "USER_INFO_UPDATE_NICKNAME {actionType=Left, businessType=PERSON, pageName=otherPage}",
                "FIND_PAGE_TIME {actionType=Swipe, businessType=CIRCLE, pageName=HomePage}",
                "FIND_PAGE_TIME {actionType=Loading, businessType=CIRCLE, pageName=HomePage}",
                "FIND_PAGE_TIME {actionType=Auto, businessType=CIRCLE, pageName=HomePage}",
            ),
            calls.take(5)
        )
        assertTrue(calls[5].contains("\"position\":3"))
        assertTrue(calls[5].startsWith("USER_INFO_UPDATE_AVATAR {actionType=Click"))
    }

    @Test
    fun aNonReleaseBuildTracksNoPagesNorUmengCounts() {
        // In a non-release build these UMeng counts and the page's pause and resume reach
        // MobclickAgent not at all.
        UmengEvent.MsgGujiBBH5.click(mapOf("k" to "v"))
        UmengEvent.MsgGujiBBH5.calculate(mapOf("k" to "v"), 3)
        val page = Robolectric.buildActivity(TracePage::class.java).setup()
        page.pause().resume()
        assertEquals(emptyList<String>(), calls)

        // what BaseActivity calls in a release build: the paused page is the resumed one
        DataCollection.onPageResume(page.get(), "HomePage")
        // Pausing ends the page that was resumed under the given name.
        DataCollection.onPagePause(page.get())
        assertEquals(listOf("start HomePage", "end HomePage"), calls)

        PublicInfo.channel = ""
        // An empty channel falls back to "official"; the channel is reset at the end so later
        // tests see it empty.
        assertEquals("official", DataCollection.getChannel())
        PublicInfo.channel = "huawei"
        assertEquals("huawei", DataCollection.getChannel())
        PublicInfo.channel = ""
    }
}
