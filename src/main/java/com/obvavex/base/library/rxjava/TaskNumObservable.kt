/*
 * Counts outstanding tasks that carry no result. The counter starts at size and increase adds one.
 * Each decrease fires onNext until the counter reaches zero, then fires onComplete and drops all
 * callbacks. onError reports a failure and also drops them, so any later decrease or onError calls
 * nothing.
 */
package com.obvavex.base.library.rxjava

import com.obvavex.base.library.Callback
import java.util.concurrent.atomic.AtomicInteger

class TaskNumObservable(size: Int = 0) {
    private val mCount = AtomicInteger(size)
    private var onNext: Callback<Void>? = null
    private var onError: Callback<Void>? = null
    private var onComplete: Callback<Void>? = null

    fun subscribe(
        onNext: Callback<Void>? = null,
        onError: Callback<Void>? = null,
        onComplete: Callback<Void>
    ) {
        this.onNext = onNext
        this.onError = onError
        this.onComplete = onComplete
    }

    fun increase() {
        mCount.incrementAndGet()
    }

    fun decrease() {
        // With size 0 and no increase, the first decrease takes the counter to -1 and still
        // completes.
        if (mCount.decrementAndGet() <= 0) {
            onComplete?.onResult(null)
            clear()
        } else {
            onNext?.onResult(null)
        }
    }

    fun onError() {
        onError?.onResult(null)
        clear()
    }

    fun clear() {
        onNext = null
        onComplete = null
        onError = null
    }
}
