/*
 * Tracks whether the app is in the foreground by counting activities that are started but not yet
 * stopped, using Android lifecycle callbacks. The count rising to 1 marks foreground and falling
 * to 0 marks background, and listeners get each transition plus every activity start and stop. A
 * flag records a return from background, but a restart within 200 ms of leaving does not count.
 * Counts only change after register(application, true).
 */
package com.obvavex.base.components

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.obvavex.base.util.CommUtil

import java.util.concurrent.CopyOnWriteArrayList

class ForegroundDetector :Application.ActivityLifecycleCallbacks {
    abstract class Listener {
        open fun onStart(activity: Activity) {}
        open fun onStop(activity: Activity) {}
        open fun onForeground() {}
        open fun onBackground() {}
    }

    fun register(application: Application, isRegister :Boolean) {
        if (isRegister)
            application.registerActivityLifecycleCallbacks(this)
        else
            application.unregisterActivityLifecycleCallbacks(this)
    }

    /**
     * Example: A started, B started, A stopped leaves 1, so the app is still foreground.
     */
    private var refs = 0
    val isForeground: Boolean
        get() = refs > 0
    val isBackground: Boolean
        get() = refs == 0
    private var enterBackgroundTime:Long = 0
    /**
     * Starts true, so isWasInBackground reports true before any activity has stopped.
     */
    private var wasInBackground = true
    /**
     * Copy-on-write lets listeners be added or removed while an event is being sent without
     * breaking the loop.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        // Skipping duplicates means each listener gets each event once.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    @Suppress("unused")
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Example: background at 1000 ms and restart at 1150 ms gives 150 < 200, so
        // wasInBackground is cleared.
        if (++refs == 1) {
            // A restart shortly after going to the background is not treated as a return from background
            if (System.currentTimeMillis() - enterBackgroundTime < 200)
                wasInBackground = false
            CommUtil.log(activity.localClassName, "switch to foreground")
        }
        for (listener in listeners) {
            try {
                // onForeground comes before onStart for the activity that raised the count to 1.
                if (refs == 1) listener.onForeground()
                listener.onStart(activity)
            } catch (ex: Exception) {
                CommUtil.log(activity.localClassName, ex.localizedMessage)
            }
        }
    }

    /**
     * With reset true, the 200 ms window is checked again at call time, which can clear the flag.
     */
    fun isWasInBackground(reset :Boolean) :Boolean {
        if (reset && System.currentTimeMillis() - enterBackgroundTime < 200)
            wasInBackground = false
        return wasInBackground
    }

    fun resetBackgroundVar() {
        wasInBackground = false
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        if (--refs == 0) {
            enterBackgroundTime = System.currentTimeMillis()
            wasInBackground = true
            CommUtil.log(activity.localClassName, "switch to background")
        }
        for (listener in listeners) {
            try {
                // onBackground comes before onStop for the last activity to stop.
                if (refs == 0) listener.onBackground()
                listener.onStop(activity)
            } catch (ex: Exception) {
                CommUtil.log(activity.localClassName, ex.localizedMessage)
            }

        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
