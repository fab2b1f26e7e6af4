/*
 * Robolectric tests of the login screen. They cover where valid credentials lead, refused and
 * empty logins, automatic login from a live token or a saved entry, the server-mode dialog, and
 * lost or failing connections. Kiosk helpers drive the screen and return the name of the next
 * activity, while GlobalVar and the auth file hold the state checked afterwards. One test swaps
 * the RxJava computation scheduler and resets RxJavaPlugins in finally. Another points
 * hospital.api.host at a local failing server and stops that server in finally.
 */
package com.mivovel.hospital

import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.pridatia.helper.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.URLRequest
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.mivovel.hospital.selfservice.R
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val api = Kiosk.Api()

    @Test
    fun userWithInputFieldsGoesToInputData() {
        // kiosk1 has two input fields and so lands on InputDataActivity. The auth file keeps user,
        // password, station and server mode, comma-joined.
        assertEquals(InputDataActivity::class.java.name, Kiosk.loginAs("kiosk1", "1234", "1001"))
        assertEquals(2, GlobalVar.parameters.inputData.size)
        assertEquals("kiosk1,1234,1001,PRODUCTION", AutoLogin().readAuthFile())
    }

    @Test
    fun userWithoutInputFieldsGoesToStationList() {
        assertEquals(ActivityStationService::class.java.name, Kiosk.loginAs("kiosk2", "5678", "2002"))
    }

    @Test
    fun refusedLoginShowsTheServersMessage() {
        val login = Kiosk.launchLogin().get()
        Kiosk.typeLogin(login, "kiosk1", "wrong", "1001")
        Kiosk.waitUntil { Kiosk.dialogWith(login, R.id.tv_err_msg) != null }
        val dialog = Kiosk.dialogWith(login, R.id.tv_err_msg)!!
        // The dialog shows the server's message text, and the login screen stays open.
        assertEquals("Incorrect username, password or station code", dialog.findViewById<TextView>(R.id.tv_err_msg).text.toString())
        assertEquals(false, login.isFinishing)
    }

    @Test
    fun emptyFieldShowsTheWarning() {
        val login = Kiosk.launchLogin().get()
        Kiosk.waitUntil { login.findViewById<EditText>(R.id.etUsername).hint == "ชื่อผู้ใช้" }
        // The dialog is looked up right away, with no wait, so the empty-field check must show its
        // warning synchronously on the main thread.
        Kiosk.typeLogin(login, "kiosk1", "", "1001")
        val dialog = Kiosk.dialogWith(login, R.id.tv_err_msg)!!
        assertEquals("กรุณากรอกข้อมูลให้ครบ", dialog.findViewById<TextView>(R.id.tv_err_msg).text.toString())
    }

    @Test
    fun liveTokenAndSavedEntryLogInByThemselves() {
        // The first login leaves a live token in GlobalVar.
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val token = GlobalVar.userToken

        val withToken = Kiosk.launchLogin(allowStorage = false).get()
        // With a live token the login screen finishes during setup and forwards straight to the
        // station list.
        assertTrue(withToken.isFinishing)
        assertEquals(ActivityStationService::class.java.name, Kiosk.nextScreen(withToken))

        GlobalVar.delUserToken()
        // With no token, the saved entry logs in again by itself. The new token differs from the
        // old one, which shows a fresh login took place.
        val restart = Kiosk.launchLogin().get()
        Kiosk.waitUntil { restart.isFinishing }
        assertNotEquals(token, GlobalVar.userToken)
        assertEquals(ActivityStationService::class.java.name, Kiosk.nextScreen(restart))
    }

    @Test
    fun serverModeFollowsTheDialog() {
        val login = Kiosk.launchLogin(allowStorage = false).get()
        // Long-pressing the logo opens the server dialog; the helper types a mode and confirms it.
        fun select(text: String) {
            login.findViewById<ImageView>(R.id.ivLogoQueue).performLongClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.etServer).setText(text)
            dialog.findViewById<Button>(R.id.btSelect).performClick()
        }
        select("uat")
        assertEquals(Constant.SERVER_UAT, GlobalVar.serverMode)
        assertTrue(login.findViewById<TextView>(R.id.tvVersion).text.endsWith("UAT"))
        // In UAT the authentication endpoint is built on the host given by the hospital.api.host
        // system property.
        assertTrue(URLRequest.endpointAuthen.startsWith(System.getProperty("hospital.api.host")!!))
        select("staging")
        // An unknown mode shows the Thai toast and sets the mode to PRODUCTION rather than leaving
        // it on UAT.
        assertEquals("พารามิเตอร์ไม่ถูกต้อง", ShadowToast.getTextOfLatestToast())
        assertEquals(Constant.SERVER_PRODUCTION, GlobalVar.serverMode)
        assertTrue(login.findViewById<TextView>(R.id.tvVersion).text.endsWith("PRODUCTION"))
    }

    @Test
    fun lostConnectionShowsTheWarning() {
        val clock = TestScheduler()
        // The TestScheduler stands in for the computation scheduler, so the timed connection check
        // runs only when the test moves the clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val login = Kiosk.launchLogin().get()
            Kiosk.waitUntil { login.findViewById<EditText>(R.id.etUsername).hint == "ชื่อผู้ใช้" }
            // Runs any check that is already due while the network is still up; no warning must
            // follow.
            clock.triggerActions()
            Kiosk.waitUntil { true }
            assertEquals(null, Kiosk.dialogWith(login, R.id.tv_err_msg))
            // Removing the active network and then advancing two seconds lets the next check see
            // no connection and show the Thai warning.
            shadowOf(login.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            clock.advanceTimeBy(2, TimeUnit.SECONDS)
            Kiosk.waitUntil { Kiosk.dialogWith(login, R.id.tv_err_msg) != null }
            assertEquals("กรุณาเชื่อมต่ออินเทอร์เน็ต", Kiosk.dialogWith(login, R.id.tv_err_msg)!!.findViewById<TextView>(R.id.tv_err_msg).text)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun serverErrorShowsTheWarning() {
        val login = Kiosk.launchLogin().get()
        Kiosk.waitUntil { login.findViewById<EditText>(R.id.etUsername).hint == "ชื่อผู้ใช้" }
        // Binds to loopback on port 0, so the system picks a free port. Every request gets 503
        // with no body, since the length is -1.
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        failing.createContext("/") { it.sendResponseHeaders(503, -1); it.close() }
        failing.start()
        System.setProperty("hospital.api.host", "http://127.0.0.1:${failing.address.port}")
        try {
            Kiosk.typeLogin(login, "kiosk1", "1234", "1001")
            Kiosk.waitUntil { Kiosk.dialogWith(login, R.id.tv_err_msg) != null }
            // An HTTP 503 during login brings up the same warning text as a lost connection.
            assertEquals("กรุณาเชื่อมต่ออินเทอร์เน็ต", Kiosk.dialogWith(login, R.id.tv_err_msg)!!.findViewById<TextView>(R.id.tv_err_msg).text)
        } finally {
            failing.stop(0)
        }
    }
}
