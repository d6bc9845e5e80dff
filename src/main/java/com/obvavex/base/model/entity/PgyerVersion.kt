/*
 * Carries build and update details for an app version check; every field starts empty, false or
 * zero.
 */
package com.obvavex.base.model.entity

class PgyerVersion : IEntity {
    var buildBuildVersion = 0 //build版本号
        private set
    val forceUpdateVersion = "" //强制更新的版本
    val forceUpdateVersionNo = ""
    /**
     * Only needForceUpdate can be set from outside this class.
     */
    var needForceUpdate = false //是否需要强制更新
    var buildHaveNewVersion = false //是否有更新的版本
        private set
    val downloadURL = ""
    val buildVersion = ""
    val buildShortcutUrl = ""
    val buildVersionNo = ""
    val buildUpdateDescription = ""
}
