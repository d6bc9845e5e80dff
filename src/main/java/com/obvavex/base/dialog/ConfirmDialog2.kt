/*
 * Shows a title and message with two buttons that dismiss the dialog and report false or true to
 * an optional callback.
 */
package com.obvavex.base.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.obvavex.base.databinding.DialogConfirm2Binding
import com.obvavex.base.library.Callback

@SuppressLint("ViewConstructor")
class ConfirmDialog2(
    context: Context,
    private val title: CharSequence,
    private val content: CharSequence,
    private val cancelText: String = "取消",
    private val okText: String = "确定",
    private val cancelable: Boolean = true,
    private val callback: Callback<Boolean>? = null
) : BaseDialog(context) {
    /**
     * Assigned in getBindingView; initView, onShow and setContent read it, so they must run after
     * inflation.
     */
    private lateinit var binding: DialogConfirm2Binding

    override fun getBindingView(inflater: LayoutInflater): View? {
        binding = DialogConfirm2Binding.inflate(inflater)
        return binding.root
    }

    override fun initView(view: View) {
        binding.tvDialogCancel.setOnClickListener {
            dismiss()
            // Dismisses before the callback runs; with a null callback the button only closes the
            // dialog.
            callback?.onResult(false)
        }
        binding.tvDialogEnsure.setOnClickListener {
            dismiss()
            callback?.onResult(true)
        }

        // Closes without calling the callback.
        binding.ivClose.setOnClickListener { dismiss() }
    }

    override fun onShow() {
        binding.tvDialogTitle.text = title
        binding.tvDialogContent.text = content
        binding.tvDialogEnsure.text = okText
        binding.tvDialogCancel.text = cancelText
        // With cancelable false the close icon is visible; with true it is hidden.
        binding.ivClose.visibility = if (!isCancelable()) View.VISIBLE else View.GONE
    }

    /**
     * onShow resets the content to the constructor value, so a call made before showing is
     * overwritten.
     */
    fun setContent(content: String) {
        binding.tvDialogContent.text = content
    }

    override fun isCancelableOutside(): Boolean {
        return cancelable
    }

    /**
     * Both cancel checks return the same flag.
     */
    override fun isCancelable(): Boolean {
        return cancelable
    }
}
