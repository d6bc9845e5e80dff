/*
 * Wraps a single-value reactive observer so each subscription's Disposable is held by an activity
 * until the value or error arrives, then released. Results go to onResponse. Errors are logged and
 * passed to onFail with code "500". onFail stops loading and shows a toast, or logs the user out
 * for the login-out code.
 */
package com.obvavex.base.model

import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.rxjava.SingleDefaultObserver
import com.obvavex.base.util.CommUtil

import io.reactivex.disposables.Disposable

abstract class DataObserver<T>(private val activity: BaseActivity? = null, private val autoRegister:Boolean = true): SingleDefaultObserver<T>() {
    override fun onSuccess(t: T & Any) {
        // Releases the subscription before the subclass callback runs.
        removeDisposable()
        onResponse(t)
    }

    override fun onError(e: Throwable) {
        removeDisposable()
        CommUtil.logE("DataObserver", "error:${e.message}")
        onFail("500", e)
    }

    open fun onFail(code:String, e: Throwable) {
        Contexts.stopLoading()
        if (code == Constants.codeLoginOut) {
            Contexts.showSimpleToast("用户未登录")
            UserConfig.logout()
        } else {
            Contexts.showToast(e.message ?: "服务器错误")
        }
    }

    abstract fun onResponse(result: T)

    override fun onSubscribe(d: Disposable) {
        // A given activity takes precedence. The current activity is used only when autoRegister
        // is true.
        if (activity != null) activity.addDisposable(this, d)
        else if(autoRegister) Contexts.currentActivity?.addDisposable(this, d)
    }

    protected fun removeDisposable() {
        if (activity != null) activity.removeDisposable(this)
        else if(autoRegister) Contexts.currentActivity?.removeDisposable(this)
    }
}
