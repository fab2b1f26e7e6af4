/*
 * One shared instance holds the bound printer service. connect binds it and flags the connection,
 * and print sends one queue ticket on a new thread. Which sections and how many copies print comes
 * from GlobalVar.parameters, and the labels come from GlobalVar.dataLanguage.print. print does
 * nothing until connect's bind callback has run.
 */
package com.mivovel.hospital.sunmi

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Html
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.helper.CuteR
import com.mivovel.hospital.helper.ImageFile
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar
import com.sunmi.peripheral.printer.SunmiPrinterConnection
import com.sunmi.peripheral.printer.SunmiPrinterService
import timber.log.Timber

/**
 * Connects the Sunmi printer service and prints the queue ticket on it, section by section as the
 * parameters say, like BixolonPrinterApi2.printNormalNew.
 */
class SunmiPrintHelper2 private constructor() {

    companion object {
        /**
         * Eager singleton behind a private constructor, so the service bound by connect is the one
         * print uses.
         */
        private val instance = SunmiPrintHelper2()
        private const val CENTER = 1
        /**
         * A rule of 32 underscores, printed as a separator line.
         */
        private const val LINE = "________________________________"

        fun getInstance(): SunmiPrintHelper2 = instance
    }

    private var sunmiPrinterService: SunmiPrinterService? = null

    /**
     * Binds the printer service; once bound, GlobalVar.isConnectPrinterSunmi is set and the header
     * is told through the STATUS_PRINT broadcast.
     */
    fun connect(context: Context) {
        // The application context is used so the binding and the broadcast do not depend on the
        // calling screen.
        val appContext = context.applicationContext
        SunmiPrinterConnection.bind(appContext) { service ->
            sunmiPrinterService = service
            service.printerInit(null)
            GlobalVar.isConnectPrinterSunmi = true
            // HeaderLayout gets this through StatusHeaderBroadcastReceiver and reads the flag set
            // just above.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("STATUS_PRINT"))
        }
    }

    fun print(context: Context, submitQueue: M_SubmitQueue) {
        // Before the bind callback has run, only a log line is written.
        val service = sunmiPrinterService ?: run {
            Timber.e("SunmiPrintHelper2: printer service not bound")
            return
        }
        // Printing runs off the caller's thread, so a long ticket does not hold up the screen.
        Thread { printTicket(context, service, submitQueue) }.start()
    }

    private fun printTicket(context: Context, service: SunmiPrinterService, queue: M_SubmitQueue) {
        val parameters = GlobalVar.parameters
        val print = GlobalVar.dataLanguage.print
        // This date uses parameters.lang_code, while the printed date line below uses
        // GlobalVar.langCode.
        val date = Convert.dateByLanguage(queue.queue_date, parameters.lang_code)
        // Each call prints one line and feeds one line.
        fun text(value: String) {
            service.printText(value, null)
            service.lineWrap(1, null)
        }
        service.setAlignment(CENTER, null)
        // print_amount copies, each ending in a cut. A value of 0 prints nothing.
        for (copy in 0 until parameters.print_amount) {
            service.printBitmap(ImageFile(context).LogoPrinterBitmap(), null)
            if (parameters.receipt_show_department) {
                // Prints one line per "::" part, so "Lab::Floor 2" gives two lines.
                queue.station_name.split("::").forEach { text(it) }
            }
            // The queue number is printed alone in a large font, size 51.
            service.printTextWithFont(queue.queue_number.trim(), null, 51f, null)
            service.lineWrap(1, null)
            if (parameters.print_barcode) service.printBitmap(CuteR.ProductNormalBarcode(queue.queue_number, 250, 50), null)
            if (parameters.receipt_wait_queue) text("${print.queue_before_you} ${queue.queue_waiting} ${print.queue}")
            // "Room 5 (East)" prints as "Room 5" on one line and "(East)" on the next.
            if (parameters.receipt_show_room == "show") text(queue.room_name.replace(" (", "\n("))
            // Finds the first room in mRoomList whose id matches the queue's and prints its name
            // with HTML markup removed. An entry with id 0 and name "null" ends the search without
            // printing.
            if (parameters.receipt_comment_room != "") {
                for (room in parameters.mRoomList) {
                    if (room.room_id == 0 && room.room_name == "null") break
                    if (room.room_id == queue.room_id) {
                        text(Html.fromHtml(room.room_name).toString())
                        break
                    }
                }
            }
            if (queue.phone_num.isNotEmpty()) text("${print.phone} ${queue.phone_num}")
            if (queue.ref_number_hn.isNotEmpty()) text("${print.hn} ${queue.ref_number_hn}")
            if (queue.ref_number_vn.isNotEmpty()) text("${print.vn} ${queue.ref_number_vn}")
            if (queue.citizen_id.isNotEmpty()) text("${print.id} ${queue.citizen_id}")
            // The separator prints when either the comment line or the QR code follows it.
            if (parameters.receipt_show_qrcode || parameters.receipt_comment_line1.isNotEmpty()) {
                text(LINE)
                if (parameters.receipt_comment_line1.isNotEmpty()) text(parameters.receipt_comment_line1)
                if (parameters.receipt_show_qrcode) {
                    text(if (parameters.receipt_comment_line2 != "") parameters.receipt_comment_line2 else print.detail_barcode_queue)
                    // The QR code holds the queue's qr_url appended to a fixed address, drawn in
                    // black.
                    service.printBitmap(CuteR.ProductNormal("https://www.qrportal.example/QRPortal?id=${queue.qr_url}", false, Color.BLACK), null)
                }
            }
            text(LINE)
            // Takes the first five characters of queue_time, for example "09:30:15" becomes
            // "09:30". The string must be at least five characters long.
            text("${Convert.printDate(date, GlobalVar.langCode)}   ${queue.queue_time.substring(0, 5)}")
            if (parameters.print_user) text("Self Service (Submit)")
            if (parameters.queq_logo == "show") {
                service.printBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.queqlogo), null)
            }
            // The bottom section, with its own separator, prints only when there is bottom text or
            // a bottom image.
            if (parameters.bottom_img != "" || parameters.bottom_text != "") {
                text(LINE)
                if (parameters.bottom_text != "") text(parameters.bottom_text)
                if (parameters.bottom_img != "") service.printBitmap(CuteR.ProductNormal(parameters.bottom_img, false, Color.BLACK), null)
            }
            // Feeds three lines before the cut.
            service.lineWrap(3, null)
            service.cutPaper(null)
        }
    }
}
