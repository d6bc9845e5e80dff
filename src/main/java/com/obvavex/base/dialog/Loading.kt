/*
 * Shows a full-screen loading popup over a BaseActivity's content view and takes it down again.
 * show returns early when the activity is not running or the popup is already up, and otherwise
 * calls popup, which builds one PopupWindow on first use and reuses it afterwards. hide stops the
 * LoadingView animation and dismisses the window, and destroy also drops the window so the next
 * show inflates a new one. When the content view is not yet attached or visible, showing is
 * deferred with post. Exceptions from showing or hiding go to DataCollection.reportCrash instead
 * of propagating.
 */
package com.obvavex.base.dialog

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.core.view.isVisible
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.model.collection.DataCollection
import com.obvavex.base.view.LoadingView

class Loading(private val activity: BaseActivity) {
    private var popupWindow: PopupWindow? = null

    fun isShowing(): Boolean {
        return popupWindow?.isShowing == true
    }

    fun show() {
        if (!activity.isRunning) {
            return
        }
        // Makes repeated show calls a no-op while the popup is on screen.
        if (popupWindow?.isShowing == true) {
            return
        }
        popup()
    }

    fun hide() {
        try {
            popupWindow?.apply {
                if (isShowing) {
                    // Stops the animation that popup starts, before the window is dismissed.
                    contentView?.findViewById<LoadingView>(R.id.gujiView)
                        ?.stop()
                    dismiss()
                }
            }
        } catch (e: java.lang.Exception) {
            DataCollection.reportCrash(e)
        }
    }

    fun destroy() {
        hide()
        // With the reference cleared, the next popup call inflates a fresh window.
        popupWindow = null
    }


    private fun popup() {
        try {
            val pw = popupWindow ?: PopupWindow(
                LayoutInflater.from(activity).inflate(R.layout.view_pop_loading, null),
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            ).apply {
                // The field is assigned inside apply, so later calls reuse this instance.
                popupWindow = this
                isFocusable = true
                isOutsideTouchable = true
                animationStyle = R.style.PopLoadingAnimation
                // ColorDrawable() has no color set, so the popup's background is transparent.
                setBackgroundDrawable(ColorDrawable())
            }

            val view = activity.getContentView()
            if (view.isAttachedToWindow && view.isVisible) {
                pw.showAtLocation(view, Gravity.CENTER, 0, 0)
                pw.contentView?.findViewById<LoadingView>(R.id.gujiView)?.start()
            } else {
                // Not yet attached or visible: retry once the view has been laid out
                view.post {
                    if (!activity.isRunning) {
                        return@post
                    }
                    // Reads the field again instead of pw, so a destroy that runs before this
                    // posted action leaves it null and nothing is shown.
                    popupWindow?.apply {
                        // Skips showing if the window is already up when the posted action runs.
                        if (!isShowing) {
                            showAtLocation(view, Gravity.CENTER, 0, 0)
                            contentView?.findViewById<LoadingView>(R.id.gujiView)?.start()
                        }

                    }
                }
            }
        } catch (e: java.lang.Exception) {
            DataCollection.reportCrash(e)
        }
    }
}
