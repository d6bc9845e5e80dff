/*
 * Bottom-sheet dialog offering up to five action rows plus a cancel row. Each click calls the
 * matching Listener callback and then dismisses the dialog. The showOperate methods make a row
 * visible, set its label and return the dialog so calls can be chained. showOperate and
 * showOperate1 always reveal their row, even for a blank label, while showOperate2 to showOperate4
 * ignore blank text.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import com.obvavex.base.databinding.DialogOperateBinding

class OperateDialog(context: Context, val listener: Listener) :
    BaseBottomSheetDialog(context) {

    /**
     * Assigned in getBindingView, so initView and the showOperate methods need that call first;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogOperateBinding

    override fun getBindingView(context: Context): View {
        binding = DialogOperateBinding.inflate(LayoutInflater.from(context))
        return binding.root
    }

    override fun initView(view: View) {
        binding.flOperate.setOnClickListener {
            listener.onOperate()
            // The callback runs before dismiss, so the listener is called while the dialog is
            // still open.
            dismiss()
        }

        binding.flOperate1.setOnClickListener {
            listener.onOperate1()
            dismiss()
        }

        binding.flOperate2.setOnClickListener {
            listener.onOperate2()
            dismiss()
        }

        binding.flOperate3.setOnClickListener {
            listener.onOperate3()
            dismiss()
        }

        binding.flOperate4.setOnClickListener {
            listener.onOperate4()
            dismiss()
        }
        binding.tvMoreCancel.setOnClickListener {
            listener.onCancel()
            dismiss()
        }
    }

    fun showOperate(text: String):OperateDialog {
        binding.flOperate.isVisible = true
        binding.tvOperate.text = text
        return this
    }

    fun showOperate1(text: String):OperateDialog {
        binding.flOperate1.isVisible = true
        binding.tvOperate1.text = text
        return this
    }

    fun showOperate2(text: String):OperateDialog {
        // Blank text such as "" or "  " leaves the row's visibility unchanged, so callers can pass
        // an empty label to skip this row.
        if (text.isNotBlank()) {
            binding.flOperate2.isVisible = true
            binding.tvOperate2.text = text
        }
        return this
    }

    fun showOperate3(text: String):OperateDialog {
        if (text.isNotBlank()) {
            binding.flOperate3.isVisible = true
            binding.tvOperate3.text = text
        }
        return this
    }

    fun showOperate4(text: String):OperateDialog {
        if (text.isNotBlank()) {
            binding.flOperate4.isVisible = true
            binding.tvOperate4.text = text
        }
        return this
    }

    /**
     * Every callback is an empty default, so a subclass overrides only the actions it handles.
     */
    abstract class Listener {
        open fun onOperate() {}

        open fun onOperate1() {}

        open fun onOperate2() {}

        open fun onOperate3() {}

        open fun onOperate4() {}

        open fun onCancel() {}
    }
}
