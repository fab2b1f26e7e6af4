package com.mivovel.hospital

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.app.Dialog
import android.view.View
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.widget.EditText
import com.mivovel.hospital.printer.ServicesPrinter2
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.R
import hospitalapi.HospitalApiServer
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import java.io.File

/**
 * The host's part for tests: the hospital API stand-in on loopback (the endpoint setting points the
 * app at it), the user's "Allow" on the permission prompt, and waiting for the network.
 */
object Kiosk {

    /**
     * Passed as the request code when launchLogin answers the permission request by hand.
     */
    const val STORAGE_REQUEST = 100
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The hospital API stand-in for one test; it also lets go of the printed output after it. */
    class Api : ExternalResource() {
        lateinit var server: HospitalApiServer

        override fun before() {
            server = startServer()
        }

        override fun after() {
            // Output is restored before the server stops, so it is given back even if stop()
            // throws.
            releasePrints()
            server.stop()
        }
    }

    fun startServer(data: File = File("stubs/hospitalapi/data.json")): HospitalApiServer {
        val server = HospitalApiServer(data).start()
        // The address is set as soon as the server is up, so screens built afterwards in the same
        // test talk to it.
        System.setProperty("hospital.api.host", server.baseUrl)
        return server
    }

    /** Runs the main looper until condition holds (network answers arrive on other threads). */
    fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
        // Example: seconds = 10 gives a deadline 10000 ms ahead, checked every 20 ms; the
        // condition is tested before the deadline, so one already true returns even with seconds =
        // 0.
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // Runs the tasks other threads posted to the main looper, so their callbacks are
            // handled before the condition is read.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun launchLogin(allowStorage: Boolean = true): ActivityController<ActivityLogin> {
        val controller = Robolectric.buildActivity(ActivityLogin::class.java).setup()
        if (allowStorage) {
            // The grant is recorded first so permission checks agree with the result delivered
            // next.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
            // No prompt is answered here, so the result is handed to the screen directly, with one
            // GRANTED entry per permission in storage.
            controller.get().onRequestPermissionsResult(STORAGE_REQUEST, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        }
        return controller
    }

    fun typeLogin(activity: Activity, user: String, password: String, pincode: String) {
        activity.findViewById<EditText>(R.id.etUsername).setText(user)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<EditText>(R.id.etPincode).setText(pincode)
        activity.findViewById<Button>(R.id.btLogin).performClick()
    }

    /** The app's screen started last (the permission prompt left aside); the ones before it are dropped. */
    /**
     * A Bixolon printer bonded to the device, the services the app asked for started, and the
     * time passed that ServicesPrinter2 waits before it looks for the printer.
     */
    fun connectBixolon() {
        // A test is a new app process, but the JVM keeps the last test's printer connection.
        ServicesPrinter2::class.java.getDeclaredField("bixolonPrinterApi").apply { isAccessible = true }.set(null, null)
        // The printer search sees exactly one bonded device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")))
        startRequestedServices()
        // The main looper's clock is moved 11 seconds ahead at once, running the delayed tasks
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
    }

    fun startRequestedServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // Each call takes one started intent off the queue, so the loop ends once it is empty;
            // services other than ServicesPrinter2 are dropped without being run.
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == ServicesPrinter2::class.java.name) {
                // The service's work runs here, on the test thread, before this returns.
                Robolectric.buildIntentService(ServicesPrinter2::class.java, intent).create().handleIntent()
            }
        }
    }

    /** The screens the device reports as running, which StatusHeaderBroadcastReceiver asks for. */
    fun running(activity: Activity) {
        val task = ActivityManager.RunningTaskInfo().apply { baseActivity = activity.componentName }
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
    }

    private val console = System.out
    private val printedLines = ByteArrayOutputStream()

    /** From now on, what the printer stand-ins write to standard output is kept for printed(). */
    fun capturePrints() {
        printedLines.reset()
        // Autoflush sends each printed line to the buffer straight away; reset drops what earlier
        // captures kept.
        System.setOut(PrintStream(printedLines, true, "UTF-8"))
    }

    /**
     * Locking the buffer keeps a read from interleaving with a write from another thread.
     */
    fun printed(): String = synchronized(printedLines) { printedLines.toString("UTF-8") }

    fun releasePrints() = System.setOut(console)

    /** Logs in from the login screen and answers the screen it opened. */
    fun loginAs(user: String, password: String, pincode: String): String? {
        val login = launchLogin().get()
        typeLogin(login, user, password, pincode)
        // The login screen finishing is taken as the sign that the login answer has been handled.
        waitUntil { login.isFinishing }
        return nextScreen(login)
    }

    /** The station list of the user logged in, once its rows are shown. */
    fun stationScreen(rows: Int): ActivityStationService {
        val station = Robolectric.buildActivity(ActivityStationService::class.java).setup().get()
        // Waits for exactly that many rows; a list showing more never matches and the wait times
        // out.
        waitUntil { station.findViewById<RecyclerView>(R.id.rvStation).childCount == rows }
        return station
    }

    fun nextScreen(activity: Activity): String? {
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList() // most recent first
        // Only screens of the app's own package count, so system screens started in between are
        // passed over.
        return started.firstOrNull { it.component?.packageName == activity.packageName }?.component?.className
    }

    /** The view of the shown fragment of that type (a DialogFragment's views are in its own window). */
    inline fun <reified T : Fragment> viewOf(activity: FragmentActivity): View? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view

    /** The shown dialog that holds view id, such as DialogErrorMSG's message. */
    fun dialogWith(activity: Activity, id: Int): Dialog? = dialogsOf(activity).lastOrNull { it.findViewById<View>(id) != null }

    /** The dialogs shown over this screen (an earlier test's screens may still show theirs). */
    fun dialogsOf(activity: Activity): List<Dialog> = ShadowDialog.getShownDialogs().filter { dialog ->
        dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
    }
}
