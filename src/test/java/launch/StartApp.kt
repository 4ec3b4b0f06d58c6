/*
 * Drives the app under Robolectric from JVM options. start points the stored network settings at
 * the local machine, opens the chosen activity, and types and taps by view id; after every tap,
 * follow lets the app run and moves to any screen it opened. The companion's helpers share
 * controllers, a map from each opened activity to its controller. follow uses that map to pause
 * and stop the screen it leaves, and AppTest reuses it. The screen reached at the end is printed
 * as text and drawn into a PNG.
 */
package launch

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.startup.RootActivity
import java.io.File
import java.io.Serializable
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Starts the app under Robolectric, with the network settings pointed at this machine, follows
 * the screens it opens, then prints the visible text of the screen it reached and writes a PNG.
 * Options (-D): activity (class name, instead of RootActivity), extras (key=value;... where value
 * is text, enum:Class.NAME or new:Class(arg|arg)), tap (view id names, comma separated), type
 * (viewId=text), png (file), uiMode (the stored theme: 1 day, 2 night, applied by the app's start), and
 * the ports udpPort, tcpPort, configPort. A key of the remote's pad is
 * tapped by its name (POWER, OK, ...).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xhdpi")
class StartApp {

    @Test
    fun start() {
        pointSettingsAtThisMachine()
        // The theme is stored before the app's onCreate runs again, so that start applies it;
        // uiMode must be a whole number.
        System.getProperty("uiMode")?.let { App.prefs().putInt("current_ui_mode", it.toInt()); App.getInstance().onCreate() }
        var activity = open(System.getProperty("activity")?.let { intent(Class.forName(it), System.getProperty("extras")) }
            ?: Intent(App.getInstance(), RootActivity::class.java))
        // Splitting at the first = only lets the typed text itself hold = signs.
        System.getProperty("type")?.let { typed ->
            val (id, text) = typed.split('=', limit = 2)
            (find(activity, id) as TextView).text = text
        }
        System.getProperty("tap")?.split(',')?.filter { it.isNotBlank() }?.forEach { id ->
            tap(find(activity, id))
            // Each tap is followed for 6 s, so when a tap opens a new screen, the next id is
            // looked up on that screen.
            activity = follow(activity)
        }
        println("== Screen: ${activity.javaClass.simpleName}")
        printText(activity.window.decorView)
        val png = File(System.getProperty("png") ?: "target/screen.png")
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { snapshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== PNG: ${png.absolutePath}")
    }

    companion object {
        /**
         * Each port falls back to its default when its option is not set, and the config address
         * is built from configPort.
         */
        fun pointSettingsAtThisMachine() {
            App.prefs().putString("discovery_host", "127.0.0.1")
            App.prefs().putString("discovery_port", System.getProperty("udpPort") ?: "47000")
            App.prefs().putString("device_port", System.getProperty("tcpPort") ?: "47001")
            App.prefs().putString("config_url", "http://127.0.0.1:${System.getProperty("configPort") ?: "47080"}/config.txt")
        }

        fun intent(activity: Class<*>, extras: String?) = Intent(App.getInstance(), activity).apply {
            extras?.split(';')?.filter { it.isNotBlank() }?.forEach { extra ->
                val (key, value) = extra.split('=', limit = 2)
                when {
                    value.startsWith("enum:") -> {
                        val name = value.removePrefix("enum:")
                        // "enum:pkg.Mode.NIGHT" loads the class named before the last dot and
                        // picks its constant named after it; an unknown name throws.
                        val type = Class.forName(name.substringBeforeLast('.'))
                        putExtra(key, type.enumConstants.first { (it as Enum<*>).name == name.substringAfterLast('.') } as Serializable)
                    }
                    value.startsWith("new:") -> {
                        val type = Class.forName(value.removePrefix("new:").substringBefore('('))
                        // "new:pkg.Point(1|2)" gives the args "1" and "2", and "new:pkg.Empty()"
                        // gives none; every arg is passed as a string.
                        val args = value.substringAfter('(').removeSuffix(")").split('|').filter { it.isNotEmpty() }
                        // The first constructor whose parameter count matches the args is taken,
                        // or the first with a single array parameter; that one then gets all the
                        // args as one string array.
                        val constructor = type.constructors.first { it.parameterCount == args.size || it.parameterTypes.singleOrNull()?.isArray == true }
                        val made = if (constructor.parameterTypes.singleOrNull()?.isArray == true) constructor.newInstance(args.toTypedArray())
                        else constructor.newInstance(*args.toTypedArray())
                        putExtra(key, made as Serializable)
                    }
                    else -> putExtra(key, value)
                }
            }
        }

        /** creates, starts and resumes the intent's activity, then follows the screens it opens */
        fun open(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            controllers[controller.get()] = controller
            return follow(controller.get())
        }

        /** each activity opened here, for leaving it when the next one opens */
        val controllers = HashMap<Activity, ActivityController<out Activity>>()

        /** lets the app run for a while (real threads too), opening each screen it starts */
        fun follow(start: Activity, millis: Long = 6000): Activity {
            var activity = start
            val end = System.currentTimeMillis() + millis
            // The loop always runs for the whole time, so a screen opened late is still caught and
            // several screens in a row can be followed.
            while (System.currentTimeMillis() < end) {
                idle(100)
                // Intents started from the activity are checked first, then those started from the
                // application context.
                val next = shadowOf(activity).nextStartedActivity ?: shadowOf(App.getInstance()).nextStartedActivity
                if (next?.component != null) {
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName(next.component!!.className) as Class<Activity>
                    // Only activity classes of the app's own packages are built; any other intent
                    // taken off the queue is dropped.
                    if (Activity::class.java.isAssignableFrom(type) && type.`package`?.name?.startsWith("com.bravovik") == true) {
                        // The screen being left is paused and stopped, and destroyed only when it
                        // is finishing, so a screen that stays behind keeps its state.
                        controllers[activity]?.let { if (activity.isFinishing) it.pause().stop().destroy() else it.pause().stop() }
                        val controller = Robolectric.buildActivity(type, next).setup()
                        controllers[controller.get()] = controller
                        activity = controller.get()
                    }
                }
            }
            return activity
        }

        fun idle(millis: Long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            // Advancing the main looper runs posted work on its clock, and sleeping half as long
            // in real time gives the app's own threads time to answer.
            Thread.sleep(millis / 2)
        }

        fun find(activity: Activity, idName: String): View {
            // getIdentifier gives 0 for an unknown name, and the tag search then finds views
            // tagged with that name, such as the pad's keys.
            val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
            return activity.window.decorView.run { findViewById(id) ?: findViewWithTag(idName) }
                ?: error("no view $idName on ${activity.javaClass.simpleName}")
        }

        /** a finger down and up in the middle of the view */
        fun tap(view: View) {
            val time = SystemClock.uptimeMillis()
            val x = view.width / 2f
            val y = view.height / 2f
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
            // Both events use the centre in the view's own coordinates, with the up 50 ms after
            // the down; the 1.5 s of running that follows lets delayed actions such as
            // DelayedTouchListener's fire.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
            idle(1500)
        }

        fun printText(view: View) {
            // A hidden or fully transparent view is skipped together with all its children.
            if (!view.isShown || view.alpha == 0f) return
            if (view is TextView && view.text.isNotBlank()) println(view.text)
            if (view is ViewGroup) for (i in 0 until view.childCount) printText(view.getChildAt(i))
        }

        fun snapshot(activity: Activity): Bitmap {
            val root = activity.window.decorView
            val metrics = activity.resources.displayMetrics
            // A window that has never been laid out is first measured and laid out at the screen
            // size, since a bitmap cannot be made with a width of 0.
            if (root.width == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
                root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            }
            return Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        }
    }
}
