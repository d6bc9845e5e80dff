/*
 * Date helpers built on Calendar and SimpleDateFormat in the default locale and time zone. Each
 * call creates a new formatter, and the day-string methods all delegate to date2Str.
 */
package com.obvavex.base.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * 指定日期当天0点的毫秒值
     */
    fun dayBeginMillis(date: Date): Long {
        // Zeroing the hour, minute, second and millisecond in the default time zone gives local
        // midnight, e.g. 15:42:10.500 becomes 00:00:00.000 of the same day.
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    fun getCurrentDate(): String {
        return date2Str(null, "yyyy-MM-dd")
    }

    /**
     * 毫秒值转日期 yyyy-MM-dd
     */
    fun long2StrDay(millis: Long): String {
        return date2Str(Date(millis), "yyyy-MM-dd")
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转毫秒值
     */
    fun str2Milliseconds(s: String): Long {
        // Text that does not match the pattern makes parse throw ParseException to the caller.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(s)?.time ?: 0L
    }

    /**
     * 日期按格式转字符串，date为空时取当前时间
     */
    fun date2Str(date: Date?, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date ?: Date())
    }
}
