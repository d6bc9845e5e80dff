/*
 * Defines a task that produces a T, a callback that takes a T, and an optional disposed hook that
 * does nothing by default.
 */
package com.obvavex.base.library

/**
 * 子线程任务封装
 */
interface BackgroundWork<T> {
    fun onUiCallback(data: T)
    fun onBackground(): T
    fun disposed() {}
}
