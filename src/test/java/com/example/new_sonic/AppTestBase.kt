package com.example.new_sonic

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the backend stand-in on the port of the app's server setting, then MainActivity. Tests
 * behind the licence check seed what a successful login writes and open their route on the app's
 * own NavController.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    /** Whether the backend stand-in runs; without it the device is as if offline. */
    open val backend = true

    @get:Rule(order = 0)
    val server = object : ExternalResource() {
        override fun before() {
            if (!backend) return
            val context = ApplicationProvider.getApplicationContext<Context>()
            // A test class in another Robolectric sandbox of this JVM may have started it already.
            try {
                standin.BackendStandIn.start(Uri.parse(context.getString(R.string.server_base_url)).port)
            } catch (e: java.net.BindException) {
            }
        }
    }

    // Effects run on a standard test dispatcher: with the default unconfined one, an effect that
    // returns from withContext(Dispatchers.IO) would go on on the IO thread.
    val effects = StandardTestDispatcher()

    @get:Rule(order = 1)
    @OptIn(ExperimentalTestApi::class)
    val rule = createAndroidComposeRule(MainActivity::class.java, effects)

    val context: Context get() = rule.activity

    fun prefs(name: String = "AppPrefs") = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The AppPrefs that SplashScreen's loginWithCode writes on success, then home as login opens it. */
    fun seedLogin(demo: Boolean = false, route: String = "home") {
        prefs().edit()
            .putString("activation_code", "123456")
            .putBoolean("vpn_enabled", false)
            .putInt("user_id", 7)
            .putString("exp_date", "2027-12-31")
            .putString("username", "tester")
            .putString("password", "secret")
            .putString("bouquet_names", """{"Main":1,"Extra":2}""")
            .putStringSet("bouquet_ids", setOf("1", "2"))
            .putString("id_bool_map", """{"1":true,"2":true}""")
            .putBoolean("demo", demo)
            .putString("mature_content_pin", "1234")
            .commit()
        navigate(route) { popUpTo("splash_screen") { inclusive = true } }
    }

    /** A TV: the leanback feature on and out of touch mode, set before the screen opens. */
    fun tv() {
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    /** The NavHostController that AppNavigation remembered, found in the root composition's slots. */
    fun navController(): NavHostController {
        val content = rule.activity.findViewById<ViewGroup>(android.R.id.content)
        val view = content!!.getChildAt(0) as AbstractComposeView
        val wrapped = field(view, AbstractComposeView::class.java, "composition")!!
        val composition = field(wrapped, wrapped.javaClass, "original")!!
        val table = field(composition, composition.javaClass, "slotTable")!!
        val slots = field(table, table.javaClass, "slots") as Array<*>
        return slots.filterIsInstance<NavHostController>().first()
    }

    fun navigate(route: String, options: androidx.navigation.NavOptionsBuilder.() -> Unit = {}) {
        rule.runOnUiThread { navController().navigate(route, options) }
        advance(200)
    }

    fun route(): String? {
        var r: String? = null
        rule.runOnUiThread { r = navController().currentDestination?.route }
        return r
    }

    /** Moves Robolectric's clock (ExoPlayer, coroutine delays) and lets background threads catch up. */
    fun advance(ms: Long) {
        var left = ms
        while (left > 0) {
            step(minOf(left, 100))
            left -= 100
        }
        rule.waitForIdle()
    }

    /** One step of app time: the main looper's clock, then the effects' dispatcher. */
    private fun step(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(5)
        rule.mainClock.advanceTimeByFrame()
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
        rule.waitUntil(timeoutMs) {
            step(100)
            rule.onAllNodes(hasText(text, substring = substring), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    fun waitForRoute(route: String, timeoutMs: Long = 15_000) {
        rule.waitUntil(timeoutMs) {
            step(100)
            route() == route
        }
    }

    fun <T : View> findView(type: Class<T>, root: View = rule.activity.window.decorView): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) findView(type, root.getChildAt(i))?.let { return it }
        return null
    }

    private fun field(target: Any, type: Class<*>, name: String): Any? {
        var c: Class<*>? = type
        while (c != null) {
            try {
                return c.getDeclaredField(name).apply { isAccessible = true }.get(target)
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
