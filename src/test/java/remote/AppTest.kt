/*
 * Base class for Robolectric tests of the whole app. Before each test, the stored network settings
 * point at the local machine on fixed ports; after it, every screen still open is destroyed.
 * Screens opened through open go into StartApp.controllers, the same map that follow fills, so
 * closeScreens ends both kinds. StandIn runs an outside Java program and reads its output on a
 * thread, so a test can send it lines and wait for text while the app keeps running.
 */
package remote

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bravovik.remoteforhomecast.App
import java.io.Serializable
import kotlin.concurrent.thread
import kotlin.reflect.KClass
import launch.StartApp
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** the app under Robolectric with its network settings on this machine, and the stand-ins to run */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
abstract class AppTest {

    @Before
    fun settings() {
        App.prefs().putString("discovery_host", "127.0.0.1")
        // These ports match the ones tvs passes to its program and configServer's default port,
        // and they differ from StartApp's defaults.
        App.prefs().putString("discovery_port", "47200")
        App.prefs().putString("device_port", "47201")
        App.prefs().putString("config_url", "http://127.0.0.1:47280/config.txt")
    }

    fun <T : Activity> open(type: KClass<T>, vararg extras: Pair<String, Serializable>): T =
        Robolectric.buildActivity(type.java, Intent(App.getInstance(), type.java).apply { extras.forEach { putExtra(it.first, it.second) } })
            .setup().also { StartApp.controllers[it.get()] = it }.get()

    /** ends the screens a test leaves open, as they end before the app's next start */
    @After
    fun closeScreens() {
        StartApp.controllers.values.filter { !it.get().isDestroyed }.forEach { it.destroy() }
        StartApp.controllers.clear()
        // Clearing the session keeps one test's connection from reaching the next test.
        App.smartSession = null
    }

    /** lets the app run: the main looper and the real threads */
    fun run(millis: Long = 1000) = repeat((millis / 100).toInt()) { StartApp.idle(100) }

    /** runs the app until [done], for 10 s at most */
    fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) StartApp.idle(100)
    }

    fun tap(view: View) = StartApp.tap(view)

    fun dialog(activity: Activity): View? = activity.window.decorView.findViewWithTag(3035)

    /**
     * Takes the next started intent off the queue, so each call gets a new one, or null when none
     * is left.
     */
    fun started(): Intent? = shadowOf(App.getInstance()).nextStartedActivity

    /** a stand-in program of stubs/, its output kept */
    class StandIn(vararg command: String) : AutoCloseable {
        private val process = ProcessBuilder("java", *command).redirectErrorStream(true).start()
        val output = StringBuffer()

        init {
            thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { output.appendLine(it) } }
            val end = System.currentTimeMillis() + 30000
            // The wait ends after 30 s even without "ready", and the test then goes on.
            while (!output.contains("ready") && System.currentTimeMillis() < end) Thread.sleep(50)
        }

        fun send(line: String) = process.outputStream.run { write("$line\n".toByteArray()); flush() }

        fun waitFor(text: String): Boolean {
            val end = System.currentTimeMillis() + 5000
            // The app keeps running while the text is awaited, for up to 5 s.
            while (!output.contains(text) && System.currentTimeMillis() < end) StartApp.idle(100)
            return output.contains(text)
        }

        override fun close() {
            process.destroy()
            process.waitFor()
        }
    }

    companion object {
        fun tvs(vararg args: String) = StandIn("stubs/tv/StandInTv.java", "--udp", "47200", "--tcp", "47201", *args)

        fun configServer(port: Int = 47280, file: String = "stubs/config/remote-config.txt") = StandIn("stubs/config/ConfigServer.java", "$port", file)
    }
}
