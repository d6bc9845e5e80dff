package com.obvavex.base.app

import com.obvavex.base.dialog.ConfirmDialog
import com.obvavex.base.library.Callback

/**
 * Turns ConfirmDialog button clicks into a Callback<Boolean>: OK reports true and cancel reports
 * false. A null callback makes both clicks do nothing.
 */
class ConfirmResultCallback(private val callback: Callback<Boolean>?): ConfirmDialog.CallbackWrap() {
    override fun onOkClick() {
        callback?.onResult(true)
    }

    override fun onCancelClick() {
        callback?.onResult(false)
    }
}
