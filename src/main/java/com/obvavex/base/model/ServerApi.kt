/*
 * Shared endpoints; checkAppVersion sends a GET with no parameters through BaseApi and hands the
 * parsed result to the observer.
 */
package com.obvavex.base.model

import com.obvavex.base.model.entity.AppVersion
import com.obvavex.base.model.entity.SimpleResult

/**
 * 公共接口
 */
object ServerApi : BaseApi() {

    /**
     * 获取APP最新版本
     */
    fun checkAppVersion(observer: ResultObserver<SimpleResult<AppVersion>>) {
        doGet("/api/app/version", null, observer)
    }

}
