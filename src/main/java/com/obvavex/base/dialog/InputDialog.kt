/*
 * Shows a text-entry dialog whose title can carry a live "(typed/limit)" counter and returns the
 * entry through a Callback. initView wires the watcher and buttons once, while show resets input
 * type, hint, length limit and title on every call, so one instance can serve different prompts.
 * Cancel returns null; confirm returns the text only if it passes the blank check.
 */
package com.obvavex.base.dialog

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obvavex.base.R
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.Callback
import com.obvavex.base.util.StringUtil

class InputDialog(val activity: BaseActivity) : BaseDialog(activity) {

    private var callback: Callback<String>? = null
    /**
     * Zero or negative means no length filter and no counter in the title.
     */
    internal var maxLength = 0
    internal var title = ""


    override fun getLayoutId(): Int {
        return R.layout.dialog_input
    }

    override fun initView(view: View) {
        val titleTv = view.findViewById<TextView>(R.id.tvDialogTitle)!!
        val etInput = view.findViewById<EditText>(R.id.etInput)!!
        val ensureTv = view.findViewById<TextView>(R.id.tvEnsure)!!
        val cancelTv = view.findViewById<TextView>(R.id.tvCancel)!!
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Runs after every edit: title "Name" with maxLength 20 after typing 3 characters
            // shows "Name(3/20)".
            override fun afterTextChanged(s: Editable) {
                // the counter is only shown when a length limit is set
                titleTv.text = if (maxLength > 0) "${title}(${s.length}/$maxLength)" else title
            }
        })
        cancelTv.setOnClickListener {
            callback?.onResult(null)
            dismiss()
        }
        ensureTv.setOnClickListener {
            // Confirming blank input does nothing and the dialog stays open.
            if (StringUtil.isNotTrimBlank(etInput.text.toString())) {
                callback?.onResult(etInput.text.toString())
                dismiss()
            }
        }
    }

    fun show(
        title: String,
        hint: String? = null,
        maxLength: Int = 0,
        onlyNumber: Boolean = false,
        callback: Callback<String>
    ) {
        // Fields are set before setText("") so a watcher call caused by the clearing uses this
        // call's title and limit.
        this.callback = callback
        this.title = title
        this.maxLength = maxLength
        val tvDialogTitle = contentView.findViewById<TextView>(R.id.tvDialogTitle)!!
        val etInput = contentView.findViewById<EditText>(R.id.etInput)!!
        etInput.inputType = if (onlyNumber) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        etInput.setText("")
        // A null or blank hint keeps whatever hint the field already had, including one from an
        // earlier show.
        if (hint != null && hint.isNotBlank()) etInput.hint = hint
        if (maxLength > 0) {
            val filters = arrayOfNulls<InputFilter>(1)
            filters[0] = InputFilter.LengthFilter(maxLength)
            etInput.filters = filters
            tvDialogTitle.text = "${title}(0/$maxLength)"
        } else {
            // An empty filter array removes a limit left by an earlier call.
            etInput.filters = arrayOf<InputFilter>()
            tvDialogTitle.text = title
        }
        super.show()
        activity.showKeyboard(etInput)
    }
}
