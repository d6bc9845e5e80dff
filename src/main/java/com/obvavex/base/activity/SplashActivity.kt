/*
 * Launch screen that, unless EmulatorDetector.isEmulator() returns true, inflates its layout and
 * after 500 ms opens Constants.webHost through PageRouter. When it returns true, the screen only
 * shows a long toast after 300 ms.
 */
package com.obvavex.base.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.obvavex.base.app.BaseActivity
import com.obvavex.base.databinding.HomeActivitySplashBinding
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.Constants
import com.obvavex.base.module.PageRouter
import com.obvavex.base.util.CommUtil
import com.obvavex.base.util.EmulatorDetector

class SplashActivity : BaseActivity() {

    private lateinit var binding: HomeActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!EmulatorDetector.isEmulator()) {
            binding = HomeActivitySplashBinding.inflate(layoutInflater)
            setContentView(binding.root)
            pageName = "闪屏页面"

            openWebHomeDelayed()
        } else {
            // The layout is never inflated on this branch, and any exception thrown while showing
            // the toast is swallowed.
            CommUtil.runOnUIThread(300) {
                try {
                    Toast.makeText(this, "抱歉，您的系统版本过低，无法正常使用剧小二", Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 延迟打开网页首页
     */
    private fun openWebHomeDelayed() {
        CommUtil.runOnUIThread(500) {
            PageRouter.openWebPage(this, Constants.webHost)
        }
    }

    companion object {
        fun start(context: Context, flag: Int = -1) {
            val intent = Intent(context, SplashActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is set only when context is the same object as
            // Contexts.context; Android requires that flag when startActivity is called from a
            // context that is not an Activity.
            if (context == Contexts.context) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
