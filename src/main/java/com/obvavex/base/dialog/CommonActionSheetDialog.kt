/*
 * Builds a bottom-sheet action menu from an inflated layout with six fixed option rows and a
 * cancel row. The secondary constructor stores the title, actions and callback, then calls
 * configSubViews, which fills one row per action in order and wires every row so a tap reports its
 * index and title before dismissing. Only that constructor binds the rows; the single-argument one
 * leaves them unbound.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obvavex.base.R
import com.obvavex.base.library.Contexts

@Keep
class CommonActionSheetDialog(context: Context) {

    /**
     * Ordered options; action i goes to row i+1, and only the first six are ever displayed.
     */
    private val actions = mutableListOf<Title>()
    private var rootView: View? = null
    private var dialog: BottomSheetDialog? = null
    private var callback: Callback? = null
    private var dialogTitle: String? = null

    init {
        rootView = View.inflate(context, R.layout.dialog_common_action_sheet, null)
        // The sheet can be dismissed by back press or an outside tap; the drawable replaces the
        // background of the Material sheet container found by design_bottom_sheet.
        dialog = BottomSheetDialog(context).apply {
            setContentView(rootView!!)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            val roundBottomDrawable = context.resources.getDrawable(R.drawable.round_white_top_15dp)
            window?.apply {
                findViewById<View>(R.id.design_bottom_sheet)!!.background = roundBottomDrawable
            }
        }
    }

    /**
     * 标题，描述，图标
     * */
    data class Title(val title: String, val desc: String, @DrawableRes val iconResId: Int? = null)

    /**
     * [actionTitles] 标题的命名规定 标题 + 黑色
     * */
    constructor(
        context: Context,
        dialogTitle: String?,
        actionTitles: List<Title>,
        callback: Callback?
    ) : this(context) {
        /**
         * configSubViews reads actions, callback and dialogTitle once, so all three must be set
         * before it runs.
         */
        actions.addAll(actionTitles)
        this.callback = callback
        this.dialogTitle = dialogTitle
        configSubViews()
    }

    private fun configSubViews() {
        val root = rootView ?: return
        val tvSheetTitle = root.findViewById<TextView>(R.id.tvSheetTitle)!!
        // A null or empty title hides the heading view entirely.
        tvSheetTitle.visibility = if (dialogTitle.isNullOrEmpty()) View.GONE else View.VISIBLE

        val operate1 = root.findViewById<TextView>(R.id.tvCustomOperate)!!
        val operate2 = root.findViewById<TextView>(R.id.tvCustomOperate2)!!
        val operate3 = root.findViewById<TextView>(R.id.tvCustomOperate3)!!
        val operate4 = root.findViewById<TextView>(R.id.tvCustomOperate4)!!
        val operate5 = root.findViewById<TextView>(R.id.tvCustomOperate5)!!
        val operate6 = root.findViewById<TextView>(R.id.tvCustomOperate6)!!
        val operateCancel = root.findViewById<TextView>(R.id.dialog_cancel)!!

        root.findViewById<TextView>(R.id.tvSheetTitle)!!.text = dialogTitle
        // Actions past index 5 fall into the empty else branch and are not shown.
        actions.forEachIndexed { index, action ->
            when (index) {
                0 -> setTextForItem(operate1, action)
                1 -> setTextForItem(operate2, action)
                2 -> setTextForItem(operate3, action)
                3 -> setTextForItem(operate4, action)
                4 -> setTextForItem(operate5, action)
                5 -> setTextForItem(operate6, action)
                else -> {

                }
            }
        }
        // All six rows get listeners whatever the action count; the size check inside the listener
        // stops taps on unused rows from calling back.
        setOnClickListenerForItem(operate1, 0)
        setOnClickListenerForItem(operate2, 1)
        setOnClickListenerForItem(operate3, 2)
        setOnClickListenerForItem(operate4, 3)
        setOnClickListenerForItem(operate5, 4)
        setOnClickListenerForItem(operate6, 5)
        operateCancel.setOnClickListener { hide() }
    }

    private fun setTextForItem(textView: TextView, action: Title) {
        // With a description the text becomes "title desc": for "Save" and "2MB" it is "Save 2MB",
        // with characters 0–4 black and 4–8 (the space plus the description) in transparent_4D.
        if (action.desc.length > 0) {
            val str =
                "${action.title}${if (action.desc.length > 0) " " + action.desc else ""}".let {
                    SpannableString(it).apply {
                        setSpan(
                            ForegroundColorSpan(Contexts.getColor(R.color.black)),
                            0, action.title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            ForegroundColorSpan(Contexts.getColor(R.color.transparent_4D)),
                            action.title.length, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            textView.text = str
        } else
            textView.text = action.title

        // The icon goes at the start at its intrinsic size; with no id the row's existing compound
        // drawables are left untouched.
        val iconResId = action.iconResId
        if (iconResId != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(
                Contexts.getDrawable(iconResId),
                null,
                null,
                null
            )
        }
        (textView.parent as? View)?.visibility = View.VISIBLE
    }

    private fun setOnClickListenerForItem(textView: TextView, index: Int) {
        (textView.parent as? View)?.setOnClickListener {
            if (actions.size > index)
                callback?.onClick(index, actions[index].title)
            hide()
        }
    }

    fun show() {
        if (dialog != null) {
            // Showing is skipped unless Contexts.isActivityShowing accepts the dialog's context,
            // and any exception thrown by show is caught and ignored.
            if (Contexts.isActivityShowing(dialog!!.context)) {
                try {
                    dialog?.show()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun hide() {
        dialog?.dismiss()
    }

    /**
     * Receives the action's position in the list and its title.
     */
    interface Callback {
        fun onClick(index: Int, title: String)
    }
}
