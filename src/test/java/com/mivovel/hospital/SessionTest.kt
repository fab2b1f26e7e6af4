/*
 * Tests of the kiosk's session commands under Robolectric. Each test logs in with Kiosk.loginAs,
 * opens the station list or the input screen, and usually types a command into the logout dialog
 * through `command`. It then checks the next screen, the result code, the screen's own flags and
 * the shared GlobalVar fields (userToken, showPrinter, dataPrinter). The dialog is reached by a
 * long press on the header followed by the Logout button. Robolectric does not deliver activity
 * results by itself, so the input-screen tests keep the intent from `confirmForm` and pass the
 * station screen's result code back with receiveResult.
 */
package com.mivovel.hospital

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.dialog.DialogFragmentLogout
import com.mivovel.hospital.dialog.DialogPrinter
import com.mivovel.hospital.dialog.LanguageFragmentHome
import com.mivovel.hospital.helper.ResultCode
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * The rule is put on the property's getter so that JUnit finds it as a public member;
     * Kiosk.Api then wraps every test in this class.
     */
    @get:Rule
    val api = Kiosk.Api()

    /** Long press on the header, Logout, and the command typed into the logout dialog. */
    private fun command(screen: FragmentActivity, header: Int, command: String) {
        // The long press is what makes the Logout button appear, so the wait below must come
        // before the button is looked up.
        screen.findViewById<View>(header).performLongClick()
        Kiosk.waitUntil { screen.findViewById<Button>(R.id.btLogout) != null }
        screen.findViewById<Button>(R.id.btLogout).performClick()
        Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(screen) != null }
        // The `!!` relies on the wait just above, which has already seen the dialog.
        val dialog = Kiosk.viewOf<DialogFragmentLogout>(screen)!!
        dialog.findViewById<EditText>(R.id.etCommand).setText(command)
        dialog.findViewById<Button>(R.id.submitLogout).performClick()
        // Waiting for the dialog to close means the command has been handled before the caller
        // makes its assertions.
        Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(screen) == null }
    }

    /** The patient's HN typed and confirmed: the input screen opens the station list for a result. */
    private fun confirmForm(input: InputDataActivity): Intent {
        val fields = input.findViewById<RecyclerView>(R.id.recyclerInputData)
        // Two rows are expected, and the first one takes the HN "12345"; if the rows are not bound
        // yet, getChildAt(0) has nothing to fill in.
        Kiosk.waitUntil { fields.childCount == 2 }
        fields.getChildAt(0).findViewById<EditText>(R.id.edtHint).setText("12345")
        input.findViewById<TextView>(R.id.textConfirm).performClick()
        // Robolectric records the activity started for a result instead of running it. That intent
        // is returned so a test can later pass it to receiveResult and match the result to this
        // request.
        return shadowOf(input).nextStartedActivityForResult.intent
    }

    @Test
    fun logoutReturnsToAnEmptyLoginThatStaysThere() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val station = Kiosk.stationScreen(2)
        command(station, R.id.headerStation, "Logout")
        assertEquals(ActivityLogin::class.java.name, Kiosk.nextScreen(station))
        assertEquals("", GlobalVar.userToken)
        // Logout must also empty the file AutoLogin reads; otherwise the restarted login screen
        // could sign in again by itself.
        assertEquals("", AutoLogin().readAuthFile())

        val restart = Kiosk.launchLogin().get()
        // The hint only appears once the screen's texts have loaded. After that, a login screen
        // that is still not finishing and has an empty username shows that no automatic login
        // forwarded it.
        Kiosk.waitUntil { restart.findViewById<EditText>(R.id.etUsername).hint == "ชื่อผู้ใช้" }
        assertFalse(restart.isFinishing)
        assertEquals("", restart.findViewById<EditText>(R.id.etUsername).text.toString())
    }

    @Test
    fun logoutWithInputDataGoesBackThroughTheInputScreen() {
        Kiosk.loginAs("kiosk1", "1234", "1001")
        val input = Robolectric.buildActivity(InputDataActivity::class.java).setup().get()
        val toStation = confirmForm(input)
        val station = Kiosk.stationScreen(5)
        command(station, R.id.headerStation, "Logout")
        // Logout from a station list opened for a result ends that screen with LOGOUT instead of
        // opening the login screen itself.
        assertTrue(station.isFinishing)
        assertEquals(ResultCode.LOGOUT, shadowOf(station).resultCode)
        // The result is handed over by hand. The input screen must react to LOGOUT by opening
        // ActivityLogin and finishing as well.
        shadowOf(input).receiveResult(toStation, ResultCode.LOGOUT, null)
        assertEquals(ActivityLogin::class.java.name, Kiosk.nextScreen(input))
        assertTrue(input.isFinishing)
    }

    @Test
    fun reLoginKeepsTheHomeScreenWithAFreshToken() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val token = GlobalVar.userToken
        val station = Kiosk.stationScreen(2)
        command(station, R.id.headerStation, "re login")
        // A re-login counts as done once the token differs from the one loginAs produced and the
        // language fragment is gone. Only then is the reloaded list of two stations checked.
        Kiosk.waitUntil { GlobalVar.userToken != token && Kiosk.viewOf<LanguageFragmentHome>(station) == null }
        Kiosk.waitUntil { station.findViewById<RecyclerView>(R.id.rvStation).childCount == 2 }
        assertFalse(station.isFinishing)
        // isReLogin must be cleared again; otherwise the screen would still be in its re-login
        // state.
        assertFalse(station.isReLogin)
    }

    @Test
    fun reLoginOnTheInputScreenShowsTheFormAgain() {
        Kiosk.loginAs("kiosk1", "1234", "1001")
        val token = GlobalVar.userToken
        val input = Robolectric.buildActivity(InputDataActivity::class.java).setup().get()
        val fields = input.findViewById<RecyclerView>(R.id.recyclerInputData)
        Kiosk.waitUntil { fields.childCount == 2 }
        command(input, R.id.headerInput, "re login")
        // The same two checks as on the station list. The form must then be rebuilt with its two
        // rows, and the screen must not close.
        Kiosk.waitUntil { GlobalVar.userToken != token && Kiosk.viewOf<LanguageFragmentHome>(input) == null }
        Kiosk.waitUntil { fields.childCount == 2 }
        assertFalse(input.isFinishing)
        assertFalse(input.isReLogin)
    }

    @Test
    fun printerCommandsShowAndHideThePrinterChoice() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val station = Kiosk.stationScreen(2)
        command(station, R.id.headerStation, "set printer show")
        assertTrue(GlobalVar.showPrinter)
        assertFalse(station.isFinishing)
        // "set printer show" also brings up a printer choice with a Cancel button. It is closed
        // here so that the second command starts from the bare screen.
        Kiosk.waitUntil { station.findViewById<Button>(R.id.btCancel) != null }
        station.findViewById<Button>(R.id.btCancel).performClick()
        Kiosk.waitUntil { station.findViewById<Button>(R.id.btCancel) == null }
        command(station, R.id.headerStation, "set printer hide")
        assertFalse(GlobalVar.showPrinter)
    }

    @Test
    fun logoutDialogClosesItselfAfter15Seconds() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val station = Kiosk.stationScreen(2)
        station.findViewById<View>(R.id.headerStation).performLongClick()
        Kiosk.waitUntil { station.findViewById<Button>(R.id.btLogout) != null }
        station.findViewById<Button>(R.id.btLogout).performClick()
        // Rx asks this handler each time the computation scheduler is requested. Timers the dialog
        // starts on it from here on therefore run on the test clock and move only with
        // advanceTimeBy.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(station) != null }
            // At 14 of 15 virtual seconds the dialog must still be shown; the next single second
            // must close it.
            clock.advanceTimeBy(14, TimeUnit.SECONDS)
            Kiosk.waitUntil { true }
            assertTrue(Kiosk.viewOf<DialogFragmentLogout>(station) != null)
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(station) == null }
        } finally {
            // The reset is in the finally block, so later tests get the real schedulers even when
            // an assertion fails.
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun logoutAndPrinterDialogsOutliveARecreatedScreen() {
        // The flag is set before the long press, so that the printer button is offered next to
        // Logout.
        GlobalVar.showPrinter = true
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val controller = Robolectric.buildActivity(ActivityStationService::class.java).setup()
        val station = controller.get()
        station.findViewById<View>(R.id.headerStation).performLongClick()
        Kiosk.waitUntil { station.findViewById<Button>(R.id.btPrinter) != null }
        station.findViewById<Button>(R.id.btPrinter).performClick()
        station.findViewById<Button>(R.id.btLogout).performClick()
        Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(station) != null && Kiosk.viewOf<DialogPrinter>(station) != null }
        // recreate destroys the activity and builds a new one. Both dialogs must come back
        // attached to the new instance, and the later steps work only on `again`.
        val again = controller.recreate().get()
        Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(again) != null && Kiosk.viewOf<DialogPrinter>(again) != null }
        val dialog = Kiosk.viewOf<DialogFragmentLogout>(again)!!
        dialog.findViewById<EditText>(R.id.etCommand).setText("set printer show")
        dialog.findViewById<Button>(R.id.submitLogout).performClick()
        Kiosk.waitUntil { Kiosk.viewOf<DialogFragmentLogout>(again) == null }
        val printers = Kiosk.viewOf<DialogPrinter>(again)!!.findViewById<RecyclerView>(R.id.recyclerPrinter)
        Kiosk.waitUntil { printers.childCount == 2 }
        (0 until 2).map { printers.getChildAt(it) as TextView }.first { it.text == "SunmiK1" }.performClick()
        Kiosk.waitUntil { Kiosk.viewOf<DialogPrinter>(again) == null }
        // After the choice, the second of the two printer entries is the selected one, so the
        // expected flags in list order are false, true.
        assertEquals(listOf(false, true), GlobalVar.dataPrinter.map { it.isSelect })
    }

    @Test
    fun backFromTheStationListShowsTheFormAgain() {
        Kiosk.loginAs("kiosk1", "1234", "1001")
        val input = Robolectric.buildActivity(InputDataActivity::class.java).setup().get()
        val toStation = confirmForm(input)
        val station = Kiosk.stationScreen(5)
        // Back on the station list ends it with BACK, which the input screen must treat
        // differently from LOGOUT.
        station.onBackPressed()
        assertEquals(ResultCode.BACK, shadowOf(station).resultCode)
        shadowOf(input).receiveResult(toStation, ResultCode.BACK, null)
        Kiosk.waitUntil { input.findViewById<RecyclerView>(R.id.recyclerInputData).childCount == 2 }
        assertFalse(input.isFinishing)
        // Instead of finishing, the input screen shows its form again with the prompt text
        // expected here.
        assertEquals("กรุณากรอกข้อมูล", input.findViewById<TextView>(R.id.tvTxtPleaseInputData).text)
    }

    @Test
    fun staleTokenOnTheStationListEndsTheSession() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        // The token that loginAs obtained is replaced by one that was not issued. The screen's
        // first request therefore carries a token that is no longer valid.
        GlobalVar.userToken = "stale"
        val station = Robolectric.buildActivity(ActivityStationService::class.java).setup().get()
        Kiosk.waitUntil { Kiosk.dialogWith(station, R.id.tv_err_msg) != null }
        val dialog = Kiosk.dialogWith(station, R.id.tv_err_msg)!!
        assertEquals("Your session has expired, please log in again", dialog.findViewById<TextView>(R.id.tv_err_msg).text)
        dialog.findViewById<Button>(R.id.btOK).performClick()
        // Confirming the expiry message must send the kiosk to the login screen, finish the
        // station list and empty the token.
        assertEquals(ActivityLogin::class.java.name, Kiosk.nextScreen(station))
        assertTrue(station.isFinishing)
        assertEquals("", GlobalVar.userToken)
    }
}
