/*
 * Collects keyed results from a counted set of tasks: the counter starts at size and increase adds
 * one more expected result. Each decrease stores its pair in the map, then passes that pair to
 * onNext or, once the counter falls to zero or below, passes the whole map to onComplete.
 */
package com.obvavex.base.library.rxjava

import com.obvavex.base.library.Callback
import java.util.concurrent.atomic.AtomicInteger

class TaskDataObservable<K, V>(size: Int = 0) {
    private val map = mutableMapOf<K, V>()
    private val mCount = AtomicInteger(size)
    private var onNext: Callback<Pair<K, V>>? = null
    private var onError: Callback<Void>? = null
    private var onComplete: Callback<MutableMap<K, V>>? = null

    fun subscribe(
        onNext: Callback<Pair<K, V>>? = null,
        onError: Callback<Void>? = null,
        onComplete: Callback<MutableMap<K, V>>
    ) {
        this.onNext = onNext
        this.onError = onError
        this.onComplete = onComplete
    }

    fun increase() {
        mCount.incrementAndGet()
    }

    fun decrease(key: K, value: V) {
        map[key] = value
        // Example: with size 2, the first decrease leaves 1 and calls onNext, and the second
        // leaves 0 and calls onComplete with both entries. The last pair never reaches onNext.
        if (mCount.decrementAndGet() <= 0) {
            onComplete?.onResult(map)
        } else {
            onNext?.onResult(key to value)
        }
    }

    fun clear() {
        map.clear()
        onNext = null
        onComplete = null
        onError = null
    }
}
