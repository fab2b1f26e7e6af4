/*
 * Robolectric tests of language switching on the login and station screens. Each test opens a
 * screen, opens the language list, taps a row by its label, and then waits for the visible texts,
 * the stored language code or GlobalVar to change. The rule's stub server supplies the hospital
 * language list and the per-language files. GlobalVar keeps the current language data, its version
 * and its code between calls, so the order of the reQuestConfigHospital calls in the version test
 * carries its meaning.
 */
package com.mivovel.hospital

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.models.DataConfigLanguageHospital
import com.mivovel.hospital.models.LanguageConfig
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LanguageTest {

    /**
     * Exposes the rule through its getter so JUnit can apply it; its server's baseUrl is used
     * below to build a language file URL.
     */
    @get:Rule
    val api = Kiosk.Api()

    /**
     * Looks only at rows the RecyclerView has laid out. Throws NoSuchElementException when no row
     * matches the label, and ClassCastException if a row is not a TextView.
     */
    private fun tapLanguage(list: RecyclerView, label: String) {
        val row = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == label }
        row.performClick()
    }

    @Test
    fun loginScreenSwitchesLanguage() {
        val login = Kiosk.launchLogin().get()
        val username = login.findViewById<EditText>(R.id.etUsername)
        // Waiting for the Thai hint first proves the default language has loaded, so the later
        // English hint shows a real switch.
        Kiosk.waitUntil { username.hint == "ชื่อผู้ใช้" }
        login.findViewById<Button>(R.id.btnlang).performClick()
        Kiosk.waitUntil { login.findViewById<RecyclerView>(R.id.recyclerLanguage)?.childCount == 2 }
        tapLanguage(login.findViewById(R.id.recyclerLanguage), "English")
        Kiosk.waitUntil { username.hint == "Username" }
        assertEquals("Log in", login.findViewById<Button>(R.id.btLogin).text)
        assertEquals("English", login.findViewById<Button>(R.id.btnlang).text)
        // The chosen code is also persisted, and reading it back through AutoLogin shows it was
        // saved.
        assertEquals("en", AutoLogin().readAuthFileLang())
        // Picking a language closes the list, so the view drops out of the hierarchy.
        Kiosk.waitUntil { login.findViewById<View>(R.id.recyclerLanguage) == null }
    }

    @Test
    fun homeScreenTitleFollowsTheLanguage() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val station = Robolectric.buildActivity(ActivityStationService::class.java).setup().get()
        val title = station.findViewById<TextView>(R.id.tvTxtPleaseSelectQueue)
        Kiosk.waitUntil { title.text == "กรุณากดเลือกประเภทบัตรคิว" }
        station.findViewById<View>(R.id.headerStation).performLongClick()
        Kiosk.waitUntil { station.findViewById<RecyclerView>(R.id.recyclerLanguage)?.childCount == 2 }
        tapLanguage(station.findViewById(R.id.recyclerLanguage), "English")
        Kiosk.waitUntil { title.text == "Please select a queue type" }
    }

    @Test
    fun languageFileIsFetchedOnlyForAnotherVersion() {
        val login = Kiosk.launchLogin(allowStorage = false).get()
        login.reQuestConfigHospital()
        // The first call downloads the language file and sets its version to "1".
        Kiosk.waitUntil { GlobalVar.dataLanguage.version == "1" }
        // Marks the stored data and empties the hospital list. If the second call fetched the file
        // again, "kept" would be overwritten.
        val stored = GlobalVar.dataLanguage.apply { this.login.username = "kept" }
        GlobalVar.dataLanguage = stored
        GlobalVar.dataHospital = DataConfigLanguageHospital(arrayListOf())
        login.reQuestConfigHospital()
        Kiosk.waitUntil { GlobalVar.dataHospital.lang.size == 2 }
        // The sleep and the trailing wait give any stray download time to land before the check.
        Thread.sleep(300)
        Kiosk.waitUntil { true }
        assertEquals("kept", GlobalVar.dataLanguage.login.username)

        // A differing stored version forces a fetch, which restores the Thai username and records
        // version "1" again.
        GlobalVar.versionLanguageConfig = "0"
        login.reQuestConfigHospital()
        Kiosk.waitUntil { GlobalVar.dataLanguage.login.username == "ชื่อผู้ใช้" }
        assertEquals("1", GlobalVar.versionLanguageConfig)
    }

    @Test
    fun fileThatIsNotJsonKeepsTheLanguage() {
        // A one-entry list labelled "Broken" whose URL points at en.json on the stub server.
        GlobalVar.dataHospital = DataConfigLanguageHospital(arrayListOf(LanguageConfig("en", "Broken", "1", "${api.server.baseUrl}/logo/hp/en.json")))
        val login = Kiosk.launchLogin(allowStorage = false).get()
        login.findViewById<Button>(R.id.btnlang).performClick()
        Kiosk.waitUntil { login.findViewById<RecyclerView>(R.id.recyclerLanguage)?.childCount == 1 }
        tapLanguage(login.findViewById(R.id.recyclerLanguage), "Broken")
        Kiosk.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Please check the format : en.json ", ShadowToast.getTextOfLatestToast())
        // After the failure the language code stays "th" and the list stays open for another
        // choice.
        assertEquals("th", GlobalVar.langCode)
        assertTrue(login.findViewById<View>(R.id.recyclerLanguage) != null)
    }
}
