/*
 * Tests the launch screen: it shows the short app name, fetches the remote config from a local
 * config server and then hands over to the home screen. A successful fetch sets
 * fetched_remote_config_once in App.prefs, and once that flag is set a later launch goes home
 * without waiting for the fetch. Without network a must-internet dialog appears and its button
 * retries, and a failed fetch is retried after a pause. config_url in App.prefs selects the port
 * the fetch goes to.
 */
package remote

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforhomecast.startup.RootActivity
import launch.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartupTest : AppTest() {

    @Test
    fun startsWithTheShortNameThenFetchesTheConfigAndOpensTheHomeScreen() = configServer().use {
        val root = open(RootActivity::class)
        assertEquals("TV Smart TV", root.findViewById<TextView>(R.id.appNameLabel).text)
        // follow tracks launches for up to 3 s and must land on the home screen, after which root
        // is finishing.
        assertTrue(StartApp.follow(root, 3000) is RemoteSelectActivity)
        assertTrue(root.isFinishing)
        assertTrue(App.prefs().getBoolean("fetched_remote_config_once", false))
    }

    @Test
    fun withoutNetworkTheDialogShowsAndItsButtonRetries() = configServer().use {
        val connectivity = shadowOf(App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Saved before it is cleared, so it can be put back before the retry.
        val network = (App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val root = open(RootActivity::class)
        val dialog = dialog(root)!!
        assertEquals(root.getString(R.string.must_internet_title), dialog.findViewById<TextView>(R.id.message).text)
        connectivity.setActiveNetworkInfo(network)
        // Retrying once the network is back closes the dialog and carries on to home.
        dialog.findViewById<TextView>(R.id.positiveBtn).performClick()
        assertTrue(StartApp.follow(root, 3000) is RemoteSelectActivity)
        assertNull(dialog(root))
    }

    @Test
    fun aFailedFetchIsRetriedAfterAPauseUntilTheConfigServerAnswers() {
        App.prefs().putString("config_url", "http://127.0.0.1:47282/config.txt")
        // This server reads a file that doesn't exist, so every request fails, and each request
        // prints one 'config request' line to its output.
        val root = configServer(47282, "no-such-file").use { failing ->
            fun requests() = Regex("config request").findAll(failing.output).count()
            open(RootActivity::class).also {
                val before = requests()
                run(1500)
                // one more fetch at most in 1.5 s; the HTTP client sends a failed GET twice
                assertTrue(requests() - before <= 2)
            }
        }
        // The failed fetches neither finish root nor set the flag.
        assertFalse(root.isFinishing)
        assertFalse(App.prefs().getBoolean("fetched_remote_config_once", false))
        App.prefs().putString("config_url", "http://127.0.0.1:47281/config.txt")
        // Once config_url points at a working server, the pending retry reaches home.
        configServer(47281).use { assertTrue(StartApp.follow(root, 3000) is RemoteSelectActivity) }
    }

    @Test
    fun aRetryThatFindsNoNetworkWhilePausedShowsItsDialogOnceAtTheNextResume() {
        App.prefs().putString("config_url", "http://127.0.0.1:47283/config.txt")
        val connectivity = shadowOf(App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        val root = open(RootActivity::class)
        // The screen is paused before the network is cut, so the retry finds no network while the
        // screen is in the background.
        val screen = StartApp.controllers[root]!!.pause()
        connectivity.setActiveNetworkInfo(null)
        run(4000)
        // No dialog appears while paused, even after 4 s.
        assertNull(dialog(root))
        // Resuming shows the deferred dialog.
        screen.resume()
        val dialog = dialog(root)!!
        connectivity.setActiveNetworkInfo(network)
        dialog.findViewById<TextView>(R.id.positiveBtn).performClick()
        run(500)
        screen.pause().resume()
        // A further pause and resume after the retry must not show the dialog again.
        assertNull(dialog(root))
    }

    @Test
    fun aLaterLaunchSignsInWithoutWaitingForTheConfig() {
        App.prefs().putBoolean("fetched_remote_config_once", true)
        // No server is started on port 47281 here, so reaching home within 2 s shows that the flag
        // skips the wait.
        App.prefs().putString("config_url", "http://127.0.0.1:47281/config.txt")
        assertTrue(StartApp.follow(open(RootActivity::class), 2000) is RemoteSelectActivity)
    }
}
