/*
 * Shows a bottom sheet with a title, a RecyclerView list and a cancel row inflated from
 * dialog_bottom_sheet_list. Subclasses supply the item layout and bind each row through
 * onBindItem. The first show call builds the adapter and applies the optional layoutManager,
 * itemDecoration, bgResId and margin fields, while later calls only replace the data. Those fields
 * must therefore be set before the first show to have any effect.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obvavex.base.R
import com.obvavex.base.library.Contexts
import com.obvavex.base.view.recyclerview.adapter.BaseQuickAdapter
import com.obvavex.base.view.recyclerview.holder.BaseViewHolder

/**
 * 底部对话框
 */
abstract class BottomListDialog<T>(val context: Context) {

    var adapter: BaseQuickAdapter<T, BaseViewHolder>? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * This field and the two margins below use -1 to mean unset.
     */
    var bgResId  = -1
    var marginLeft  = -1
    var marginRight = -1
    private val dialog: BottomSheetDialog
    private val view: View
    private val rvList: RecyclerView
    val tvTitle: TextView
    private val tvDialogCancel: TextView
    private val vLine: View

    abstract fun getItemLayoutId(): Int

    abstract fun onBindItem(view: View,item: T,position: Int)

    init {
        dialog = BottomSheetDialog(context)
        view = View.inflate(context, R.layout.dialog_bottom_sheet_list, null)
        rvList = view.findViewById(R.id.rvDialogList)!!
        tvTitle = view.findViewById(R.id.tvDialogTitle)!!
        tvDialogCancel = view.findViewById(R.id.tvDialogCancel)!!
        vLine = view.findViewById(R.id.vLine)!!
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Rounds the top of the sheet container, which is found by the library's
        // design_bottom_sheet id, not the inflated view.
        dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.background =
            Contexts.getDrawable(R.drawable.round_white_top_15dp)
        view.findViewById<View>(R.id.tvDialogCancel)!!.setOnClickListener { dismiss() }
    }

    fun show(title: String, data: List<T>?) {
        // If Contexts.isActivityShowing reports false, nothing is shown and no data is applied.
        if (Contexts.isActivityShowing(dialog.context)) {
            // Null or empty data returns before showing, so the dialog never opens with an empty
            // list.
            if (data.isNullOrEmpty()) return
            adapter = rvList.adapter as? BaseQuickAdapter<T, BaseViewHolder>
            if (adapter == null) {
                if (bgResId > 0) {
                    dialog.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(bgResId)
                    // Clearing the inflated root's background keeps it from covering the custom
                    // bgResId.
                    view.setBackgroundResource(0)
                }
                rvList.layoutManager = if (layoutManager != null) layoutManager!! else LinearLayoutManager(context)
                itemDecoration?.let { rvList.addItemDecoration(it) }
                adapter = object : BaseQuickAdapter<T, BaseViewHolder>(rvList, getItemLayoutId(), data) {
                    override fun convert(helper: BaseViewHolder?, item: T?, position: Int, isScrolling: Boolean) {
                        if (helper != null && item != null) {
                            onBindItem(helper.itemView,item,position)
                        }
                    }
                }
                // A value of 0 enters this block but changes nothing. For example, marginLeft = 0
                // and marginRight = 12 updates only rightMargin.
                if (marginLeft >= 0 || marginRight >= 0) {
                    (rvList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        if (marginLeft > 0)leftMargin = marginLeft
                        if (marginRight > 0) rightMargin = marginRight
                    }.run { rvList.layoutParams = this }
                }
                rvList.adapter = adapter
            } else {
                // On later calls only the items change; the title is still updated below.
                adapter?.setNewData(data)
            }
            tvTitle.text = title
            dialog.show()
        }
    }

    fun hideCancel(){
        tvDialogCancel.visibility = View.GONE
        vLine.visibility = View.GONE
        (rvList.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The list gets a 10dp bottom margin in place of the hidden cancel row.
            bottomMargin = Contexts.dip2px(10f)
        }.run { rvList.layoutParams = this }
    }

    fun setTitleLeft(){
        tvTitle.gravity = Gravity.START
    }

    fun setData(data: List<T>?) {
        // This does nothing until show has created the adapter.
        adapter?.setNewData(data)
    }

    fun dismiss() {
        dialog.dismiss()
    }

}
