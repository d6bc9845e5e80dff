/*
 * Base fragment that passes loading indicators, toasts, confirm dialogs and Glide requests to its
 * host BaseActivity, and does nothing when the host is another activity type. Its lifecycle checks
 * combine a flag set in onViewCreated with the host's destroyed state. Event-bus observers added
 * through addDelegate are kept per id and all removed in onDestroyView.
 */
package com.obvavex.base.app

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.obvavex.base.GlideRequests
import com.obvavex.base.components.EventBus
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts

open class BaseFragment : Fragment() {

    /**
     * Set only in onViewCreated and never reset, so isRunning stays false until a view has been
     * created.
     */
    private var isBaseInit = false

    open var enableRefresh = true

    open fun onRefresh() {}

    open fun scrollTop(refresh: Boolean) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isBaseInit = true
    }

    /**
     * Null when there is no host or it is not a BaseActivity, so each method that delegates
     * through it does nothing or returns its default.
     */
    fun getBaseActivity(): BaseActivity? {
        return if (activity is BaseActivity) {
            activity as BaseActivity
        } else {
            null
        }
    }

    /**
     * A missing or non-BaseActivity host counts as destroyed, which makes addDelegate ignore the
     * call.
     */
    fun isDestroyed(): Boolean {
        return getBaseActivity()?.isDestroyed ?: true
    }

    fun isRunning(): Boolean {
        return isBaseInit && !isDestroyed() && isAdded && !isDetached() && !isRemoving()
    }

    /**
     * The elvis binds tighter than &&, so a missing host counts as not showing.
     */
    fun isShowing(): Boolean {
        return !isHidden &&
                getBaseActivity()?.isShowing ?: false &&
                isRunning()
    }

    open fun show() {}

    open fun hide() {}

    fun getGlideRequests(): GlideRequests? {
        return getBaseActivity()?.glideRequests
    }

    fun isLoading(): Boolean {
        return getBaseActivity()?.isLoading() ?: false
    }

    fun startLoading() {
        getBaseActivity()?.startLoading()
    }

    fun stopLoading() {
        // The fallback runs when the chain yields null, such as with no BaseActivity attached, so
        // loading can still be stopped through Contexts.
        getBaseActivity()?.stopLoading()?:Contexts.stopLoading()
    }

    fun showToast(value: String) {
        getBaseActivity()?.showToast(value)
    }

    fun showToast(value: String, location: Int = -1) {
        getBaseActivity()?.showToast(value, location)
    }

    fun showConfirmDialog(
        content: String,
        callback: Callback<Boolean>? = null
    ) {
        showConfirmDialog(
            "确定",
            "取消",
            content,
            true,
            callback
        )
    }

    fun showConfirmDialog(
        ensure: String,
        cancel: String = "取消",
        content: String,
        cancelable: Boolean = true,
        callback: Callback<Boolean>? = null
    ) {
        getBaseActivity()?.showConfirmDialog(
            ensure,
            cancel,
            content,
            cancelable,
            callback
        )
    }

    /**
     * Takes every observer registered through addDelegate off the EventBus, then empties the map.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dataDelegates?.run {
            for ((key, value) in this) {
                EventBus.get().removeObserver(key, value)
            }
        }
        dataDelegates?.clear()
    }

    /**
     * Created by the first addDelegate and keyed by event id, with one observer per id.
     */
    private var dataDelegates: MutableMap<Int, EventBus.EventObserver>? = null

    fun addDelegate(id: Int, delegate: EventBus.EventObserver) {
        addDelegate(intArrayOf(id), delegate)
    }

    /**
     * An id that already has an observer has the old one removed from the bus first; after
     * addDelegate(intArrayOf(1, 2), d) then addDelegate(2, e), id 1 keeps d and id 2 maps only to
     * e.
     */
    fun addDelegate(ids: IntArray, delegate: EventBus.EventObserver) {
        if (isDestroyed()) return
        if (dataDelegates == null) {
            dataDelegates = LinkedHashMap<Int, EventBus.EventObserver>()
        }
        for (id in ids) {
            if (dataDelegates!!.containsKey(id)) {
                EventBus.get().removeObserver(id, dataDelegates!![id])
                dataDelegates!!.remove(id)
            }
            dataDelegates!![id] = delegate
            EventBus.get().addObserver(id, delegate)
        }
    }
}
