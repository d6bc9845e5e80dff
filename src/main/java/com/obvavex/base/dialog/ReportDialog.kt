/*
 * Runs a bottom-sheet report flow for a target uid: the user picks the chat or user category, then
 * one reason item, then confirms. show() stores the uid and clicks the chat tab, so switchType
 * builds the chat reasons first. switchType clears all selection on each category change.
 * generateItem's listeners keep at most one reason selected through lastReportView, which the
 * confirm button checks before it toasts and dismisses.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.obvavex.base.R
import com.obvavex.base.databinding.DialogReportBinding
import com.obvavex.base.library.Contexts
import com.obvavex.view.ss.SuperTextView

class ReportDialog(context: Context) : BaseBottomSheetDialog(context, BaseBottomSheetDialog.DISPLAY_FULLSCREEN) {
    private lateinit var binding: DialogReportBinding
    private var targetUid = 0L
    /**
     * Last reason item clicked. It is null after a category switch and may have been toggled off,
     * so confirm checks isSuperSelected again.
     */
    private var lastReportView: SuperTextView? = null
    private val chatTexts = listOf("政治造谣", "色情低俗", "不文明语言", "广告诈骗", "其他")
    private val userTexts = listOf("资料作假", "政治造谣", "色情低俗", "不文明语言", "广告诈骗", "其他")
    /**
     * Reason labels map to numeric ids, and labels shared by both lists get the same id.
     */
    private val idMap =
        mapOf(
            "资料作假" to 1,
            "政治造谣" to 2,
            "色情低俗" to 3,
            "不文明语言" to 4,
            "广告诈骗" to 5,
            "其他" to 6
        )

    override fun getBindingView(inflater: LayoutInflater): View {
        binding = DialogReportBinding.inflate(inflater)
        return binding.root
    }

    override fun initView(view: View) {
        binding.tvChatInfo.setOnClickListener { switchType(true) }
        binding.tvUserInfo.setOnClickListener { switchType(false) }
        binding.tvEnsure.setOnClickListener {
            if (!binding.tvChatInfo.isSuperSelected && !binding.tvUserInfo.isSuperSelected) {
                Contexts.showToast("请选择举报内容")
                return@setOnClickListener
            }
            val reasonView = lastReportView?.takeIf { it.isSuperSelected }
            if (reasonView == null) {
                Contexts.showToast("请选择举报原因")
                return@setOnClickListener
            }
            val type = binding.tvChatInfo.isSuperSelected
            val id = idMap[reasonView.text.toString()]
            Contexts.showToast("举报成功！")
            dismiss()
        }
    }

    /**切换发起的举报类型*/
    private fun switchType(isChat: Boolean) {
        binding.tvChatInfo.isSuperSelected = isChat
        binding.tvUserInfo.isSuperSelected = !isChat
        binding.viewAnimator.displayedChild = if (isChat) 0 else 1
        binding.tvEnsure.isSuperSelected = false
        lastReportView = null
        val viewGroup = if (isChat) binding.chatArea else binding.userArea
        // Items are inflated only on the first visit to an area. Later visits reuse them and just
        // deselect them.
        if (viewGroup.childCount == 0) {
            (if (isChat) chatTexts else userTexts).forEach {
                generateItem(it, viewGroup)
            }
        } else {
            viewGroup.children.forEach { (it as SuperTextView).isSuperSelected = false }
        }
    }

    private fun generateItem(text: String, parent: ViewGroup) {
        val view = LayoutInflater.from(context).inflate(R.layout.item_dialog_report, parent, false) as SuperTextView
        view.text = text
        view.setOnClickListener {
            // The previous item is cleared only when a different item is clicked. Clicking the
            // same item twice toggles it off but keeps it as lastReportView.
            if (lastReportView != view) {
                lastReportView?.isSuperSelected = false
            }
            lastReportView = view
            view.isSuperSelected = !view.isSuperSelected
            // The confirm button's highlight follows the clicked item's state.
            binding.tvEnsure.isSuperSelected = view.isSuperSelected
        }
        parent.addView(view)
    }

    fun show(uid: Long) {
        // binding is lateinit and is assigned only in getBindingView, so it is used only after
        // super.show().
        super.show()
        targetUid = uid
        // This runs the chat tab's listener, so every show opens on the chat category with no
        // reason selected.
        binding.tvChatInfo.performClick()
    }
}
