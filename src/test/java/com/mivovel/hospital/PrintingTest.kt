/*
 * Robolectric tests of ticket printing: the header's printer indicator, the warning when no
 * printer is bonded, switching to Sunmi, and the lines of Bixolon tickets. Ticket content is
 * driven by parameters, broadcasts, line wrapping and date formatting. After Kiosk.capturePrints,
 * Kiosk.printed returns the output as text lines prefixed "[Bixolon] " or "[Sunmi] ", with "[cut]"
 * ending each copy. Tests count copies by splitting on the cut marker, where n cuts give n+1
 * parts. Kiosk.connectBixolon comes before printing, and ticket replaces the GlobalVar.parameters
 * set by the login.
 */
package com.mivovel.hospital

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.dialog.DialogPrinter
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.printer.BixolonPrinterApi2
import com.mivovel.hospital.printer.BroadcastPrinter2
import com.mivovel.hospital.sunmi.ServiceSunmiK1
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.checkParameter
import com.pridatia.helper.GlobalVar
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PrintingTest {

    @get:Rule
    val api = Kiosk.Api()

    private fun stationScreen(): ActivityStationService {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        return Kiosk.stationScreen(2)
    }

    /**
     * Finds the header child labelled "Printer" and returns its background colour. That background
     * must be a ColorDrawable, or the cast fails.
     */
    private fun printerIndicator(station: ActivityStationService): Int {
        val header = station.findViewById<ViewGroup>(R.id.headerStation)
        val printer = (0 until header.childCount).map { header.getChildAt(it) as TextView }.first { it.text == "Printer" }
        return (printer.background as ColorDrawable).color
    }

    private fun color(id: Int) = RuntimeEnvironment.getApplication().resources.getColor(id)

    /**
     * Row 1 is tapped because row 0 of the filtered list holds the station name.
     */
    private fun tapService(station: ActivityStationService) {
        station.findViewById<RecyclerView>(R.id.rvStation).getChildAt(1).findViewById<View>(R.id.layoutService).performClick()
    }

    @Test
    fun headerShowsTheBondedPrinterConnected() {
        val station = stationScreen()
        assertEquals(color(R.color.colorDisconnected), printerIndicator(station))
        Kiosk.running(station)
        Kiosk.connectBixolon()
        Kiosk.waitUntil { printerIndicator(station) == color(R.color.colorConnected) }
        // The search loop goes on once a second and must not drop the connected printer.
        repeat(25) {
            // Each turn moves the main looper clock on one second, so the connection must hold
            // through 25 turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(GlobalVar.isConnectPrinter)
        }
    }

    @Test
    fun withNoBondedPrinterASubmitWarns() {
        val station = stationScreen()
        Kiosk.startRequestedServices()
        tapService(station)
        // The warning dialog must already be showing when the click returns, since it is fetched
        // without waiting.
        val dialog = Kiosk.dialogWith(station, R.id.tv_err_msg)!!
        assertEquals("เครื่องพิมพ์ไม่พร้อม", dialog.findViewById<TextView>(R.id.tv_err_msg).text)
        assertFalse(GlobalVar.isConnectPrinter)
    }

    @Test
    fun choosingSunmiPrintsTheNextTicketThere() {
        // Without showPrinter the printer button would not appear after the header long press.
        GlobalVar.showPrinter = true
        val station = stationScreen()
        station.findViewById<View>(R.id.headerStation).performLongClick()
        Kiosk.waitUntil { station.findViewById<Button>(R.id.btPrinter)?.visibility == View.VISIBLE }
        station.findViewById<Button>(R.id.btPrinter).performClick()
        Kiosk.waitUntil { Kiosk.viewOf<DialogPrinter>(station)?.findViewById<RecyclerView>(R.id.recyclerPrinter)?.childCount == 2 }
        val printers = Kiosk.viewOf<DialogPrinter>(station)!!.findViewById<RecyclerView>(R.id.recyclerPrinter)
        (0 until 2).map { printers.getChildAt(it) as TextView }.first { it.text == "SunmiK1" }.performClick()
        Kiosk.waitUntil { GlobalVar.isConnectPrinterSunmi }
        // Selecting SunmiK1 marks only the second entry; the first entry's selection is cleared.
        assertEquals(listOf(false, true), GlobalVar.dataPrinter.map { it.isSelect })

        Kiosk.capturePrints()
        tapService(station)
        // Waits for print_amount copies, each ending in a Sunmi cut, and no Bixolon output.
        Kiosk.waitUntil { Kiosk.printed().split("[Sunmi] [cut]").size == GlobalVar.parameters.print_amount + 1 }
        assertTrue(Kiosk.printed().contains("[Sunmi] L001"))
        assertFalse(Kiosk.printed().contains("[Bixolon]"))
        // The service returns no binder from onBind.
        assertNull(Robolectric.buildService(ServiceSunmiK1::class.java).create().get().onBind(Intent()))
    }

    /**
     * Logs in and connects Bixolon, then replaces the parameters with the parsed string at receipt
     * amount 0. It prints the queue directly and waits for print_amount cut markers.
     */
    private fun ticket(parameters: String, queue: M_SubmitQueue): String {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        Kiosk.connectBixolon()
        GlobalVar.parameters = checkParameter().separateParameters(parameters, 0)
        Kiosk.capturePrints()
        BixolonPrinterApi2.printQueue(RuntimeEnvironment.getApplication(), queue)
        val copies = GlobalVar.parameters.print_amount
        Kiosk.waitUntil { Kiosk.printed().split("[Bixolon] [cut]").size == copies + 1 }
        return Kiosk.printed()
    }

    /**
     * The date uses the current year, so the Thai month form prints. "Out-patient::General" prints
     * as two lines, and a wait count of 3 gives the queue-ahead line.
     */
    private fun queue() = M_SubmitQueue("A007", "12345", "V99", "1103700000001", "${DateTime.now().year}-12-13", "09:41:00",
        "Out-patient::General", 11, "Room 1 (Ground floor)", "qr-7", 3, "", "0812345678")

    /**
     * Keeps only Bixolon lines and strips their prefix.
     */
    private fun lines(printed: String) = printed.lines().filter { it.startsWith("[Bixolon] ") }.map { it.removePrefix("[Bixolon] ") }

    @Test
    fun everySectionPrintsAsTheParametersSay() {
        val printed = ticket("print_amount:2,print_barcode:true,receipt_comment_room:11=Please wait at room 1,print_user:true," +
            "receipt_comment_line1:Keep this ticket,bottom_text:Thank you", queue())
        // Only the first copy is compared. Lines starting "[image" are normalised because they
        // carry more than the marker.
        val copy = lines(printed.substringBefore("[Bixolon] [cut]")).map { if (it.startsWith("[image")) "[image]" else it }
        val line = "____________________________________________"
        // logo, department and title, number, barcode, wait count, room, comment room, phone, HN, VN,
        // ID, comment line and QR, date and time, user line, logo, bottom text
        assertEquals(listOf("[image]", "Out-patient", "General", "A007", "[image]", "คิวก่อนหน้าคุณ 3 คิว", "Room 1",
            "Please wait at room 1", "โทร 0812345678", "HN 12345", "VN V99", "เลขบัตร 1103700000001", line, "   Keep this ticket",
            "[image]", line, "13/ธ.ค./${DateTime.now().year}   09:41", "Self Service (Submit)", "[image]", line, "[image]"), copy)
        // print_amount:2 gives exactly two cut markers.
        assertEquals(2, printed.split("[Bixolon] [cut]").size - 1)
    }

    @Test
    fun sectionsTurnedOffAreLeftOut() {
        val printed = ticket("print_amount:1,receipt_show_department:false,receipt_wait_queue:false,receipt_show_room:hide," +
            "receipt_show_qrcode:false,queq_logo:hide", queue().apply { station_name = "Out-patient"; citizen_id = ""; ref_number_vn = "" })
        val copy = lines(printed)
        assertFalse(copy.any { it.startsWith("Out-patient") || it.startsWith("คิวก่อนหน้าคุณ") || it.startsWith("Room 1") })
        assertFalse(copy.any { it.startsWith("VN") || it.startsWith("เลขบัตร") })
        assertEquals(1, copy.count { it.startsWith("[image") })
        assertTrue(copy.contains("HN 12345"))
    }

    @Test
    fun aTicketSentInABroadcastPrintsWhole() {
        Kiosk.loginAs("kiosk2", "5678", "2002")
        Kiosk.connectBixolon()
        Kiosk.capturePrints()
        // The intent goes through a Parcel and is rebuilt, so the queue extra is read back from
        // its Parcelable form, as a delivered broadcast would be.
        val parcel = Parcel.obtain()
        Intent("print").putExtra("mSubmit", queue()).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        BroadcastPrinter2().onReceive(RuntimeEnvironment.getApplication(), Intent.CREATOR.createFromParcel(parcel))
        Kiosk.waitUntil { Kiosk.printed().split("[Bixolon] [cut]").size == GlobalVar.parameters.print_amount + 1 }
        assertTrue(lines(Kiosk.printed()).containsAll(listOf("A007", "HN 12345", "โทร 0812345678")))
    }

    @Test
    fun aLongLineWithoutSpacesWraps() {
        Kiosk.connectBixolon()
        Kiosk.capturePrints()
        BixolonPrinterApi2.printText("ก".repeat(50), 1, 0)
        // Fifty characters with no space to break at wrap into lines of 42 and 8.
        assertEquals(listOf("ก".repeat(42), "ก".repeat(8)), lines(Kiosk.printed()))
    }

    @Test
    fun datesFollowTheLanguage() {
        val year = DateTime.now().year
        // "TH" adds 543 to the year, so 2024 becomes 2567. The lowercase "th" leaves the date
        // unchanged.
        assertEquals("5 ม.ค. 2567", Convert.dateByLanguage("5 Jan 2024", "TH"))
        assertEquals("05 ม.ค. 2567", Convert.dateByLanguage("2024-01-05", "TH"))
        assertEquals("2024-01-05", Convert.dateByLanguage("2024-01-05", "th"))
        assertEquals("13/ธ.ค./$year", Convert.printDate("$year-12-13", "TH"))
        // In English the year given as year+543 prints as the current year, and the Thai month
        // becomes "Dec".
        assertEquals("13/12/$year", Convert.printDate("${year + 543}-12-13", "en"))
        assertEquals("13/Dec/$year", Convert.printDate("13 Dec $year", "en"))
    }
}
