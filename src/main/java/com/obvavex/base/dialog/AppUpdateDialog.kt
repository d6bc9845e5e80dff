/*
 * Shows an app update prompt that neither back nor an outside touch can cancel. show fills the
 * title and message from the AppVersion and hides the cancel button for forced updates. The global
 * isShowingDialog flag is set in show and cleared by the dismiss listener registered in initView.
 * Confirming starts an APK download for an http URL or opens the store page otherwise. It then
 * calls finishAll for a forced update, or reports to the callback.
 */
package com.obvavex.base.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import com.obvavex.base.R
import com.obvavex.base.app.AppProxy
import com.obvavex.base.components.AppVersionManager
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.entity.AppVersion
import com.obvavex.base.util.StringUtil

class AppUpdateDialog constructor(
    context: Context,
    private val version: AppVersion,
    private val callback: Callback<Void>? = null
) : BaseDialog(context) {

    override fun getLayoutId(): Int = R.layout.dialog_app_update

    override fun isCancelable(): Boolean = false

    override fun isCancelableOutside(): Boolean = false

    override fun show() {
        // The no-argument show passes false; isManual is not read anywhere below.
        show(false)
    }

    fun show(isManual: Boolean) {
        AppVersionManager.isShowingDialog = true
        contentView.findViewById<TextView>(R.id.tvDialogTitle)!!.text = version.updateTitle
        if (StringUtil.isNotTrimBlank(version.updateMessage)) {
            // Turns the text "//n" into the platform line separator and literal backslash-n
            // sequences into real newlines, so escaped breaks in the message show as separate
            // lines.
            contentView.findViewById<TextView>(R.id.tvDialogContent)!!.text =
                version.updateMessage.replace("//n", System.getProperty("line.separator")).replace("\\n", "\n")
        }
        if (version.isForce) {
            contentView.findViewById<View>(R.id.btnCancel)!!.visibility = View.GONE
        }
        super.show()
    }

    override fun initView(view: View) {
        view.findViewById<View>(R.id.btnEnsure)!!.setOnClickListener {
            dismiss()
            val isChecked = view.findViewById<CheckBox>(R.id.ctvCheckToday)!!.isChecked
            // A ticked checkbox passes false to setVersionEnable, an unticked one passes true.
            version.setVersionEnable(!isChecked)
            if (StringUtil.isHttp(version.downloadUrl)) {
                // While a download is already running, a toast is shown instead of starting a
                // second one.
                if (AppVersionManager.isDownloading()) {
                    Contexts.showToast("正在下载APP，请在系统通知栏查看进度...")
                } else {
                    AppVersionManager.downloadApk(version)
                }
            } else {
                try {
                    // Open the app's page in the store
                    val uri = Uri.parse("market://details?id=" + Contexts.context.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    Contexts.context.startActivity(intent)
                } catch (e: Exception) {

                }
            }
            // For a forced update the callback is never invoked; the activity manager's finishAll
            // is called instead.
            if (version.isForce) {
                AppProxy.activityManager.finishAll()
            } else {
                callback?.onResult(null)
            }
        }
        view.findViewById<View>(R.id.btnCancel)!!.setOnClickListener {
            dismiss()
            val isChecked = view.findViewById<CheckBox>(R.id.ctvCheckToday)!!.isChecked
            version.setVersionEnable(!isChecked)
            callback?.onResult(null)
        }
        setDismissListener {
            AppVersionManager.isShowingDialog = false
        }
    }

    private fun downloadApk(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        Contexts.context.startActivity(intent)
    }
}
