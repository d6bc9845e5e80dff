/*
 * Handles the return from the Douyin SDK after a share. It shows a failure toast when the intent
 * carries a non-zero error code, and always finishes at once.
 */
package com.garrevex.video.douyinapi

import android.app.Activity
import android.os.Bundle
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.obvavex.base.library.Contexts

/**
 * 抖音拍摄/分享完成后回到本应用的入口（callerLocalEntry）：失败时提示，然后关闭
 */
class DouYinEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getIntExtra(DouYinOpenApi.EXTRA_ERROR_CODE, 0) != 0) {
            Contexts.showToast("抖音分享失败")
        }
        finish()
    }
}
