/*
 * Holds the resources a page registers while it lives (EventBus observers, Rx disposables,
 * coroutine scopes and video views) and releases them through onClear when the lifecycle reaches
 * ON_DESTROY. Each registration method creates its collection the first time it is needed. onPause
 * pauses any tracked video that is playing. After onClear, isCleared makes addEventObserver and
 * addDisposable do nothing, but getNewScope and addVideoTag still accept new entries.
 */
package com.obvavex.base.app

import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.obvavex.base.components.AnimationPlayer
import com.obvavex.base.components.EventBus
import com.obvavex.base.library.rxjava.SingleDefaultObserver
import com.obvavex.base.module.GlobalService
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import xyz.doikki.videoplayer.player.VideoView

class DefaultLifecycleObserver(val pageName: String) : LifecycleObserver {

    /**
     * Maps each event id to the observers added here, so onClear can unregister them from the
     * shared EventBus.
     */
    private var eventBusObservers: MutableMap<Int, MutableList<EventBus.EventObserver>?>? = null
    /**
     * Set at the end of onClear and never reset.
     */
    private var isCleared = false
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * Keyed by the observer's hashCode, so removeDisposable(observer) can find the disposable
     * again; putting a second disposable under the same key replaces the entry, but the earlier
     * one stays in compositeDisposable.
     */
    private var compositeObservers: SparseArray<Disposable>? = null
    /**
     * Holds one view per tag, where the tag is the caller's string or the view's hashCode as a
     * string.
     */
    private var videoTags: MutableMap<String, VideoView>? = null
    var activityScopes: MutableList<CoroutineScope>? = null


    /**
     * Each call makes a new main-thread scope named after the page; removeScope cancels one of
     * them, and onClear cancels all of them.
     */
    fun getNewScope(): CoroutineScope {
        val coroutineScope = MainScope() + CoroutineName(pageName)
        if (activityScopes == null) {
            activityScopes = mutableListOf()
        }
        activityScopes?.add(coroutineScope)
        return coroutineScope
    }

    fun addEventObserver(ids: IntArray, observer: EventBus.EventObserver) {
        if (!isCleared) {
            if (eventBusObservers == null) {
                eventBusObservers = mutableMapOf()
            }
            for (id in ids) {
                // The first observer for an id creates and stores that id's list.
                val observers = eventBusObservers!![id] ?: mutableListOf<EventBus.EventObserver>().also {
                    eventBusObservers!![id] = it
                }
                observers.add(observer)
                EventBus.get().addObserver(id, observer)
            }
        }
    }

    fun removeEventObserver(id: Int, delegate: EventBus.EventObserver) {
        eventBusObservers?.let {
            it[id]?.remove(delegate)
        }
        // Unregisters from EventBus even if the pair was never tracked here.
        EventBus.get().removeObserver(id, delegate)
    }


    fun addDisposable(observer: SingleDefaultObserver<*>, disposable: Disposable) {
        if (!isCleared) {
            if (compositeObservers == null) {
                compositeObservers = SparseArray<Disposable>()
            }
            if (compositeDisposable == null) {
                compositeDisposable = CompositeDisposable()
            }
            compositeObservers!!.put(observer.hashCode(), disposable)
            compositeDisposable!!.add(disposable)
        }
    }

    fun addDisposable(disposable: Disposable) {
        if (!isCleared) {
            if (compositeDisposable == null) {
                compositeDisposable = CompositeDisposable()
            }
            compositeDisposable!!.add(disposable)
        }
    }

    /**
     * Only finds disposables added through the observer overload; CompositeDisposable.remove also
     * disposes what it removes.
     */
    fun removeDisposable(observer: SingleDefaultObserver<*>) {
        val disposable = compositeObservers?.get(observer.hashCode())
        if (disposable != null) {
            compositeObservers?.remove(observer.hashCode())
            compositeDisposable?.remove(disposable)
        }
    }

    fun removeDisposable(disposable: Disposable) {
        compositeDisposable?.remove(disposable)
    }

    fun addVideoTag(videoView: VideoView, videoTag: String? = null) {
        if (videoTags == null) {
            videoTags = mutableMapOf()
        }
        // For example, if view A holds tag "main" and view B is added under "main", A gets
        // onBackPressed and release and B takes its place; adding A again under "main" while it
        // still holds the tag does nothing.
        val tag = videoTag ?: videoView.hashCode().toString()
        if (videoTags!!.containsKey(tag)) {
            if (videoTags!![tag] != videoView) {
                videoTags!![tag]!!.onBackPressed()
                videoTags!![tag]!!.release()
                videoTags!![tag] = videoView
            }
        } else {
            videoTags!![tag] = videoView
        }
    }

    fun removeScope(scope: CoroutineScope) {
        // Cancels the scope even if getNewScope did not create it.
        scope.cancel()
        activityScopes?.remove(scope)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        GlobalService.checkHeartBeat()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // 暂停播放
        videoTags?.forEach { (s, videoView) ->
            if (videoView.isPlaying()) {
                videoView.pause()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {}

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        onClear()
    }


    fun onClear() {
        // Passes each id together with that id's whole observer list to EventBus.removeObserver.
        if (!eventBusObservers.isNullOrEmpty()) {
            eventBusObservers?.forEach { (t, u) ->
                EventBus.get().removeObserver(t, u)
            }
            eventBusObservers?.clear()
        }

        // CompositeDisposable.clear disposes every tracked disposable. Both fields are reset only
        // when at least one of them is non-empty.
        if (((compositeObservers != null) && (compositeObservers!!.size() != 0)) ||
            ((compositeDisposable != null) && (compositeDisposable!!.size() > 0))) {
            compositeObservers?.clear()
            compositeDisposable?.clear()
            compositeObservers = null
            compositeDisposable = null
        }
        // Every scope from getNewScope that is still listed is cancelled.
        activityScopes?.forEach {
            it.cancel()
        }
        activityScopes?.clear()


        activityScopes = null
        // Set only after the release steps, so adds made later are ignored.
        this@DefaultLifecycleObserver.isCleared = true

        // 停止所有动画
        AnimationPlayer.stopAll()

        clearAllVideo()
    }

    fun clearAllVideo() {
        // Each view gets onBackPressed and release; then the map is dropped, and a later
        // addVideoTag starts a new one.
        videoTags?.forEach { (s, videoView) ->
            videoView.onBackPressed()
            videoView.release()
        }
        videoTags = null
    }

}
