/*
 * Lifecycle hooks for each module, created by ModuleRouter from class names and started with
 * onCreate.
 */
package com.obvavex.base.module

/**
 * 模块的Application代理，由[ModuleRouter.registerComponent]通过类名创建
 */
interface IApplicationLike {

    fun onCreate()

    fun onStop()

}
