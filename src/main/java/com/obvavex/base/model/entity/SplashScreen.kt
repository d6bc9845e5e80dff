/*
 * Describes splash screens and their display window; isBetween tests the current time against that
 * window.
 */
package com.obvavex.base.model.entity

import com.obvavex.base.util.DateUtil

data class SplashScreen(
        val startTime: String,
        val endTime: String,
        val screens: List<String>,
        val bootScreens: List<ScreenItem>
) : IEntity {
    fun isBetween(): Boolean {
        // Text without both a space and a colon is taken as a date only, so the window starts at
        // midnight.
        val start = if (startTime.contains(" ") && startTime.contains(":")) DateUtil.str2Milliseconds(startTime) else DateUtil.str2Milliseconds(startTime + " 00:00:00")
        // A date-only end time is extended to 23:59:59, so the last day still counts.
        val end = if (endTime.contains(" ") && endTime.contains(":")) DateUtil.str2Milliseconds(endTime) else DateUtil.str2Milliseconds(endTime + " 23:59:59")
        val now = System.currentTimeMillis()
        return start <= now && now <= end
    }

    data class ScreenItem(
            val screen: String?,
            val clickFlag: Int,
            val clickUrl: String?
    ) : IEntity
}
