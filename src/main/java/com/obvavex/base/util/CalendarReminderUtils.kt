/*
 * Reads and writes the device calendar through the calendar content provider to set up a daily
 * sign-in reminder. addCalendarEvent first resolves a calendar id via checkAndAddCalendarAccount,
 * which reuses an existing calendar or inserts this class's own account. It then inserts an event
 * and attaches a zero-minute alert reminder to the new event id. deleteCalendarEvent and
 * updateCalendarEvent keep no stored event id; they find events by matching the title field, so
 * that string is the only link between an event and later calls.
 */
package com.obvavex.base.util

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import androidx.core.content.contentValuesOf
import com.obvavex.base.R
import com.obvavex.base.library.Contexts
import com.obvavex.base.model.UserConfig
import java.util.TimeZone

/**
 * 日历提醒管理类
 *
 * 读取和写入日历提醒，需要设置的权限：
 * <uses-permission android:name="android.permission.READ_CALENDAR" />
 * <uses-permission android:name="android.permission.WRITE_CALENDAR" />
 */
class CalendarReminderUtils {
    val CONSTANT_CALENDAR_URL = "content://com.android.calendar/calendars"
    val CONSTANT_CALENDAR_EVENT_URL = "content://com.android.calendar/events"
    val CONSTANT_CALENDAR_REMINDER_URL = "content://com.android.calendar/reminders"
    /**
     * These three values identify the calendar account this class creates; addCalendarAccount uses
     * the name and type both in the inserted row and in the sync-adapter query parameters.
     */
    val CONSTANT_CALENDARS_NAME = "table"
    val CONSTANT_CALENDARS_ACCOUNT_NAME = "table@table.com"
    val CONSTANT_CALENDARS_ACCOUNT_TYPE = "com.android.table"
    val CONSTANT_CALENDARS_DISPLAY_NAME = Contexts.getString(R.string.app_name)

    val DATETIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm"

    /**
     * This title is the key that deleteCalendarEvent and updateCalendarEvent match on, so changing
     * it leaves events created under the old title unreachable.
     */
    val title: String = Contexts.getString(R.string.app_name) + "签到"

    var weekDay = "一,二,三,四,五,六,七"

    /**
     * 检查系统账户，如果没有则添加
     */
    private fun checkAndAddCalendarAccount(context: Context): Int {
        // A non-negative id means an existing calendar was found; only a miss (-1) leads to
        // inserting a new account.
        val oldId = getSystemCalendarAccount(context)
        return if (oldId >= 0) {
            oldId
        } else {
            addCalendarAccount(context)
        }
    }

