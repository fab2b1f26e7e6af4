package com.mivovel.hospital

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.adapter.AdapterStationService
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.mivovel.hospital.selfservice.R
import com.orhanobut.hawk.Hawk
import com.pridatia.helper.GlobalVar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QueueTest {

    @get:Rule
    val api = Kiosk.Api()

    private fun tapRow(station: ActivityStationService, row: Int) {
        station.findViewById<RecyclerView>(R.id.rvStation).getChildAt(row).findViewById<View>(R.id.layoutService).performClick()
    }

    @Test
    fun patientDataIsCheckedStoredAndOpensTheStationList() {
        Kiosk.loginAs("kiosk1", "1234", "1001")
        val input = Robolectric.buildActivity(InputDataActivity::class.java).setup().get()
        val fields = input.findViewById<RecyclerView>(R.id.recyclerInputData)
        Kiosk.waitUntil { fields.childCount == 2 && fields.getChildAt(1).findViewById<TextView>(R.id.textHeader).text == "เบอร์โทรศัพท์" }
        val confirm = input.findViewById<TextView>(R.id.textConfirm)
        confirm.performClick()
        Kiosk.waitUntil { input.supportFragmentManager.fragments.any { it is DialogFragmentWarningInputData } }
        assertNull(Kiosk.nextScreen(input))

        fields.getChildAt(0).findViewById<EditText>(R.id.edtHint).setText("12345")
        fields.getChildAt(1).findViewById<EditText>(R.id.edtHint).setText("0812345678")
        confirm.performClick()
        assertEquals(ActivityStationService::class.java.name, Kiosk.nextScreen(input))
        val entered = Hawk.get<List<ListData>>("DATA_INPUT")
        assertEquals(listOf("12345", "0812345678"), entered.map { it.text })
    }

    @Test
    fun stationListFollowsTheStationFilter() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val filtered = Kiosk.stationScreen(2)
        assertEquals("Laboratory", filtered.findViewById<RecyclerView>(R.id.rvStation).getChildAt(0).findViewById<TextView>(R.id.tvStationName).text)

        Kiosk.loginAs("kiosk1", "1234", "1001")
        val all = Kiosk.stationScreen(5).findViewById<RecyclerView>(R.id.rvStation)
        val headers = (0 until 5).map { all.getChildAt(it) }.filter { it.findViewById<View>(R.id.layoutService).visibility == View.GONE }
        assertEquals(listOf("Out-patient", "Laboratory"), headers.map { it.findViewById<TextView>(R.id.tvStationName).text.toString() })
        assertEquals("Follow-up", all.getChildAt(2).findViewById<TextView>(R.id.tvServiceName).text)
    }

    @Test
    fun tappingTheSelectedRowAgainClearsTheSelection() {
        val activity = Robolectric.buildActivity(InputDataActivity::class.java).get()
        val rows = arrayListOf(row(1), row(2), row(3))
        val adapter = AdapterStationService(activity, rows)
        adapter.setSelecter(1)
        assertEquals(rows[1], adapter.getServiceSelect())
        adapter.setSelecter(2)
        assertEquals(listOf(false, false, true), rows.map { it.isSelect })
        adapter.setSelecter(2)
        assertNull(adapter.getServiceSelect())
    }

    private fun row(id: Int) = M_CustomStationService2(1, "", "", id, "A", "Queue $id", "", 1, 11, "", "", 1, false, true)

    @Test
    fun submittedQueuesArePrintedOneAfterAnother() {
        Kiosk.loginAs("kiosk1", "1234", "1001")
        Hawk.put("DATA_INPUT", listOf(ListData("12345", "ref_number_hn", true, com.mivovel.hospital.models.InputType.TYPE_CLASS_NUMBER),
            ListData("0812345678", "phone_num", false, com.mivovel.hospital.models.InputType.TYPE_CLASS_NUMBER)))
        Kiosk.connectBixolon()
        Kiosk.capturePrints()
        for (number in listOf("A001", "A002")) {
            val station = Kiosk.stationScreen(5)
            tapRow(station, 1)
            Kiosk.waitUntil { Kiosk.dialogWith(station, R.id.tv_add_queq) != null }
            Kiosk.waitUntil { Kiosk.printed().contains("[Bixolon] $number") && Kiosk.printed().endsWith("[Bixolon] [cut]\n") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            assertNull(Kiosk.dialogWith(station, R.id.tv_add_queq))
            assertTrue(station.isFinishing)
            assertEquals(2000, shadowOf(station).resultCode)
        }
        val ticket = Kiosk.printed().substringAfter("[Bixolon] A002")
        assertTrue(ticket.contains("[Bixolon] คิวก่อนหน้าคุณ 1 คิว"))
        assertTrue(ticket.contains("[Bixolon] HN 12345"))
        assertTrue(ticket.contains("[Bixolon] โทร 0812345678"))
    }

    @Test
    fun submitWithNothingSelectedAsksForAService() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val station = Kiosk.stationScreen(2)
        station.findViewById<View>(R.id.layoutSubmitQueue).performClick()
        assertEquals("กรุณาเลือกบริการ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun staleTokenOnSubmitEndsTheSession() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        Kiosk.connectBixolon()
        val station = Kiosk.stationScreen(2)
        GlobalVar.userToken = "stale"
        tapRow(station, 1)
        Kiosk.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your session has expired, please log in again", shadowOf(dialog).message)
        assertEquals("", GlobalVar.userToken)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Kiosk.waitUntil { station.isFinishing }
        assertEquals(3000, shadowOf(station).resultCode)
    }
}
