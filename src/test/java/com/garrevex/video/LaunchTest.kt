/*
 * Robolectric tests of app start-up. They check that the application class registers its module
 * services and that the launcher activity opens WebActivity on the web host after a delay. They
 * also check that a set build fingerprint makes the splash only show a toast, and that
 * ModuleRouter reports which web-scheme hosts are handled.
 */
package com.garrevex.video

import android.app.Activity
import android.os.Build
import android.os.Looper
import android.webkit.WebView
import com.obvavex.base.R
import com.obvavex.base.model.Constants
import com.obvavex.base.module.GlobalService
import com.obvavex.base.module.ModuleRouter
import com.obvavex.base.module.service.AccountService
import com.obvavex.base.module.service.FundService
import com.obvavex.base.module.service.HomeService
import com.obvavex.base.module.service.UserService
import com.obvavex.main.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The app's start as the launcher does it; `mvn -B test -Dtest=LaunchTest` prints each screen it reaches. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    private fun launchSplash(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent is read from the manifest, so the test follows whatever activity is
        // declared as the launcher instead of a fixed class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, launch).setup().get().also { println("screen: ${it.javaClass.name}") }
    }

    @Test
    fun launcherOpensTheWebHomeWithTheModulesRegistered() {
        assertTrue(RuntimeEnvironment.getApplication() is LoveApp)
        assertNotNull(HomeService.getInstance())
        assertNotNull(AccountService.getInstance())
        assertNotNull(UserService.getInstance())
        assertNotNull(FundService.getInstance())
        assertEquals(GlobalService, ModuleRouter.getService<GlobalService>("GlobalService"))

        val splash = launchSplash()
        // Nothing is started right after setup; the next activity appears only after the main
        // looper has run 500 ms of posted work.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)

        val web = Robolectric.buildActivity(WebActivity::class.java, next).setup().get()
        // WebActivity must load exactly Constants.webHost into its R.id.webView.
        val url = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        println("screen: ${web.javaClass.name} loads $url")
        assertEquals(Constants.webHost, url)
    }

    @Test
    fun onAnEmulatorTheSplashOnlyToasts() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:user/release-keys")
        val splash = launchSplash()
        // 600 ms is longer than the 500 ms the normal path needs, so the missing start cannot just
        // be early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("抱歉，您的系统版本过低，无法正常使用剧小二", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webSchemesFanOutToTheModules() {
        // True is expected for hosts that modules handle and false for an unknown host.
        assertTrue(ModuleRouter.parseWebScheme("gopayview", emptyMap()))
        assertTrue(ModuleRouter.parseWebScheme("oneUserDetail", mapOf("uid" to "1")))
        assertFalse(ModuleRouter.parseWebScheme("noSuchHost", emptyMap()))
    }
}
