/*
 * Robolectric tests for the app's device helpers: location lookup with reverse geocoding,
 * network-change toasts, calendar events, notifications, the clipboard, permission requests,
 * activity results and the soft keyboard. HostActivity gives each test a BaseActivity whose only
 * content is an EditText. CityGeocoder shadows Geocoder so that reverse geocoding returns one
 * fixed address. CalendarStore is registered under the calendar authority, so the calendar
 * helper's resolver calls read and write an in-memory row list. The @Before step marks every
 * permission set as never asked, and answer() delivers a permission dialog result, so a test can
 * check both the first request and later calls.
 */
package com.obvavex.base.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.CalendarContract
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.obvavex.base.components.LocationProvider
import com.obvavex.base.components.NetworkReceiver
import com.obvavex.base.library.Callback
import com.obvavex.base.library.Contexts
import com.obvavex.base.library.VarargCallback
import com.obvavex.base.model.Args
import com.obvavex.base.model.PublicInfo
import com.obvavex.base.util.CalendarReminderUtils
import com.obvavex.base.util.KeyboardUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    /**
     * A BaseActivity whose whole content is one EditText, exposed as edit so the keyboard test has
     * a view to focus; host() builds and fully sets it up.
     */
    class HostActivity : BaseActivity() {
        lateinit var edit: EditText
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The EditText becomes the activity's content view and is also kept in edit.
            edit = EditText(this).also { setContentView(it) }
        }
    }

    /** the reverse geocoder of the device */
    @Implements(Geocoder::class)
    class CityGeocoder {
        /**
         * Every lookup returns the same single address, whatever the coordinates or max, so the
         * tests can expect one fixed province and city.
         */
        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int) =
            listOf(Address(Locale.CHINA).apply { adminArea = "浙江省"; locality = "杭州市" })
    }

    /** the device's calendar provider: rows per table, `title=?` selections */
    class CalendarStore : ContentProvider() {
        /**
         * Holds every row of every table in insertion order, each paired with the first path
         * segment of the URI it was inserted under. A row's _id is the list size after the insert,
         * so ids start at 1 and rise by one for as long as nothing is deleted.
         */
        val rows = mutableListOf<Pair<String, ContentValues>>()
        fun table(name: String) = rows.filter { it.first == name }.map { it.second }
        /**
         * Returns the rows of the URI's table whose title equals the first selection argument. The
         * selection string itself is ignored, so callers must pass the title as args[0], and null
         * args throws.
         */
        private fun match(uri: Uri, args: Array<String>?) = table(uri.pathSegments[0]).filter { it.getAsString("title") == args!![0] }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // The values are copied before the _id is added, so the caller's object is not
            // changed. For example, with two rows already stored, the new row gets _id 3.
            rows += uri.pathSegments[0] to ContentValues(values).apply { put("_id", rows.size + 1L) }
            // The size is read after the append, so the id appended to the query-free URI equals
            // the stored _id.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rows.size.toLong())
        }
        /**
         * Ignores projection, selection and sort order, and returns the _id column of every row in
         * the table. A lookup therefore finds the first stored calendar whatever its filters.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id")).apply { table(uri.pathSegments[0]).forEach { addRow(arrayOf(it.get("_id"))) } }
        /**
         * Merges the values into each matching row in place and returns the match count. For
         * example, two events with the same title both take the new values and the call returns 2.
         */
        override fun update(uri: Uri, values: ContentValues?, s: String?, args: Array<String>?) = match(uri, args).onEach { it.putAll(values) }.size
        /**
         * Matches are collected first and removed afterwards, and the count returned is the number
         * of matches.
         */
        override fun delete(uri: Uri, s: String?, args: Array<String>?) = match(uri, args).also { m -> rows.removeAll { it.second in m } }.size
    }

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Advances the paused main looper by ms of fake time and runs whatever was posted up to then;
     * with 0 it runs only the work that is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun host() = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    /**
     * Grants at the shadow application level, so later permission checks pass without a dialog.
     */
    private fun grant(vararg p: String) = shadowOf(app).grantPermissions(*p)
    /**
     * The order matters because requests are compared with assertArrayEquals.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    /** the user answers the permission dialog */
    private fun answer(act: Activity, vararg grants: Int) = shadowOf(act).lastRequestedPermission.also {
        // Delivers the answer the way the platform returns a permission dialog: as an activity
        // result under the requestPermissions key, carrying the requested names and one grant
        // value per name, in the same order. It returns the request that was answered.
        shadowOf(act).internalCallDispatchActivityResult("@android:requestPermissions:", it.requestCode, Activity.RESULT_OK,
            Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", it.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", grants))
    }
    /**
     * Only the latitude varies, so tests can tell the known fix from the fresh one.
     */
    private fun location(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 120.0 }

    /**
     * Sets the first-ask flag for each permission set, keyed by its permissions joined with &, so
     * every test starts as if no set had been requested yet.
     */
    @Before
    fun askedNeverBefore() = listOf(locationPermissions, arrayOf(Manifest.permission.CAMERA),
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        .forEach { PublicInfo.setFirst("permissions_" + it.joinToString("&"), true) }

    @Test
    @Config(shadows = [CityGeocoder::class])
    fun locationIsTheLastKnownOneAndIsReverseGeocoded() {
        grant(*locationPermissions)
        val act = host()
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        val known = location(30.0)
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, known)
        var area: List<Any?>? = null
        var city: String? = null
        LocationProvider(act).getProvinceAndCity(VarargCallback { area = it.toList() })
        LocationProvider(act).getCity(known) { city = it }
        // The results can come back through posted main-looper work and other threads, so the test
        // polls up to 200 times, advancing fake time by 10 ms and sleeping 10 ms of real time each
        // round, until both have arrived.
        repeat(200) { if (area == null || city == null) { idle(10); Thread.sleep(10) } }
        // The province callback receives the location first, then the province, then the city.
        assertEquals(listOf(known, "浙江省", "杭州市"), area)
        assertEquals("杭州市", city)
    }

    @Test
    fun withoutALastKnownLocationAFixIsAskedOfTheBestProvider() {
        grant(*locationPermissions)
        val act = host()
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        var got: Location? = null
        val provider = LocationProvider(act)
        provider.getBestLocation { got = it }
        // With no last known location nothing is delivered at once, and the provider registers
        // itself as the GPS update listener.
        assertNull(got)
        assertEquals(listOf(provider), lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER))
        val fresh = location(31.0)
        lm.simulateLocation(LocationManager.GPS_PROVIDER, fresh)
        idle()
        assertEquals(fresh, got)
        // After the first fix is delivered the provider is unregistered, so one request yields one
        // update.
        assertTrue(lm.getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun withoutLocationPermissionTheCallbackGetsNull() {
        val act = host()
        // Seeded with a non-null entry so that, after drop(1), only values added by the callbacks
        // are checked.
        val got = mutableListOf<Location?>(location(0.0))
        LocationProvider(act).getBestLocation { got += it }
        // The first call asks for both location permissions together, and denying both makes the
        // callback receive null.
        assertArrayEquals(locationPermissions, answer(act, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED).requestedPermissions)
        // A second call, with the set already asked and denied, also gives null.
        LocationProvider(act).getBestLocation { got += it }
        assertEquals(listOf(null, null), got.drop(1))
    }

    @Test
    fun switchingToMobileDataToastsOnce() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Replaces the active network's capabilities with a new set that holds only the given
        // transport.
        fun on(transport: Int) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        var calls = 0
        val receiver = NetworkReceiver(Callback { calls++ })
        val change = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        on(NetworkCapabilities.TRANSPORT_WIFI)
        // On Wi-Fi the receiver neither calls back nor shows a toast.
        receiver.onReceive(app, change)
        assertEquals(0, calls)
        assertNull(ShadowToast.getLatestToast())
        on(NetworkCapabilities.TRANSPORT_CELLULAR)
        receiver.onReceive(app, change)
        // Two cellular broadcasts in a row produce a single callback, as the count below checks.
        receiver.onReceive(app, change)
        assertEquals(1, calls)
        assertEquals("当前为非Wi-Fi环境，请注意流量消耗", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun calendarEventIsAddedWithItsReminderUpdatedAndDeleted() {
        // Registers CalendarStore under the calendar authority, so the helper's ContentResolver
        // calls reach its rows.
        val store = Robolectric.setupContentProvider(CalendarStore::class.java, CalendarContract.AUTHORITY)
        val cal = CalendarReminderUtils()
        cal.addCalendarEvent(app)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25) // below Android 8 it finds the same calendar
        // The finally block restores the SDK level even if the add throws, so later code sees the
        // normal level.
        try { cal.addCalendarEvent(app) } finally { ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35) }
        // single() confirms that the second add reused the calendar rather than inserting a second
        // one.
        val calendarId = store.table("calendars").single().getAsLong("_id")
        val events = store.table("events")
        assertEquals(listOf("剧小二签到", "剧小二签到"), events.map { it.getAsString(CalendarContract.Events.TITLE) })
        assertEquals(listOf(calendarId, calendarId), events.map { it.getAsLong(CalendarContract.Events.CALENDAR_ID) })
        val reminders = store.table("reminders")
        // Each reminder points at its event by _id, in the same order as the events.
        assertEquals(events.map { it.getAsLong("_id") }, reminders.map { it.getAsLong(CalendarContract.Reminders.EVENT_ID) })
        assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminders[0].getAsInteger(CalendarContract.Reminders.METHOD))

        // Update and delete select by title, so both events with the shared title change together;
        // each takes the start time 10.
        cal.updateCalendarEvent(app, 10L, 20L)
        assertEquals(listOf(10L, 10L), store.table("events").map { it.getAsLong(CalendarContract.Events.DTSTART) })
        cal.deleteCalendarEvent(app)
        assertTrue(store.table("events").isEmpty())
    }

    @Test
    fun notificationClipboardAndNotifySettings() {
        Contexts.sendSimpleNotification("标题", "内容", notifyId = 7, intent = Intent(app, HostActivity::class.java))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(7)
        assertEquals("com.obvavex.channel.default", n.channelId)
        assertEquals("标题", n.extras.getString("android.title"))
        assertEquals(HostActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        Contexts.sendSimpleNotification("标题", "内容", notifyId = 8, intent = Intent(app, HostActivity::class.java).putExtra("k", 8))
        // The two notifications are fetched again by id so their pending intents can be compared
        // side by side.
        val intents = listOf(7, 8).map { shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(it).contentIntent) }
        assertEquals(listOf(0, 8), intents.map { it.savedIntent.getIntExtra("k", 0) }) // each keeps its own extras
        // Every content intent is built immutable.
        assertTrue(intents.all { it.isImmutable })

        Contexts.copyToClip("邀请码 123")
        assertEquals("邀请码 123", Contexts.getClipFirstItem())
        Contexts.clearClipItem()
        // After clearing, the first clip item reads as null.
        assertNull(Contexts.getClipFirstItem())

        val act = host()
        // The settings intent is recorded on the host activity's shadow, so the call starts it
        // through that activity.
        Contexts.openNotifySetting()
        val settings = shadowOf(act).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }

    @Test
    fun permissionsAreAskedOncePerSetAndCallBack() {
        val act = host()
        val got = mutableListOf<Boolean>()
        act.checkStoragePermissions(callback = Callback { got += it })
        // Granting only one of the two storage permissions counts as a refusal, and the callback
        // receives false.
        val asked = answer(act, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        assertEquals(Args.requestPermission, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        act.checkStoragePermissions(callback = Callback { got += it })
        assertEquals(listOf(false, false), got)
        assertEquals("没有文件存储权限，请在设置中开启", (ShadowToast.getLatestToast().view as TextView).text)
        // The second call for an already-asked set makes no new request, since the last request is
        // the same object, and instead reports false with a toast.
        assertTrue(asked === shadowOf(act).lastRequestedPermission)

        act.checkCameraPermissions { got += it }
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), answer(act, PackageManager.PERMISSION_GRANTED).requestedPermissions)
        grant(Manifest.permission.CAMERA)
        act.checkCameraPermissions { got += it }
        // The answered dialog that grants the camera permission gives true, and so does the later
        // check after the system grant.
        assertEquals(listOf(false, false, true, true), got)
    }

    @Test
    fun launchActivityForResultHandsTheResultBack() {
        val act = host()
        var got: Pair<Int, Intent?>? = null
        act.launchActivityForResult(Intent(act, HostActivity::class.java)) { got = it }
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(HostActivity::class.java.name, started.intent.component!!.className)
        // The result is matched to the pending launch by its intent and is passed to the launch
        // callback as a code and data pair.
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("k", "v"))
        assertEquals(Activity.RESULT_OK, got!!.first)
        assertEquals("v", got!!.second!!.getStringExtra("k"))
    }

    @Test
    fun keyboardShowsHidesAndTellsItsListener() {
        val act = host()
        val imm = shadowOf(act.getSystemService(InputMethodManager::class.java))
        act.showKeyboard(act.edit)
        // Fake time is advanced 100 ms before checking, so any delayed show has run.
        idle(100)
        assertTrue(imm.isSoftInputVisible)
        KeyboardUtil.hideSoftInput(act, act.edit)
        assertFalse(imm.isSoftInputVisible)

        val shown = mutableListOf<Pair<Boolean, Int>>()
        KeyboardUtil.addListener(act) { shown += it }
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        val height = ShadowDisplay.getDefaultDisplay().height
        // Shrinking the display height by 600 and laying out again is reported as a keyboard 600
        // px tall; restoring the height is reported as hidden with height 0.
        display.setHeight(height - 600)
        act.decorView.requestLayout()
        idle()
        display.setHeight(height)
        act.decorView.requestLayout()
        idle()
        assertEquals(listOf(true to 600, false to 0), shown)
    }
}