    /**
     * 获取系统日历账户
     */
    private fun getSystemCalendarAccount(context: Context): Int {
        var id = -1
        var cursor: Cursor? = null
        try {
            // Rows are sorted by calendar_access_level ascending, so the last row is the calendar
            // with the highest access level.
            cursor = context.contentResolver.query(
                Uri.parse(CONSTANT_CALENDAR_URL), null,
                null, null, "calendar_access_level ASC "
            )
            // With no rows, or if the query throws, id stays -1, which callers treat as failure;
            // the cursor is closed in every case.
            if (cursor != null && cursor.count > 0) {
                cursor.moveToLast()
                id = cursor.getInt(cursor.getColumnIndex("_id"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return id
    }

    private fun addCalendarAccount(context: Context): Int {
        val contentValues: ContentValues = contentValuesOf(
            CalendarContract.Calendars.NAME to CONSTANT_CALENDARS_NAME,
            CalendarContract.Calendars.ACCOUNT_NAME to CONSTANT_CALENDARS_ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE to CONSTANT_CALENDARS_ACCOUNT_TYPE,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME to CONSTANT_CALENDARS_DISPLAY_NAME,
            CalendarContract.Calendars.VISIBLE to 1,
            CalendarContract.Calendars.CALENDAR_COLOR to Color.YELLOW,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL to 700,
            CalendarContract.Calendars.SYNC_EVENTS to 1,
            CalendarContract.Calendars.CALENDAR_TIME_ZONE to TimeZone.getDefault().id,
            CalendarContract.Calendars.OWNER_ACCOUNT to UserConfig.userInfo.nickName,
            CalendarContract.Calendars.CAN_ORGANIZER_RESPOND to 0
        )
        // The provider accepts new calendar rows only from sync adapters, so the URI is flagged
        // with CALLER_IS_SYNCADAPTER and carries the matching account name and type.
        var uri = Uri.parse(CONSTANT_CALENDAR_URL)
        uri = uri.buildUpon().appendQueryParameter(
            CalendarContract.CALLER_IS_SYNCADAPTER, "true"
        )
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CONSTANT_CALENDARS_ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CONSTANT_CALENDARS_ACCOUNT_TYPE).build()
        val result: Uri? = context.contentResolver.insert(uri, contentValues)
        // A null insert result is mapped to -1 so that it takes the same failure path as a failed
        // lookup.
        return if (result == null) -1 else ContentUris.parseId(result).toInt()
    }

    /**
     * 添加日历事件
     */
    fun addCalendarEvent(context: Context) {
        // Any negative id ends the method here, so no event or reminder is written.
        val calId = checkAndAddCalendarAccount(context) //获取日历账户的id
        if (calId < 0) { //获取账户id失败直接返回，添加日历事件失败
            return
        }
        val startTime = System.currentTimeMillis() + 2134720512L
        var date = DateUtil.long2StrDay(startTime)
        date = date.replace("-", "")
        weekDay = checkWeekDay(weekDay)
        val event: ContentValues = contentValuesOf(
            CalendarContract.Events.CALENDAR_ID to calId, //插入账户的id
            CalendarContract.Events.TITLE to title,
            CalendarContract.Events.DESCRIPTION to "提醒你该去${Contexts.getString(R.string.app_name)}app签到拉！",
            CalendarContract.Events.DTSTART to System.currentTimeMillis(),
            CalendarContract.Events.DTEND to System.currentTimeMillis() + 2134720512L,
            CalendarContract.Events.RRULE to "FREQ=DAILY;COUNT=1",
            CalendarContract.Events.HAS_ALARM to 0, //是否有闹钟
            CalendarContract.Events.EVENT_TIMEZONE to TimeZone.getDefault().id
        )
        // If the event insert fails, the method returns without adding a reminder, because the
        // reminder needs the new event's id.
        val newEvent = context.contentResolver.insert(Uri.parse(CONSTANT_CALENDAR_EVENT_URL), event)
            ?: return  //添加日历事件失败直接返回
        //事件提醒设置
        val values: ContentValues = contentValuesOf(
            CalendarContract.Reminders.EVENT_ID to ContentUris.parseId(newEvent),//事件id
            CalendarContract.Reminders.MINUTES to 0, //提前0分钟提醒
            CalendarContract.Reminders.METHOD to CalendarContract.Reminders.METHOD_ALERT
        )
        context.contentResolver.insert(Uri.parse(CONSTANT_CALENDAR_REMINDER_URL), values)
    }

    private fun checkWeekDay(planWeek: String): String {
        var planWeek = planWeek
        // Each Chinese weekday numeral is swapped for its two-letter day code, and the final
        // character of the result is then dropped.
        planWeek = planWeek.replace("一", "MO") //周一
            .replace("二", "TU") //周二
            .replace("三", "WE") //周三
            .replace("四", "TH") //周四
            .replace("五", "FR") //周五
            .replace("六", "SA") //周六
            .replace("日", "SU") //周日
        planWeek = planWeek.substring(0, planWeek.length - 1)
        return planWeek
    }

    /**
     * 删除日历事件
     */
    fun deleteCalendarEvent(context: Context) {
        // Every event whose title equals title is deleted, in any calendar, including events this
        // class did not create.
        context.contentResolver.delete(Uri.parse(CONSTANT_CALENDAR_EVENT_URL), "title=?", arrayOf(title))
    }


    /**
     * 更新日历事件
     */
    fun updateCalendarEvent(context: Context, startTime: Long?, endTime: Long?) {
        // startTime and endTime go into the values exactly as passed, null included.
        val event: ContentValues = contentValuesOf(
            CalendarContract.Events.TITLE to title,
            CalendarContract.Events.DESCRIPTION to "提醒你该去行动啦！",
            CalendarContract.Events.DTSTART to startTime,  //开始时间点/ms
            CalendarContract.Events.DTEND to endTime  //结束时间点/ms
        )
        // The update applies to every event whose title matches, not to a single event.
        context.contentResolver.update(Uri.parse(CONSTANT_CALENDAR_EVENT_URL), event, "title=?", arrayOf(title))
    }


}
