/*
 * Tracks BaseActivity instances on a stack, oldest at the bottom and newest on top, so callers can
 * query the foreground page and finish groups of activities. The bulk finish methods walk the
 * stack from the top down and call remove before finish, so lower indices stay valid while entries
 * are deleted. Lookups by class or by pageClassName return the lowest matching index, and the
 * finishAfter and finishFrom methods cut the stack relative to that index.
 */
package com.obvavex.base.app

import com.obvavex.base.util.CommUtil
import java.util.Stack

class ActivityManager {

    private val activities = Stack<BaseActivity>()

    /**
     * The getter ignores the backing field: it reports whether the top activity is showing, and
     * false when the stack is empty.
     */
    var showing = true
        get() = top?.isShowing ?: false
        private set

    /**
     * Scans from the top down and returns the nearest activity whose isShowing is true, or null if
     * none is.
     */
    var lastShowing: BaseActivity? = null
        get() {
            for (i in activities.indices.reversed()) {
                if (activities[i].isShowing) {
                    return activities[i]
                }
            }
            return null
        }
        private set

    /**
     * The entry just under the top one, or null when there are fewer than two entries.
     */
    var previous: BaseActivity? = null
        get() = if (activities.size >= 2) activities[activities.size - 2] else null
        private set

    /**
     * Returns the stack object itself, not a copy, so callers see later changes.
     */
    val all: List<BaseActivity>
        get() = activities

    /**
     * Duplicates are ignored and return false, so each activity appears at most once.
     */
    fun add(activity: BaseActivity): Boolean {
        if (!activities.contains(activity)) {
            CommUtil.log("ActivityManager for add", activity.javaClass.canonicalName)
            return activities.add(activity)
        }
        return false
    }

    fun remove(activity: BaseActivity): Boolean {
        if (activities.contains(activity)) {
            CommUtil.log("ActivityManager for remove", activity.javaClass.canonicalName)
            return activities.remove(activity)
        }
        return false
    }

    /**
     * [.activities].pop().finish()
     */
    fun pop(): Boolean {
        // Unlike the finish methods, pop does not go through remove, so no log line is written. It
        // returns false on an empty stack.
        return if (activities.size > 0) {
            activities.pop().finish()
            true
        } else {
            false
        }
    }

    val top: BaseActivity?
        get() = if (activities.size > 0) {
            activities.lastElement()
        } else null

    operator fun get(clazz: Class<out BaseActivity>): BaseActivity? {
        val index = index(clazz)
        return if (index != -1) activities[index] else null
    }

    operator fun get(className: String): BaseActivity? {
        val index = index(className)
        return if (index != -1) activities[index] else null
    }

    fun finishAll() {
        if (activities.size > 0) {
            // Going downward leaves the lower indices that are still to be visited unchanged as
            // each entry is removed.
            for (i in activities.indices.reversed()) {
                val activity = activities[i]
                remove(activity)
                activity.finish()
            }
        }
    }

    fun finishAllExcept(except: BaseActivity?, forced: Boolean = true): Boolean {
        if (activities.size > 0) {
            // Example: stack [A, B, C] with except = D, which is absent. forced = false finishes
            // nothing and returns false; forced = true finishes C, B and A and still returns
            // false.
            val exceptExist = except != null && activities.contains(except)
            if (exceptExist || forced) {
                for (i in activities.indices.reversed()) {
                    if (activities[i] != except) {
                        val activity: BaseActivity = activities[i]
                        remove(activity)
                        activity.finish()
                    }
                }
            }
            return exceptExist
        }
        return false
    }

    fun finishAllExcept(clazz: Class<out BaseActivity>, forced: Boolean = true): Boolean {
        var index = -1
        if (activities.size > 0) {
            index = index(clazz)
            if (index != -1 || forced) {
                for (i in activities.indices.reversed()) {
                    // isInstance also matches subclasses, so every instance of clazz survives, not
                    // only the first.
                    if (!clazz.isInstance(activities[i])) {
                        val activity: BaseActivity = activities[i]
                        remove(activity)
                        activity.finish()
                    }
                }
            }
        }
        return index != -1
    }

    fun finishAllExcept(className: String, forced: Boolean = true): Boolean {
        var index = -1
        if (activities.size > 0) {
            index = index(className)
            if (index != -1 || forced) {
                for (i in activities.indices.reversed()) {
                    // Matches on pageClassName rather than on the Java class.
                    if (className != activities[i].pageClassName) {
                        val activity: BaseActivity = activities[i]
                        remove(activity)
                        activity.finish()
                    }
                }
            }
        }
        return index != -1
    }

    fun finishAfterClass(clazz: Class<out BaseActivity>): Boolean {
        val index = index(clazz)
        finishAfterIndex(index)
        return index != -1
    }

    fun finishAfterClassName(className: String): Boolean {
        val index = index(className)
        finishAfterIndex(index)
        return index != -1
    }

    fun finishAfterActivity(activity: BaseActivity): Boolean {
        val index = activities.indexOf(activity)
        finishAfterIndex(index)
        return index != -1
    }

    /**
     * Finishes every entry above index and keeps index itself. Example: with four entries and
     * index 1, it finishes entries 3 and 2, then breaks at 1. An index of -1 finishes nothing.
     */
    private fun finishAfterIndex(index: Int): Boolean {
        if (index != -1 && activities.size > 0) {
            for (i in activities.indices.reversed()) {
                if (i <= index) break
                val activity: BaseActivity = activities[i]
                remove(activity)
                activity.finish()
            }
        }
        return index != -1
    }

    /**
     * Finishes the lowest instance of clazz and everything above it. With no match, nothing is
     * finished.
     */
    fun finishFromClass(clazz: Class<out BaseActivity>): Boolean {
        val index = index(clazz)
        if (index != -1) {
            for (i in activities.indices.reversed()) {
                val activity: BaseActivity = activities[i]
                if (i >= index) {
                    remove(activity)
                    activity.finish()
                } else break
            }
        }
        return index != -1
    }

    /**
     * Finishes every instance of clazz wherever it sits and leaves other activities in place.
     */
    fun finishClass(clazz: Class<out BaseActivity>) {
        for (i in activities.indices.reversed()) {
            val activity: BaseActivity = activities[i]
            if (clazz.isInstance(activities[i])) {
                remove(activity)
                activity.finish()
            }
        }
    }

    operator fun contains(clazz: Class<out BaseActivity>): Boolean {
        return index(clazz) != -1
    }

    operator fun contains(className: String): Boolean {
        return index(className) != -1
    }

    /**
     * Searches from the bottom, so the oldest match wins; returns -1 when there is no match.
     */
    private fun index(clazz: Class<out BaseActivity>): Int {
        val size = activities.size
        for (i in 0 until size) {
            if (clazz.isInstance(activities[i])) {
                return i
            }
        }
        return -1
    }

    private fun index(className: String): Int {
        val size = activities.size
        for (i in 0 until size) {
            if (className == (activities[i].pageClassName)) {
                return i
            }
        }
        return -1
    }

    /**
     * Finishes every tracked activity before ending the process; any Exception thrown along the
     * way is swallowed.
     */
    fun kill() {
        try {
            finishAll()
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        } catch (ex: Exception) { }
    }
}
