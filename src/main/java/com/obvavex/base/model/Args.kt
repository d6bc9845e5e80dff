/*
 * Holds constant codes shared between pages and system callbacks.
 */
package com.obvavex.base.model

/**
 * 页面间及系统交互使用的常量
 */
object Args {

    const val requestPermission = 1001 //申请权限的requestCode

}
