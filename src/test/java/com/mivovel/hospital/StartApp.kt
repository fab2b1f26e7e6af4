package com.mivovel.hospital

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The app's start (README): the hospital API stand-in on loopback, the manifest's launcher activity
 * under Robolectric, and the host's part: "Allow" on the permission prompt, the services the app
 * asks for, a bonded Bixolon printer (-Dkiosk.printer=none for none), the screens the app opens and
 * their results. -Dkiosk.script runs a user's steps, separated by ";":
 *   type <view id> <text> | click <view id> | longpress <view id> | tap <text shown> | wait <seconds>
 *   | show | restart
 * "<view id>#n" names the n-th view with that id. "show" (and the end) prints the texts the screen
 * shows and the latest toast since the previous "show", and saves target/screen-N.png.
 * A screen opened over one that stays pauses and stops it; when it comes back, the one behind
 * receives the result and is restarted and resumed.
 * Not part of `mvn test`: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val app = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<Screen>()
    private var shots = 0
    private var toasts = 0

    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent) {
        var stopped = false
    }

    /**
     * Throws NoSuchElementException while no screen is open, which settle() avoids by relaunching
     * an emptied stack.
     */
    private val top get() = screens.last().controller.get()

    @Test
    fun start() {
        val server = Kiosk.startServer()
        try {
            // Any value but exactly "none", including no value at all, connects the printer.
            if (System.getProperty("kiosk.printer") != "none") Kiosk.connectBixolon()
            launch()
            // Steps are trimmed and empty ones dropped, so an unset script runs no steps and only
            // the final show happens.
            for (step in System.getProperty("kiosk.script", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
                println("> $step")
                run(step)
                settle()
            }
            show()
        } finally {
            server.stop()
        }
    }

    private fun launch() {
        // Fails at once when the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(intent, null)
        Kiosk.startRequestedServices()
        // Only the latest permission request is answered, and every permission in it is granted; 0
        // is PERMISSION_GRANTED.
        val allowed = shadowOf(top).lastRequestedPermission
        if (allowed != null) {
            shadowOf(app).grantPermissions(*allowed.requestedPermissions)
            top.onRequestPermissionsResult(allowed.requestCode, allowed.requestedPermissions,
                IntArray(allowed.requestedPermissions.size) { 0 })
        }
        settle()
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent, caller: Activity?) {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // A screen already stopped is not paused or stopped a second time.
        val behind = screens.lastOrNull()?.takeIf { !it.stopped }
        behind?.controller?.pause()
        // The old screen stops only after the new one is set up, the order Android uses when one
        // activity covers another.
        screens.add(Screen(Robolectric.buildActivity(type, intent).setup(), caller, intent))
        behind?.controller?.stop()
        behind?.stopped = true
    }

    private fun close(screen: Screen) {
        // A stopped screen goes straight to destroy, so each screen is paused and stopped once.
        if (!screen.stopped) screen.controller.pause().stop()
        screen.controller.destroy()
    }

    /** Lets the network answer, opens the screens the app started and hands results back. */
    private fun settle() {
        Kiosk.waitUntil(seconds = 30) { true }
        // Twenty rounds of 100 ms give background work about two seconds of real time to post its
        // answers to the main looper.
        repeat(20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            // Drains every started intent; the shadow hands back the latest first, so reversing
            // opens them in start order. Intents for other packages are dropped.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
                .filter { it.component?.packageName == app.packageName }
            // Taken before opening, so every screen started in one round gets the screen that was
            // on top as its caller.
            val caller = top
            for (intent in started) open(intent, caller)
            // The filter makes a copy, so removing from screens inside the loop is allowed.
            for (screen in screens.filter { it.controller.get().isFinishing }) {
                screens.remove(screen)
                val caller = screen.caller
                // Only the result code goes back, with null data, and only to a caller still open
                // and not finishing.
                if (caller != null && !caller.isFinishing && screens.any { it.controller.get() === caller }) {
                    shadowOf(caller).receiveResult(screen.intent, shadowOf(screen.controller.get()).resultCode, null)
                }
                val back = screens.lastOrNull()
                // The result is handed over first; then the screen now on top is restarted and
                // resumed.
                if (back != null && back.stopped && !back.controller.get().isFinishing) {
                    back.controller.restart().resume()
                    back.stopped = false
                }
                close(screen)
            }
            // The last screen finished, so the app is launched again.
            if (screens.isEmpty()) launch()
        }
    }

    private fun run(step: String) {
        // At most three parts, so the text of a type step may hold spaces; a missing text types an
        // empty string.
        val words = step.split(" ", limit = 3)
        fun view(name: String): View {
            // An unknown id name gives 0; no match, or n past the matches, throws
            // IndexOutOfBoundsException.
            val id = app.resources.getIdentifier(name.substringBefore('#'), "id", app.packageName)
            // n counts from 1 and defaults to 1; the newest dialog's views come first, then the
            // activity's.
            return windows().flatMap { all(it) }.filter { it.id == id }[name.substringAfter('#', "1").toInt() - 1]
        }
        when (words[0]) {
            "type" -> (view(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "click" -> view(words[1]).performClick()
            "longpress" -> view(words[1]).performLongClick()
            "tap" -> tap(step.substringAfter(' '))
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(words[1].toLong()))
            "show" -> show()
            "restart" -> {
                // Closed topmost first.
                screens.reversed().forEach { close(it) }
                screens.clear()
                launch()
            }
            else -> println("unknown step: $step")
        }
    }

    private fun tap(text: String) {
        val shown = windows().flatMap { all(it) }.filter { it is TextView && it.isShown && it.text.toString() == text }
        // Climbs from each matching text to its first ancestor with a click listener; the first
        // match in window order wins.
        val target = shown.firstNotNullOfOrNull { view -> generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } }
        target?.performClick() ?: println("nothing to tap shows \"$text\"")
    }

    private fun dialogs(): List<Dialog> = Kiosk.dialogsOf(top)

    private fun windows(): List<View> = dialogs().reversed().map { it.window!!.decorView } + top.window.decorView

    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /** Prints the texts the screen shows and saves it as a PNG. */
    private fun show() {
        println("== ${top.javaClass.simpleName}")
        for (window in listOf(top.window.decorView) + dialogs().map { it.window!!.decorView }) {
            for (view in all(window).filter { it.isShown && it is TextView }) {
                val text = view as TextView
                when {
                    view is EditText -> println("  [${if (text.text.isEmpty()) text.hint ?: "" else text.text}]")
                    view is Button -> println("  (${text.text})")
                    text.text.isNotEmpty() -> println("  ${text.text}")
                }
            }
        }
        // Only the latest toast is printed, even if several appeared since the previous show.
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        val decor = top.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, which the decor has before layout.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A new ARGB_8888 bitmap is transparent; white fills where nothing draws.
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        for (dialog in dialogs()) {
            val view = dialog.window!!.decorView
            canvas.save()
            // Each dialog is drawn centred: a 720-wide dialog on a 1080-wide screen starts at x =
            // 180.
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        // Numbered from 1 in each run, so files from an earlier run are overwritten.
        val file = File("target/screen-${++shots}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }
}
