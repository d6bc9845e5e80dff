/*
 * A dialog that shows a title and scrollable rule text. The close icon and the confirm button both
 * dismiss it.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import com.obvavex.base.R

class RuleDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_rule

    override fun initView(view: View) {
        view.findViewById<View>(R.id.ivClose)!!.setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btnKnow)!!.setOnClickListener { dismiss() }
    }

    fun show(title: String, rule: String) {
        // The text is filled in after the dialog is shown, so each call replaces the title and
        // rule from the previous call.
        super.show()
        val titleTv = contentView.findViewById<TextView>(R.id.tvTitle)!!
        val contentTv = contentView.findViewById<TextView>(R.id.tvContent)!!
        titleTv.text = title
        // Lets long rule text scroll inside the TextView instead of being cut off.
        contentTv.movementMethod = ScrollingMovementMethod.getInstance()
        contentTv.text = rule
    }
}
