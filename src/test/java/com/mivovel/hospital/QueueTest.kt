/*
 * Robolectric tests of the patient-data screen, the station list and queue submission. They cover
 * input checks and storage in Hawk, station filtering, row selection, recycled input rows, null
 * names from the server, Parcelable round trips, two submissions printing in turn, and an expired
 * token ending the session. Most tests log in through Kiosk first so that GlobalVar.parameters and
 * the token belong to that user. The stub server's data.json feeds the station list, and one test
 * rewrites that file and restarts the server.
 */
package com.mivovel.hospital

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.adapter.AdapterStationService
import com.mivovel.hospital.adapter.InputDataAdapter
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.helper.ResultCode
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.models.receive.M_CustomStationService
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.models.receive.M_Queue_Self
import com.mivovel.hospital.models.receive.M_Station
import com.mivovel.hospital.models.receive.P_StationList
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.checkParameter
import android.os.Parcel
import android.widget.FrameLayout
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import java.io.File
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
        // Waits until both field rows are bound and the second row shows its Thai header.
        Kiosk.waitUntil { fields.childCount == 2 && fields.getChildAt(1).findViewById<TextView>(R.id.textHeader).text == "เบอร์โทรศัพท์" }
        val confirm = input.findViewById<TextView>(R.id.textConfirm)
        // Confirming with empty required fields shows the warning fragment and opens no next
        // screen.
        confirm.performClick()
        Kiosk.waitUntil { input.supportFragmentManager.fragments.any { it is DialogFragmentWarningInputData } }
        assertNull(Kiosk.nextScreen(input))

        fields.getChildAt(0).findViewById<EditText>(R.id.edtHint).setText("12345")
        fields.getChildAt(1).findViewById<EditText>(R.id.edtHint).setText("0812345678")
        confirm.performClick()
        assertEquals(ActivityStationService::class.java.name, Kiosk.nextScreen(input))
        // The values are stored in Hawk under DATA_INPUT in field order.
        val entered = Hawk.get<List<ListData>>("DATA_INPUT")
        assertEquals(listOf("12345", "0812345678"), entered.map { it.text })
    }

    @Test
    fun stationListFollowsTheStationFilter() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        // kiosk2's station filter leaves two rows, and the first is the Laboratory station name.
        val filtered = Kiosk.stationScreen(2)
        assertEquals("Laboratory", filtered.findViewById<RecyclerView>(R.id.rvStation).getChildAt(0).findViewById<TextView>(R.id.tvStationName).text)

        Kiosk.loginAs("kiosk1", "1234", "1001")
        val all = Kiosk.stationScreen(5).findViewById<RecyclerView>(R.id.rvStation)
        // Rows with layoutService GONE are station headers. Of kiosk1's five rows, two are
        // headers, and row 2 is a service.
        val headers = (0 until 5).map { all.getChildAt(it) }.filter { it.findViewById<View>(R.id.layoutService).visibility == View.GONE }
        assertEquals(listOf("Out-patient", "Laboratory"), headers.map { it.findViewById<TextView>(R.id.tvStationName).text.toString() })
        assertEquals("Follow-up", all.getChildAt(2).findViewById<TextView>(R.id.tvServiceName).text)
    }

    @Test
    fun tappingTheSelectedRowAgainClearsTheSelection() {
        // The activity is created but not set up; the adapter is exercised directly.
        val activity = Robolectric.buildActivity(InputDataActivity::class.java).get()
        val rows = arrayListOf(row(1), row(2), row(3))
        val adapter = AdapterStationService(activity, rows)
        adapter.setSelecter(1)
        assertEquals(rows[1], adapter.getServiceSelect())
        // Selecting row 2 moves the selection and clears row 1.
        adapter.setSelecter(2)
        assertEquals(listOf(false, false, true), rows.map { it.isSelect })
        // Selecting the already selected index again clears it, so no service is returned.
        adapter.setSelecter(2)
        assertNull(adapter.getServiceSelect())
    }

    @Test
    fun aRecycledInputRowWritesOnlyItsNewField() {
        GlobalVar.parameters = checkParameter().separateParameters("input_require:hn,input:tel_number", 0)
        val activity = Robolectric.buildActivity(InputDataActivity::class.java).get()
        val adapter = InputDataAdapter(activity)
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        // The same holder is bound to position 0 and then rebound to 1, as a RecyclerView does
        // when recycling.
        adapter.onBindViewHolder(holder, 0)
        assertEquals(android.text.InputType.TYPE_CLASS_TEXT, holder.edtHint.inputType and android.text.InputType.TYPE_MASK_CLASS)
        adapter.onBindViewHolder(holder, 1)
        holder.edtHint.setText("0812345678")
        // Text typed after the rebind must reach only the phone_num entry, not the entry for
        // position 0.
        assertEquals(listOf("phone_num"), adapter.listData.filter { it.text == "0812345678" }.map { it.ref })
    }

    @Test
    fun aQueueWithoutNameOrIconStillShowsInTheFilteredList() {
        api.server.stop()
        // The server is stopped, and the first queue of the second station gets null name and
        // icon_url. A new server then serves the rewritten copy from a temp file.
        val data = JsonParser.parseString(File("stubs/hospitalapi/data.json").readText()).asJsonObject
        val queue = data.getAsJsonArray("stations")[1].asJsonObject.getAsJsonArray("queue_self_list")[0].asJsonObject
        queue.add("name", JsonNull.INSTANCE)
        queue.add("icon_url", JsonNull.INSTANCE)
        val file = File.createTempFile("data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        api.server = Kiosk.startServer(file)
        Kiosk.loginAs("kiosk2", "5678", "2002")
        val rows = Kiosk.stationScreen(2).findViewById<RecyclerView>(R.id.rvStation)
        // A null name is shown as an empty string instead of dropping the row.
        assertEquals("", rows.getChildAt(1).findViewById<TextView>(R.id.tvServiceName).text.toString())
    }

    @Test
    fun aStationListComesBackWholeFromAParcel() {
        val queue = M_Queue_Self(21, "L", "Blood test", "", 3, 2, 21, "#07437d", "", 1)
        val service = M_CustomStationService(2, "LAB", "Laboratory", 21, "L", "Blood test", "", 3, 21, "#07437d", "", 1)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(P_StationList(arrayListOf(M_Station(2, "LAB", "Laboratory", arrayListOf(queue))), service), 0)
        parcel.setDataPosition(0)
        // The class loader lets readParcelable rebuild the nested types from the parcel.
        val back = parcel.readParcelable<P_StationList>(P_StationList::class.java.classLoader)!!
        assertEquals("Laboratory", back.station_list[0].station_name)
        assertEquals(listOf(21), back.station_list[0].queue_self_list.map { it.queq_self_service_id })
        assertEquals("Blood test", back.mCustomStationService.name)
    }

    private fun row(id: Int) = M_CustomStationService2(1, "", "", id, "A", "Queue $id", "", 1, 11, "", "", 1, false, true)

    @Test
    fun submittedQueuesArePrintedOneAfterAnother() {
        Kiosk.loginAs("kiosk1", "1234", "1001")
        // Stored patient data is printed on each ticket as the HN and phone lines.
        Hawk.put("DATA_INPUT", listOf(ListData("12345", "ref_number_hn", true, com.mivovel.hospital.models.InputType.TYPE_CLASS_NUMBER),
            ListData("0812345678", "phone_num", false, com.mivovel.hospital.models.InputType.TYPE_CLASS_NUMBER)))
        Kiosk.connectBixolon()
        Kiosk.capturePrints()
        for (number in listOf("A001", "A002")) {
            // Each round opens a fresh station list. It waits for the added-queue dialog and a
            // finished ticket ending in a cut, then idles 1.5 seconds. By then the dialog must be
            // gone and the screen finished with ResultCode.BACK.
            val station = Kiosk.stationScreen(5)
            tapRow(station, 1)
            Kiosk.waitUntil { Kiosk.dialogWith(station, R.id.tv_add_queq) != null }
            Kiosk.waitUntil { Kiosk.printed().contains("[Bixolon] $number") && Kiosk.printed().endsWith("[Bixolon] [cut]\n") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            assertNull(Kiosk.dialogWith(station, R.id.tv_add_queq))
            assertTrue(station.isFinishing)
            assertEquals(ResultCode.BACK, shadowOf(station).resultCode)
        }
        // The second ticket counts one queue ahead, namely A001 from the first round.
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
        // With a stale token the submit ends in an AlertDialog that clears the token. Its positive
        // button finishes the screen with RE_LOGIN.
        GlobalVar.userToken = "stale"
        tapRow(station, 1)
        Kiosk.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Your session has expired, please log in again", shadowOf(dialog).message)
        assertEquals("", GlobalVar.userToken)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Kiosk.waitUntil { station.isFinishing }
        assertEquals(ResultCode.RE_LOGIN, shadowOf(station).resultCode)
    }
}
