/*
 * Prints queue-ticket receipts on a Bixolon printer and keeps a Bluetooth discovery loop running
 * for that printer. All printing state lives in the companion: one shared BixolonPrinter reference
 * and the shared mParameters settings, so every instance and every print routine drive the same
 * printer object. Each print routine either sends text, feeds and bitmaps straight to the printer,
 * or fills an inflated receipt layout, renders it offscreen through measure, layout and the
 * drawing cache, and prints the result as a bitmap. Every routine repeats for print_amount copies,
 * and each copy ends with feeds, a paper cut and a drawer kick. Constructing an instance replaces
 * the shared printer object and schedules a polling runnable, which stops itself once the shared
 * reference is null.
 */
package com.mivovel.hospital.printer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout

import com.bixolon.printer.BixolonPrinter
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.helper.CuteR
import com.mivovel.hospital.helper.ImageFile
import com.mivovel.hospital.language.language
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

import kotlin.properties.Delegates

import timber.log.Timber

/**
 * Instances only own the discovery polling; the printing API sits in the companion and can be
 * called without an instance.
 */
class BixolonPrinterApi2(handler: Handler, context: Context) {
    companion object {
        /**
         * Shared by every instance and every companion routine. Each constructor and
         * setHandelBixolon replace it, and all print calls go through ?. so they send nothing
         * while it is null.
         */
        private var bixolonPrinterApi: BixolonPrinter? = null
        /**
         * Width in characters above which printText starts wrapping.
         */
        private var LINE_CHARS = 42
        private const val LINE_COLUMN_1 = 4
        private const val LINE_COLUMN_2 = 50
        private const val LINE_COLUMN_3 = 10
        private var TAG = "bixolonPrinterApi2"
        /**
         * Receipt settings read by every print routine at print time, so they must be set or
         * updated before a print starts.
         */
        var mParameters = M_Parameters()
        /**
         * Each of these three getters builds a new SimpleDateFormat on every read and formats the
         * current clock in the default time zone, so reads taken on either side of midnight can
         * disagree.
         */
        @get:SuppressLint("SimpleDateFormat")
        private val date_MM get() = SimpleDateFormat("MM").format(Date()).toString()
        @get:SuppressLint("SimpleDateFormat")
        private val date_Y get() = SimpleDateFormat("yyyy").format(Date()).toString()
        @get:SuppressLint("SimpleDateFormat")
        private val date_D get() = SimpleDateFormat("dd").format(Date()).toString()
        /**
         * These message codes are Int.MAX_VALUE - 2 and - 3, that is 2147483645 and 2147483644,
         * far above the status codes below.
         */
        val MESSAGE_START_WORK: Int = Integer.MAX_VALUE - 2
        val MESSAGE_END_WORK: Int = Integer.MAX_VALUE - 3

        val STASUS_LOADING = 1000
        val STASUS_THEREARENTPAIREDPRINTERS = 1100
        val STASUS_PRINTERREADY = 1200
        val PRINTING_TIME = 2200
        /**
         * Milliseconds that printNormalNew sleeps after the logo bitmap; the sleep blocks the
         * calling thread once per copy.
         */
        private var PRINTING_SLEEP_TIME = 300L

        /**
         * Wraps the queue in a PrintQueueTask and starts it with execute(); a null context is
         * passed through as is.
         */
        fun printQueue(context: Context?, m_submitQueue: M_SubmitQueue) {
            PrintQueueTask(m_submitQueue, context).execute()
        }

        /**
         * Renders the given layout through setRenderXML, copies the drawing cache into a bitmap
         * and prints it at the layout's measured width.
         */
        @RequiresApi(Build.VERSION_CODES.N)
        private fun print(linearLayout: LinearLayout) {
            setRenderXML(linearLayout)
            // The copy must be taken before the cache is disabled on the next line, because
            // disabling the cache releases its bitmap.
            val bitmap = Bitmap.createBitmap(linearLayout.getDrawingCache())
            linearLayout.isDrawingCacheEnabled = false
            bixolonPrinterApi?.printBitmap(bitmap, 1, linearLayout.measuredWidth, 45, false)
        }

        /**
         * Prints the full receipt mostly as direct printer commands. Each copy prints the logo,
         * optional department, queue number, barcode, waiting count, room, room comment, phone,
         * HN, VN and ID lines, a rendered QR section, the date, optional user and logo, and a
         * rendered bottom section. A null queue prints nothing.
         */
        @SuppressLint("ServiceCast")
        @RequiresApi(Build.VERSION_CODES.N)
        internal fun printNormalNew(context: Context, m_submitQueue: M_SubmitQueue?) {
            if (m_submitQueue != null) {
                Log.d("PrintAmount", "${mParameters.print_amount}")
                val printAmount = mParameters.print_amount
                // 0 until printAmount runs print_amount times; zero or a negative amount prints
                // nothing.
                for (printNumber in 0 until printAmount) {
                    Timber.d("printNumber : " + printNumber)
                    // All three bitmaps are rebuilt on every copy, although they depend only on
                    // the queue and the settings.
                    var bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.queqlogo)
                    var bitmap_barcode = CuteR.ProductNormalBarcode(m_submitQueue.queue_number, 250, 50)
                    var bitmap_qr = CuteR.ProductNormal("https://www.qrportal.example/QRPortal?id=${m_submitQueue.qr_url}",
                        false, Color.BLACK)
                    var imageFile = ImageFile(context)
                    bixolonPrinterApi?.setSingleByteFont(34)
                    // The logo comes from ImageFile.LogoPrinterBitmap and is printed at width 335,
                    // the same width used for the barcode.
                    bixolonPrinterApi?.printBitmap(imageFile.LogoPrinterBitmap(),
                        1, 335, 40, false)
                    Thread.sleep(PRINTING_SLEEP_TIME)
                    bixolonPrinterApi?.lineFeed(1, false)
                    // Department lines print only when receipt_show_department is on.
                    if (mParameters.receipt_show_department) {
                        // A name such as "Dept::Title" splits at its first "::" into "Dept" and
                        // "Title", printed with two feeds between them; "A::B::C" gives "A" and
                        // "B::C".
                        if (m_submitQueue.station_name.contains("::")) {
                            val stationNameDep = m_submitQueue.station_name.substringBefore("::")
                            val stationNameTitle = m_submitQueue.station_name.substringAfter("::")
                            bixolonPrinterApi?.lineFeed(1, false)
                            bixolonPrinterApi?.printText(
                                stationNameDep, 1,
                                1,
                                17, false
                            )
                            bixolonPrinterApi?.lineFeed(2, false)
                            bixolonPrinterApi?.printText(
                                stationNameTitle, 1,
                                1,
                                17, false
                            )
                            bixolonPrinterApi?.lineFeed(1, false)
                        } else {
                            bixolonPrinterApi?.lineFeed(1, false)
                            bixolonPrinterApi?.printText(
                                m_submitQueue.station_name, 1,
                                0, 16,
                                false
                            )
                            bixolonPrinterApi?.lineFeed(1, false)
                        }
                    }
                    bixolonPrinterApi?.lineFeed(1, false)
                    // Trim queue number
                    val queueNumber = m_submitQueue.queue_number

                    // trim with it <= ' ' drops leading and trailing spaces and control
                    // characters, so " A012\n" prints as "A012"; 51 is the largest size value used
                    // on this receipt.
                    bixolonPrinterApi?.printText(
                        queueNumber.trim { it <= ' ' },
                        1,
                        0,
                        51, false
                    )
                    bixolonPrinterApi?.lineFeed(1, false)
                    // The barcode bitmap was built from the untrimmed queue_number, while the text
                    // above uses the trimmed one.
                    if (mParameters.print_barcode) {
                        bixolonPrinterApi?.printBitmap(bitmap_barcode, 1, 335, 40, false)
                    }

                    if (mParameters.receipt_wait_queue) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        // Builds the text from the language pack's queue_before_you and queue
                        // labels placed around the waiting count.
                        val queue_wait =
                            "${GlobalVar.dataLanguage.print.queue_before_you} ${m_submitQueue.queue_waiting} ${GlobalVar.dataLanguage.print.queue}"
                        bixolonPrinterApi?.printText(
                            queue_wait, 1,
                            0,
                            0, false
                        )
                        bixolonPrinterApi?.lineFeed(1, false)
                    }

                    // Only the exact value "show" prints the room. A name like "Room 2 (Lab)"
                    // breaks before the bracket into "Room 2" and "(Lab)".
                    if (mParameters.receipt_show_room == "show") {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(m_submitQueue.room_name.replace(" (", "\n("),
                            1, 0,
                            16, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                    }

                    if (mParameters.receipt_comment_room != "") {
                        // Scans mRoomList in order. An entry with room_id 0 and the text "null" as
                        // its name ends the scan. The first entry whose room_id matches the
                        // queue's prints its name with HTML markup removed, and the scan stops.
                        // With no match, nothing prints.
                        for (i in 0 until mParameters.mRoomList.size) {
                            Timber.d("getRoom_id 0: size " + mParameters.mRoomList.size)
                            if (mParameters.mRoomList[i].room_id == 0 && mParameters.mRoomList[i].room_name == "null") {
                                Timber.d("getRoom_id 1: null")
                                break
                            }
                            Timber.d("getRoom_id 2: " + m_submitQueue.room_id.toString())
                            if (mParameters.mRoomList[i].room_id == m_submitQueue.room_id) {
                                Timber.d("getRoom_id 3: " + m_submitQueue.room_id.toString())
                                bixolonPrinterApi?.lineFeed(1, false)
                                bixolonPrinterApi?.printText(Html.fromHtml(mParameters.mRoomList[i].room_name).toString(), 1,
                                    0,
                                    0, false)
                                bixolonPrinterApi?.lineFeed(2, false)
                                break
                            }
                        }
                    } else {
                        Timber.d("getRoom_id 4 : null")
                    }


                    // Only the phone line is guarded: an exception here is logged, and the receipt
                    // continues with the HN line.
                    try {
                        val phone = "${GlobalVar.dataLanguage.print.phone} ${m_submitQueue.phone_num}"
                        if (m_submitQueue.phone_num.isNotEmpty()){
                            bixolonPrinterApi?.lineFeed(1, false)
                            bixolonPrinterApi?.printText(phone, 1,
                                1,
                                17, false)
                        }
                    }catch (e:Exception){
                        Timber.e("Exception Printer : " + e.message)
                    }

                    // The HN, VN and ID lines each print only when their field is non-empty, with
                    // the label taken from the language pack.
                    val hn = "${GlobalVar.dataLanguage.print.hn} ${m_submitQueue.ref_number_hn}"
                    if (m_submitQueue.ref_number_hn.isNotEmpty()) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(hn, 1,
                            1,
                            17, false)
                    }

                    val vn = "${GlobalVar.dataLanguage.print.vn} ${m_submitQueue.ref_number_vn}"
                    if (m_submitQueue.ref_number_vn.isNotEmpty()) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(vn, 1,
                            1,
                            17, false)
                    }

                    val idNumber = "${GlobalVar.dataLanguage.print.id} ${m_submitQueue.citizen_id}"
                    if (m_submitQueue.citizen_id.isNotEmpty()) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(idNumber, 1,
                            1,
                            17, false)
                    }

                    bixolonPrinterApi?.lineFeed(1, false)

                    // The comment layout is inflated once per copy and reused by both the QR
                    // section and the bottom section below.
                    val viewRoot = LayoutInflater.from(context)
                        .inflate(R.layout.items_receipt_comment2, null, false)
                    val linearLayout = viewRoot.findViewById<LinearLayout>(R.id.layout_print)
                    val txtCommand = linearLayout.findViewById<TextView>(R.id.txtCommand2)
                    val iv_qrcode = linearLayout.findViewById<ImageView>(R.id.img_qr)

                    if (mParameters.receipt_show_qrcode || mParameters.receipt_comment_line1.isNotEmpty()) {
                        bixolonPrinterApi?.printText("____________________________________________",
                            1,
                            0,
                            0, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                        if (mParameters.receipt_comment_line1.isNotEmpty()) {
                            var receiptCommentLine1 = mParameters.receipt_comment_line1
                            // A trailing newline plus three spaces is cut off: "Note\n   " has
                            // length 8, so substring(0, 4) keeps "Note". The printed line then
                            // gets three leading spaces from the format.
                            if (receiptCommentLine1.endsWith("\n   ")) {
                                val lastLineIndex = receiptCommentLine1.length - 4
                                receiptCommentLine1 = receiptCommentLine1.substring(0, lastLineIndex)
                            }
                            bixolonPrinterApi?.printText(
                                String.format("   %s", receiptCommentLine1), 0,
                                1,
                                17, false)
                            bixolonPrinterApi?.lineFeed(1, false)
                            Timber.d("receipt_comment_line1 1: " + mParameters.receipt_comment_line1)
                        } else {
                            Timber.d("receipt_comment_line1 2: " + mParameters.receipt_comment_line1)
                        }
                        if (mParameters.receipt_show_qrcode) {
                            if (mParameters.receipt_comment_line2 != "") {
                                txtCommand.text = mParameters.receipt_comment_line2
                                Timber.e("receipt_comment_line2 1: " + mParameters.receipt_comment_line2)
                            } else {
                                txtCommand.text = GlobalVar.dataLanguage.print.detail_barcode_queue
                                Timber.e("receipt_comment_line2 1: " + mParameters.receipt_comment_line2)
                            }
                            // The QR bitmap is set before the layout is measured, laid out and
                            // cached, so the cache that createBitmap copies holds it.
                            iv_qrcode.setImageBitmap(bitmap_qr)
                            setRenderXML(linearLayout)
                            val bm = Bitmap.createBitmap(linearLayout.drawingCache)
                            linearLayout.isDrawingCacheEnabled = false
                            // Printed at the layout's measured width, like print().
                            bixolonPrinterApi?.printBitmap(bm, 1, linearLayout.measuredWidth, 45, false)
                        }
                    }

                    // This separator prints on every copy, whatever the flags are.
                    bixolonPrinterApi?.printText("____________________________________________",
                        1,
                        0,
                        0, false)

                    bixolonPrinterApi?.lineFeed(2, false)
                    // Takes the first five characters, so "09:30:15" prints as "09:30". A
                    // queue_time shorter than five characters throws
                    // StringIndexOutOfBoundsException and ends the routine.
                    val queueTime: String = m_submitQueue.queue_time.substring(0, 5)
                    // Convert.printDate formats queue_date for GlobalVar.langCode, followed by
                    // three spaces and the time.
                    val queueTimeDate = "${Convert.printDate(m_submitQueue.queue_date, GlobalVar.langCode)}   $queueTime"
                    bixolonPrinterApi?.printText(queueTimeDate, 1,
                        0,
                        0, false)

                    if (mParameters.print_user){
                        bixolonPrinterApi?.lineFeed(1, false)
                        // A fixed label, not taken from the language pack.
                        var queueUser = "Self Service (Submit)"
                        bixolonPrinterApi?.printText( queueUser, 1,
                            0,
                            0, false)
                    }

                    bixolonPrinterApi?.lineFeed(1, false)


                    // The drawable logo decoded at the top of the copy prints only for the exact
                    // value "show".
                    if (mParameters.queq_logo == "show") {
                        bixolonPrinterApi?.printBitmap(bitmap, 1, 135, 20, false)
                    }
                    var bitmap_adboards: Bitmap?
                    if (mParameters.bottom_img == "" && mParameters.bottom_text == "") {
                        Log.d("mParameters 2", "mParameters.getBottom_img()")
                    } else {
                        bitmap_adboards = if (mParameters.bottom_img == "") {
                            imageFile.BlankBottomImg()
                        } else {
                            CuteR.ProductNormal(mParameters.bottom_img, false, Color.BLACK)
                        }
                        Timber.e("mParameters 1 : --" + mParameters.bottom_img)
                        if (mParameters.bottom_text != "") {
                            txtCommand.text = mParameters.bottom_text
                            Log.e("getBottom_text 1", mParameters.bottom_text)
                        } else {
                            txtCommand.text = ""
                            Log.e("getBottom_text 2", mParameters.bottom_text)
                        }
                        // Reuses the layout from the QR section, so txtCommand and the image are
                        // overwritten with the bottom text and image before this render.
                        iv_qrcode.setImageBitmap(bitmap_adboards)
                        setRenderXML(linearLayout)
                        val bm = Bitmap.createBitmap(linearLayout.drawingCache)
                        linearLayout.isDrawingCacheEnabled = false
                        bixolonPrinterApi?.printText("____________________________________________",
                            1,
                            0,
                            0, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                        // The separator and feed go out before the rendered bottom bitmap.
                        bixolonPrinterApi?.printBitmap(bm, 1, linearLayout.measuredWidth, 45, false)
                    }

                    Log.d("mParameters 3", "mParameters.getBottom_img()")
                    // Five feeds, then cutPaper and kickOutDrawer(1), end each copy, and
                    // System.gc() is requested after each one.
                    bixolonPrinterApi?.lineFeed(5, false)
                    bixolonPrinterApi?.cutPaper(true)

                    bixolonPrinterApi?.kickOutDrawer(1)
                    System.gc()
                    Timber.d("printNumber finish: " + printNumber)
                }
            }
        }

        /**
         * Builds one bitmap from the narrow footer layout, whose root under the id layout_print is
         * a ScrollView, and prints that same bitmap on every copy. A null queue prints nothing.
         */
        private fun printNarrowPaperNormal(context: Context, m_submitQueue: M_SubmitQueue?) {
            if (m_submitQueue != null) {
                val viewRoot = LayoutInflater.from(context)
                    .inflate(R.layout.item_receipt_small_normal_footer, null, false)
                val linearLayout = viewRoot.findViewById<ScrollView>(R.id.layout_print)
                val queuePrevious = linearLayout.findViewById<TextView>(R.id.queuePrevious)
                val txtCommand = linearLayout.findViewById<TextView>(R.id.txtCommand)
                val tvCommentRoom = linearLayout.findViewById<TextView>(R.id.tvCommentRoom)
                val txtCommand_2 = linearLayout.findViewById<TextView>(R.id.txtCommand2)
                val txtHNCode = linearLayout.findViewById<TextView>(R.id.txtHNCode)
                val iv_barcode_hn = linearLayout.findViewById<ImageView>(R.id.img_barcode_hn)
                val lineComment = linearLayout.findViewById<TextView>(R.id.lineComment)
                val lineFooter = linearLayout.findViewById<TextView>(R.id.lineFooter)
                val lineAds = linearLayout.findViewById<TextView>(R.id.lineAds)
                val txtCustomer = linearLayout.findViewById<TextView>(R.id.txtCustomer)
                val txtAds = linearLayout.findViewById<TextView>(R.id.txtAds)
                val txtStation = linearLayout.findViewById<TextView>(R.id.txtStation)
                val txtQueQ = linearLayout.findViewById<TextView>(R.id.txtQueQ)
                val txtRoom = linearLayout.findViewById<TextView>(R.id.txtRoom)
                val txtUser = linearLayout.findViewById<TextView>(R.id.txtUser)
                val iv_barcode_q = linearLayout.findViewById<ImageView>(R.id.img_barcode_q)
                val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.queqlogo)
                val bitmap_barcode = CuteR.ProductNormalBarcode(m_submitQueue.queue_number, 250, 50)
                val bitmap_qr = CuteR.ProductNormal(m_submitQueue.qr_url + m_submitQueue.qr_url,
                    false, Color.BLACK)
                val bitmap_adboards = CuteR.ProductNormal(mParameters.bottom_img, false, Color.BLACK)
                txtStation.text = m_submitQueue.station_name
                txtQueQ.text = m_submitQueue.queue_number
                // The barcode view is shown with its bitmap or removed from the layout, depending
                // on print_barcode.
                if (mParameters.print_barcode){
                    iv_barcode_q.visibility = View.VISIBLE
                    iv_barcode_q.setImageBitmap(bitmap_barcode)
                }else{
                    iv_barcode_q.visibility = View.GONE
                }
                // The wait text here is a fixed Thai prefix followed by the count, not the
                // language pack labels used by the other routines.
                if (mParameters.receipt_wait_queue) {
                    queuePrevious.visibility = View.VISIBLE
                    val wait = "คิวก่อนหน้าคุณ ${m_submitQueue.queue_waiting}"
                    queuePrevious.text = wait
                } else {
                    queuePrevious.visibility = View.GONE
                }

                txtRoom.text = m_submitQueue.room_name
                // An empty bottom_text hides txtAds instead of leaving it blank.
                if (mParameters.bottom_text.isNotEmpty()) {
                    txtAds.text = mParameters.bottom_text
                } else {
                    txtAds.visibility = View.GONE
                }

                // The cache is built here, before the footer line, QR image and ad image are set
                // below; createBitmap reads linearLayout.drawingCache after those changes.
                linearLayout.isDrawingCacheEnabled = true
                linearLayout.measure(
                    View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                linearLayout.layout(0, 0, linearLayout.measuredWidth, linearLayout.measuredHeight)
                linearLayout.buildDrawingCache(true)
                val txtTime = linearLayout.findViewById<TextView>(R.id.txtTime)
                lineFooter.text = "__________________________________"
                // queue_time must have at least five characters, or substring throws before
                // anything prints.
                val queueTime: String = m_submitQueue.queue_time.substring(0, 5)
                val mContImage = linearLayout.findViewById<ImageView>(R.id.img_qr)
                mContImage.setImageBitmap(bitmap_qr)
                val img_logo_hos = linearLayout.findViewById<ImageView>(R.id.img_logo_hos)
                if (mParameters.bottom_img != "") {
                    lineAds.text = "__________________________________"
                    val mContImage2 = linearLayout.findViewById<ImageView>(R.id.ivQRAds)
                    // A bottom_img containing ".png" or ".jpg" sets no image here; any other
                    // non-empty value shows the bitmap built from it by CuteR.ProductNormal.
                    if (!(mParameters.bottom_img.contains(".png") ||
                        mParameters.bottom_img.contains(".jpg"))
                    ) {
                        mContImage2.setImageBitmap(bitmap_adboards)
                    }
                } else {
                    lineAds.visibility = View.GONE
                }
                val bm = Bitmap.createBitmap(linearLayout.drawingCache)
                linearLayout.isDrawingCacheEnabled = false
                val printAmount = mParameters.print_amount
                for (printNumber in 0 until printAmount) {
                    bixolonPrinterApi?.setSingleByteFont(34)
                    // Without receipt_show_qrcode the rendered bitmap is never printed, and each
                    // copy only feeds four lines, cuts the paper and kicks the drawer.
                    if (mParameters.receipt_show_qrcode) {
                        bixolonPrinterApi?.printBitmap(bm, 0,
                            linearLayout.measuredWidth, 45, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                    }
                    bixolonPrinterApi?.setSingleByteFont(34)
                    bixolonPrinterApi?.lineFeed(4, false)
                    bixolonPrinterApi?.cutPaper(true)

                    bixolonPrinterApi?.kickOutDrawer(1)
                    System.gc()
                }
            }
        }

        /**
         * Fills the layout_normal_57_2 receipt, renders it once and prints the bitmap print_amount
         * times. Views whose flags are off keep the layout's own visibility unless a branch hides
         * them.
         */
        @SuppressLint("ServiceCast")
        private fun printNormal57(context: Context, mSubmitQueue: M_SubmitQueue) {
            Log.d("printNormal57 1", "${mParameters.bottom_img}")
            Log.d("printNormal57 2", "${mParameters.bottom_text}")
            // Nothing happens when no printer object is set, not even inflating the layout.
            if (bixolonPrinterApi != null) {
                val viewRoot = LayoutInflater.from(context)
                    .inflate(R.layout.layout_normal_57_2, null, false)
                val linearLayout = viewRoot
                    .findViewById<LinearLayout>(R.id.layout_normal57_print)
                val img_logo_hp = linearLayout.findViewById<ImageView>(R.id.normal57_img_logo_hp)
                val txt_normal57_Department = linearLayout.findViewById<TextView>(R.id.normal57_Department)
                val txt_normal57_room_name = linearLayout.findViewById<TextView>(R.id.normal57_room_name)
                val txt_normal57_phone = linearLayout.findViewById<TextView>(R.id.normal57_phone)
                val txt_normal57_room_hn = linearLayout.findViewById<TextView>(R.id.normal57_room_hn)
                val txt_normal57_room_vn = linearLayout.findViewById<TextView>(R.id.normal57_room_vn)
                val txt_normal57_room_id = linearLayout.findViewById<TextView>(R.id.normal57_room_id)
                val txt_normal57_Queue_6 = linearLayout.findViewById<TextView>(R.id.normal57_Queue_6)
                val txt_Recript_Wait_Queue = linearLayout.findViewById<TextView>(R.id.normal57_Wait_Queue)
                val recript_comment_room = linearLayout.findViewById<TextView>(R.id.recript_comment_room)
                val txt_normal57_Comment_line_1 = linearLayout.findViewById<TextView>(R.id.normal57_Comment_line_1)
                val img_normal57_qr = linearLayout.findViewById<ImageView>(R.id.img_qr_normal57)
                val txt_normal57_Commwnt_line_2 = linearLayout.findViewById<TextView>(R.id.normal57_Commwnt_line_2)
                val txt_normal57_Receipt_desc = linearLayout.findViewById<TextView>(R.id.normal57_Receipt_desc)
                val img_line = linearLayout.findViewById<ImageView>(R.id.img_line)
                val img_normal57_barcode = linearLayout.findViewById<ImageView>(R.id.img_barcode_normal57)
                val img_normal57_botton = linearLayout.findViewById<ImageView>(R.id.normal57_botton_img)
                val txt_normal57_bottom = linearLayout.findViewById<TextView>(R.id.normal57_botton_text)
                val img_normal57_bottom_qr = linearLayout.findViewById<ImageView>(R.id.normal57_botton_img_qrcode)
                val txt_normal57_DateTime = linearLayout.findViewById<TextView>(R.id.normal57_DateTime)
                val txt_hiden = linearLayout.findViewById<TextView>(R.id.hiden)
                val txt_hiden2 = linearLayout.findViewById<TextView>(R.id.hiden2)
                val txt_hiden3 = linearLayout.findViewById<TextView>(R.id.hiden3)
                // A logo failure only shows a toast, posted to the main thread since this runs from
                // doInBackground; the receipt still prints without the logo.
                try {
                    val mImageFile = ImageFile(context)
                    img_logo_hp.setImageBitmap(mImageFile.LogoPrinterBitmap())
                } catch (e: Exception) {
                    Handler(Looper.getMainLooper()).post { Toast.makeText(context, "Set logo Hospital ERROR", Toast.LENGTH_LONG).show() }
                }
                // Uses the same HH:mm cut as elsewhere, the first five characters of queue_time,
                // which must be at least that long.
                val queueTime: String = mSubmitQueue.queue_time.substring(0, 5)
                val date: String = Convert.printDate(mSubmitQueue.queue_date, GlobalVar.langCode)
                val datetime = String.format("%s   %s", date, queueTime)
                txt_normal57_DateTime.text = datetime
                // With the flag off, the department view keeps the layout's visibility. " ("
                // becomes a line break here, as it does for room names.
                if (mParameters.receipt_show_department) {
                    txt_normal57_Department.visibility = View.VISIBLE
                    val dep_name = mSubmitQueue.station_name.replace(" (", "\n(")
                    txt_normal57_Department.text = String.format("%s", dep_name)
                }
                // Any value other than "hide", including "only_assign", shows the room here.
                if (mParameters.receipt_show_room == "hide") {
                    txt_normal57_room_name.visibility = View.GONE
                } else {
                    txt_normal57_room_name.visibility = View.VISIBLE
                    txt_normal57_room_name.text = mSubmitQueue.room_name.replace(" (", "\n(")
                }
                txt_normal57_Queue_6.text = mSubmitQueue.queue_number
                if (mParameters.receipt_wait_queue) {
                    txt_Recript_Wait_Queue.visibility = View.VISIBLE
                    val wait =
                        "${GlobalVar.dataLanguage.print.queue_before_you} ${mSubmitQueue.queue_waiting} ${GlobalVar.dataLanguage.print.queue}"
                    txt_Recript_Wait_Queue.text = wait
                }
                if (mParameters.receipt_comment_room != "") {
                    // The same scan as in printNormalNew, except that the sentinel entry also
                    // hides the comment view; with no match, the view keeps the layout's default
                    // visibility.
                    for (i in 0 until mParameters.mRoomList.size) {
                        if (mParameters.mRoomList[i].room_id == 0 && mParameters.mRoomList[i].room_name == "null") {
                            Log.d(TAG, "getRoom_id - getRoom_name => 0 : nill")
                            recript_comment_room.visibility = View.GONE
                            break
                        } else if (mParameters.mRoomList[i].room_id == mSubmitQueue.room_id) {
                            recript_comment_room.visibility = View.VISIBLE
                            recript_comment_room.text  = Html.fromHtml(mParameters.mRoomList[i].room_name).toString()
                            break
                        }
                    }
                }
                if (mParameters.receipt_comment_line1 != "") {
                    txt_normal57_Comment_line_1.visibility = View.VISIBLE
                    txt_normal57_Comment_line_1.text = mParameters.receipt_comment_line1
                } else {
                    txt_normal57_Comment_line_1.visibility = View.GONE
                    txt_hiden3.visibility = View.GONE
                }
                if (mParameters.receipt_show_qrcode) {
                    img_normal57_qr.visibility = View.VISIBLE
                    img_normal57_qr.setImageBitmap(CuteR.ProductNormal("https://www.qrportal.example/QRPortal?id=${mSubmitQueue.qr_url}",
                        false, Color.BLACK))
                }
                if (mParameters.receipt_comment_line2 != "") {
                    txt_normal57_Commwnt_line_2.visibility = View.VISIBLE
                    txt_hiden.visibility = View.VISIBLE
                    txt_hiden2.visibility = View.VISIBLE
                    txt_normal57_Commwnt_line_2.text = mParameters.receipt_comment_line2
                } else {
                    txt_normal57_Commwnt_line_2.text = GlobalVar.dataLanguage.print.detail_barcode_queue
                }
                if (mSubmitQueue.receipt_desc != "") {
                    txt_normal57_Receipt_desc.visibility = View.VISIBLE
                    txt_normal57_Receipt_desc.text = mSubmitQueue.receipt_desc
                }
                // The barcode is 335 by 67, built from the trimmed queue number. This lineFeed
                // goes straight to the printer, so it feeds a blank line before the receipt bitmap
                // prints.
                if (mParameters.print_barcode) {
                    img_normal57_barcode.visibility = View.VISIBLE
                    txt_hiden2.visibility = View.VISIBLE

                    // Trim queue number
                    val queueNumber = mSubmitQueue.queue_number

                    val bitmap_barcode = CuteR.ProductNormalBarcode(
                        queueNumber.trim { it <= ' ' }, 335, 67
                    )
                    img_normal57_barcode.setImageBitmap(bitmap_barcode)
                    bixolonPrinterApi?.lineFeed(1, false)
                }
                // Both branches render the same layout. Without bottom content, the bitmap prints
                // with 1 as the second argument; otherwise the divider and bottom content are
                // added first and the bitmap prints with 0.
                if (mParameters.bottom_text.isEmpty() && mParameters.bottom_img.isEmpty()) {
                    linearLayout.isDrawingCacheEnabled = true
                    linearLayout.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    linearLayout.layout(
                        0,
                        0,
                        linearLayout.measuredWidth,
                        linearLayout.measuredHeight
                    )
                    linearLayout.buildDrawingCache(true)
                    val bm = Bitmap.createBitmap(linearLayout.drawingCache)
                    linearLayout.isDrawingCacheEnabled = false
                    val printAmount = mParameters.print_amount
                    // 1..printAmount gives print_amount copies; zero or less prints none.
                    for (printNumber in 1..printAmount) {
                        bixolonPrinterApi?.printBitmap(
                            bm,
                            1,
                            linearLayout.measuredWidth,
                            50,
                            false
                        )
                        bixolonPrinterApi?.lineFeed(5, false)
                        bixolonPrinterApi?.cutPaper(true)
                        bixolonPrinterApi?.kickOutDrawer(1)
                        System.gc()
                    }
                } else {
                    img_line.setImageBitmap(
                        BitmapFactory.decodeResource(
                            context.resources,
                            R.drawable.img_line
                        )
                    )
                    // A bottom_img ending in png or jpg is downloaded on the calling thread into a
                    // 300 by 120 view. Any other value, including an empty one when only
                    // bottom_text is set, goes to CuteR.ProductNormal for a 120 by 120 view.
                    if (mParameters.bottom_img.endsWith("png") || mParameters.bottom_img.endsWith("jpg")) {
                        img_normal57_botton.layoutParams.width = 300
                        img_normal57_botton.layoutParams.height = 120
                        img_normal57_botton.setImageBitmap(getBitmapFromURLNewSize(mParameters.bottom_img))
                    } else {
                        img_normal57_bottom_qr.layoutParams.width = 120
                        img_normal57_bottom_qr.layoutParams.height = 120
                        img_normal57_bottom_qr.setImageBitmap(CuteR.ProductNormal(
                            mParameters.bottom_img,
                            false,
                            Color.BLACK))
                    }
                    // Bottom text of at most 40 characters is set on two lines at 13 sp; longer
                    // text is never set, so the view keeps the layout's own text.
                    if (mParameters.bottom_text.length <= 40) {
                        txt_normal57_bottom.setLines(2)
                        txt_normal57_bottom.maxLines = 2
                        txt_normal57_bottom.textSize = 13f
                        txt_normal57_bottom.text = mParameters.bottom_text
                    }
                    linearLayout.isDrawingCacheEnabled = true
                    linearLayout.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                    )
                    linearLayout.layout(
                        0,
                        0,
                        linearLayout.measuredWidth,
                        linearLayout.measuredHeight
                    )
                    linearLayout.buildDrawingCache(true)
                    val bm = Bitmap.createBitmap(linearLayout.drawingCache)
                    linearLayout.isDrawingCacheEnabled = false
                    val printAmount = mParameters.print_amount
                    for (printNumber in 1..printAmount) {
                        bixolonPrinterApi?.printBitmap(
                            bm,
                            0,
                            linearLayout.measuredWidth,
                            50,
                            false
                        )
                        bixolonPrinterApi?.lineFeed(5, false)
                        bixolonPrinterApi?.cutPaper(true)
                        bixolonPrinterApi?.kickOutDrawer(1)
                        System.gc()
                    }
                }
            }
        }

        /**
         * Prints the short receipt. On each copy, the logo, department, room and queue number go
         * out as text commands, then a footer ConstraintLayout is filled, rendered and printed as
         * one bitmap. constraintLayout2 holds the view with id constraintLayout, and
         * constraintLayout_2 holds the one with id constraintLayout2. The footer views are reused
         * across copies, so visibility set on one copy carries over to the next.
         */
        @SuppressLint("ServiceCast")
        private fun printShort(context: Context, mSubmitQueue: M_SubmitQueue) {
            Timber.d("$TAG : printShort")
            val viewRoot = LayoutInflater.from(context).inflate(R.layout.layout_footer, null, false)
            val constraintLayout = viewRoot.findViewById<ConstraintLayout>(R.id.layout_short)
            val constraintLayout2 = viewRoot.findViewById<ConstraintLayout>(R.id.constraintLayout)
            val img_qrcode = constraintLayout.findViewById<ImageView>(R.id.img_qr)
            val txt_short_Wait_Queue = constraintLayout.findViewById<TextView>(R.id.short_Wait_Queue)
            val txt_short_Comment_line_1 = constraintLayout.findViewById<TextView>(R.id.txt_line1)
            val txt_short_Comment_line_2 = constraintLayout.findViewById<TextView>(R.id.txt_line2)
            val txt_short_DateTime = constraintLayout.findViewById<TextView>(R.id.txtDateTime)
            val constraintLayout_2 = viewRoot.findViewById<ConstraintLayout>(R.id.constraintLayout2)
            val txt_short_Wait_Queue_2 = constraintLayout.findViewById<TextView>(R.id.short_Wait_Queue2)
            val txt_short_Comment_line_1_2 = constraintLayout.findViewById<TextView>(R.id.txt_line1_2)
            val txt_short_Comment_line_2_2 = constraintLayout.findViewById<TextView>(R.id.txt_line2_2)
            val txt_short_DateTime_2 = constraintLayout.findViewById<TextView>(R.id.txtDateTime2)
            val mImageFile = ImageFile(context)
            // The logo bitmap is loaded once and printed at the start of every copy.
            val bm = mImageFile.LogoPrinterBitmap()
            language()
            var printAmount = mParameters.print_amount
            for (printNumber in 1..printAmount) {
                bixolonPrinterApi?.setSingleByteFont(35)
                bixolonPrinterApi?.printBitmap(bm, 1, 335, 40, false)
                bixolonPrinterApi?.lineFeed(1, false)
                if (mParameters.receipt_show_department) {
                    (bixolonPrinterApi?.printText(
                        mSubmitQueue.station_name, 1,
                        1,
                        16, false
                    ))
                    bixolonPrinterApi?.lineFeed(1, false)
                }
                // The room name always prints here, with " (" turned into a line break, before the
                // optional room line below.
                var room_name = mSubmitQueue.room_name.replace(" (", "\n(")
                bixolonPrinterApi?.printText(room_name, 1,
                    1,
                    16, false)
                bixolonPrinterApi?.lineFeed(1, false)
                bixolonPrinterApi?.printText(mSubmitQueue.queue_number,
                    1,
                    0,
                    34, false)
                bixolonPrinterApi?.lineFeed(1, false)
                // "show" prints the room name as is. "only_assign" prints it unless the name,
                // after the " (" to newline replacement, equals the fixed Thai placeholder text.
                // Any other value prints nothing.
                if (mParameters.receipt_show_room == "show") {
                    val printRoom = mSubmitQueue.room_name.replace(" (", " (").toString()
                    bixolonPrinterApi?.printText(printRoom, 1,
                        1,
                        16, false)
                    bixolonPrinterApi?.lineFeed(1, false)
                } else if (mParameters.receipt_show_room == "only_assign") {
                    val printRoom = mSubmitQueue.room_name.replace(" (", "\n(").toString()
                    if (printRoom != "ยังไม่กำหนดห้องตรวจ") {
                        bixolonPrinterApi?.printText(mSubmitQueue.room_name.replace(" (", " ("),
                            1, 1,
                            16, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                    }
                }
                // Unlike the other routines, this scan has no sentinel check; it prints the
                // HTML-stripped name of the first matching room.
                if (mParameters.receipt_comment_room != "") {
                    for (i in 0 until mParameters.mRoomList.size) {
                        if (mParameters.mRoomList[i].room_id == mSubmitQueue.room_id) {
                            bixolonPrinterApi?.printText(Html.fromHtml(mParameters.mRoomList[i].room_name).toString(), 1,
                                0,
                                0, false)
                            bixolonPrinterApi?.lineFeed(1, false)
                            break
                        }
                    }
                }
                val wait =
                    "${GlobalVar.dataLanguage.print.queue_before_you} ${mSubmitQueue.queue_waiting} ${GlobalVar.dataLanguage.print.queue}"
                // The QR branch dates the ticket from queue_date with the HH:mm cut. The other
                // branch prints today's clock date instead, followed by the full queue_time.
                if (mParameters.receipt_show_qrcode) {
                    constraintLayout2.visibility = View.VISIBLE
                    constraintLayout_2.visibility = View.GONE
                    img_qrcode.setImageBitmap(CuteR.ProductNormal("https://www.qrportal.example/QRPortal?id=${mSubmitQueue.qr_url}",
                        false,
                        Color.BLACK))
                    if (mParameters.receipt_wait_queue) {
                        txt_short_Wait_Queue.text = wait
                        // This feed goes to the printer at once, ahead of the footer bitmap.
                        bixolonPrinterApi?.lineFeed(1, false)
                    } else {
                        txt_short_Wait_Queue.visibility = View.GONE
                    }
                    if (mParameters.receipt_comment_line1 != "") {
                        txt_short_Comment_line_1.text = mParameters.receipt_comment_line1
                    } else {
                        txt_short_Comment_line_1.visibility = View.GONE
                    }
                    val queueTime: String = mSubmitQueue.queue_time.substring(0, 5)
                    val date = Convert.printDate(mSubmitQueue.queue_date, GlobalVar.langCode)
                    val datetime = String.format("%s   %s", date, queueTime)
                    txt_short_DateTime.text = datetime
                    if (mParameters.receipt_comment_line2 != "") {
                        txt_short_Comment_line_2.visibility = View.VISIBLE
                        txt_short_Comment_line_2.text = mParameters.receipt_comment_line2
                    } else {
                        txt_short_Comment_line_2.visibility = View.GONE
                    }
                } else {
                    constraintLayout2.visibility = View.GONE
                    constraintLayout_2.visibility = View.VISIBLE
                    if (mParameters.receipt_wait_queue) {
                        txt_short_Wait_Queue_2.text = wait
                    } else {
                        txt_short_Wait_Queue_2.visibility = View.GONE
                    }
                    if (mParameters.receipt_comment_line1 != "") {
                        txt_short_Comment_line_1_2.text = mParameters.receipt_comment_line1
                    } else {
                        txt_short_Comment_line_1_2.visibility = View.GONE
                    }

                    // Example: on day "05" of month "03", this gives "5", the abbreviation for
                    // "03", the clock year plus 543, then queue_time as stored.
                    txt_short_DateTime_2.text = "${dateTimeDD()} " + "${dateTimeMM()} " + "${dateTimeY()} ${mSubmitQueue.queue_time}"
                    if (mParameters.receipt_comment_line2 != "") {
                        txt_short_Comment_line_2_2.visibility = View.VISIBLE
                        txt_short_Comment_line_2_2.text = mParameters.receipt_comment_line2
                    } else {
                        txt_short_Comment_line_2_2.visibility = View.GONE
                    }
                }
                // The footer is re-rendered on every copy because its views are filled inside the
                // loop.
                constraintLayout.isDrawingCacheEnabled = true
                constraintLayout.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
                constraintLayout.layout(
                    0,
                    0,
                    constraintLayout.measuredWidth,
                    constraintLayout.measuredHeight
                )
                constraintLayout.buildDrawingCache(true)
                val bm_new = Bitmap.createBitmap(constraintLayout.drawingCache)
                constraintLayout.isDrawingCacheEnabled = false
                bixolonPrinterApi?.printBitmap(bm_new, 0,
                    constraintLayout.measuredWidth, 65, false)
                bixolonPrinterApi?.lineFeed(5, false)
                bixolonPrinterApi?.cutPaper(true)
                bixolonPrinterApi?.kickOutDrawer(1)
                System.gc()
            }
        }

        /**
         * Fills the layout_short_57 receipt, renders it once and prints the same bitmap for each
         * copy. Nothing happens when no printer object is set.
         */
        @SuppressLint("ServiceCast")
        private fun printShort57(context: Context, mSubmitQueue: M_SubmitQueue) {
            if (bixolonPrinterApi != null) {
                val viewRoot = LayoutInflater.from(context)
                    .inflate(R.layout.layout_short_57, null, false)
                val linearLayout = viewRoot
                    .findViewById<LinearLayout>(R.id.layout_short57_print)
                val img_logo_hp = linearLayout.findViewById<ImageView>(R.id.short57_img_logo_hp)
                val txt_short57_Department = linearLayout.findViewById<TextView>(R.id.short57_Department)
                val txt_short57_Queue = linearLayout.findViewById<TextView>(R.id.short57_Queue)
                val txt_short57_room_name = linearLayout.findViewById<TextView>(R.id.short57_Room)
                val txt_short57_Recript_Wait_Queue = linearLayout.findViewById<TextView>(R.id.short57_Wait_Queue)
                val txt_line1 = linearLayout.findViewById<TextView>(R.id.txt_line_1)
                val txt_line2  = linearLayout.findViewById<TextView>(R.id.txt_line_2)
                val img_qr_code = linearLayout.findViewById<ImageView>(R.id.img_qr)
                val txt_DateTime = linearLayout.findViewById<TextView>(R.id.txtDateTime)

                val mImageFile = ImageFile(context)
                val bm = mImageFile.LogoPrinterBitmap()
                language()
                img_logo_hp.setImageBitmap(bm)
                // With the flag off, the department view keeps the layout's default text.
                if (mParameters.receipt_show_department) {
                    txt_short57_Department.text = mSubmitQueue.station_name
                }
                txt_short57_Queue.text = mSubmitQueue.queue_number
                if (mParameters.receipt_show_room == "show") {
                    txt_short57_room_name.visibility = View.VISIBLE
                    txt_short57_room_name.text = mSubmitQueue.room_name.replace(" (", " (")
                } else if (mParameters.receipt_show_room == "only_assign") {
                    // Same "only_assign" rule as printShort: the room shows unless the name equals
                    // the fixed placeholder.
                    if (mSubmitQueue.room_name.replace(" (", "\n(") != "ยังไม่กำหนดห้องตรวจ") {
                        txt_short57_room_name.visibility = View.VISIBLE
                        txt_short57_room_name.text = mSubmitQueue.room_name.replace(" (", " (")
                    }
                }
                // These room comment lines go straight to the printer while the layout is still
                // being filled, so they print once, before the first copy's bitmap, not on every
                // copy.
                if (mParameters.receipt_comment_room != "") {
                    for (i in 0 until mParameters.mRoomList.size) {
                        if (mParameters.mRoomList[i].room_id == mSubmitQueue.room_id) {
                            bixolonPrinterApi?.printText(Html.fromHtml(mParameters.mRoomList[i].room_name).toString(), 1,
                                0,
                                0, false)
                            bixolonPrinterApi?.lineFeed(1, false)
                            break
                        }
                    }
                }
                // The waiting count, comment lines and date are filled only in the QR branch;
                // without the flag, those views keep the layout's defaults.
                if (mParameters.receipt_show_qrcode) {
                    img_qr_code.setImageBitmap(CuteR.ProductNormal("https://www.qrportal.example/QRPortal?id=${mSubmitQueue.qr_url}", false, Color.BLACK))
                    if (mParameters.receipt_wait_queue) {
                        txt_short57_Recript_Wait_Queue.visibility = View.VISIBLE
                        // Thai uses the print_queue_before and print_queue string resources; any
                        // other langCode gets the fixed English text "Queue before N".
                        if (GlobalVar.langCode == "th") {
                            val wait =
                                "${context.getString(R.string.print_queue_before)} ${mSubmitQueue.queue_waiting} ${context.getString(
                                    R.string.print_queue
                                )}"
                            txt_short57_Recript_Wait_Queue.text = wait
                        } else {
                            txt_short57_Recript_Wait_Queue.text =  "Queue before " + mSubmitQueue.queue_waiting.toString()
                        }
                    }

                    if (mParameters.receipt_comment_line1 != "") {
                        txt_line1.visibility = View.VISIBLE
                        txt_line1.text = mParameters.receipt_comment_line1
                    }
                    if (mParameters.receipt_comment_line2 != "") {
                        txt_line2.visibility = View.VISIBLE
                        txt_line2.text  = mParameters.receipt_comment_line2
                    }
                    txt_DateTime.text = "${dateTimeDD()} " + "${dateTimeMM()} " + "${dateTimeY()} ${mSubmitQueue.queue_time}"
                }
                linearLayout.isDrawingCacheEnabled = true
                linearLayout.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
                linearLayout.layout(0, 0, linearLayout.measuredWidth, linearLayout.measuredHeight)
                linearLayout.buildDrawingCache(true)
                val bm_new = Bitmap.createBitmap(linearLayout.drawingCache)
                linearLayout.isDrawingCacheEnabled = false
                // The layout is rendered once above, and that same bitmap is printed on every
                // copy.
                val printAmount = mParameters.print_amount
                for (printNumber in 1..printAmount) {
                    bixolonPrinterApi?.printBitmap(
                        bm_new,
                        0,
                        linearLayout.measuredWidth,
                        50,
                        false
                    )
                    bixolonPrinterApi?.lineFeed(5, false)
                    bixolonPrinterApi?.cutPaper(true)
                    bixolonPrinterApi?.kickOutDrawer(1)
                    System.gc()
                }
            }
        }

        /**
         * Downloads src over HttpURLConnection on the calling thread and decodes the stream. An
         * IOException, which includes a malformed URL, is logged and gives null, and BitmapFactory
         * also returns null for data it cannot decode.
         */
        private fun getBitmapFromURLNewSize(src: String): Bitmap? {
            return try {
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                BitmapFactory.decodeStream(input)
            } catch (e: IOException) {
                Log.d(TAG, e.message)
                null
            }
        }

        /**
         * Maps the two-digit month of the current clock to a fixed Thai abbreviation; any other
         * string leaves the result empty.
         */
        private fun dateTimeMM(): String {
            var mn = ""
            // date_MM is read at each call, so an app left running past midnight or a month end
            // prints the new month.
            when (date_MM) {
                "01" -> mn = "ม.ค."
                "02" -> mn = "ก.พ."
                "03" -> mn = "มี.ค."
                "04" -> mn = "เม.ย."
                "05" -> mn = "พ.ค."
                "06" -> mn = "มิ.ย."
                "07" -> mn = "ก.ค."
                "08" -> mn = "ส.ค."
                "09" -> mn = "ก.ย."
                "10" -> mn = "ต.ค."
                "11" -> mn = "พ.ย."
                "12" -> mn = "ธ.ค."
            }
            return mn
        }

        /**
         * Returns today's day of the month as a number, so "07" becomes 7 and "15" stays 15.
         */
        private fun dateTimeDD(): Int {
            var new_dd: Int = date_D.toInt()
            for (i in 1..9) {
                if (date_D == "0$i") {
                    new_dd = i
                }
            }
            return new_dd
        }

        // Buddhist calendar year
        private fun dateTimeY(): Int {
            return date_Y.toInt() + 543
        }

        /**
         * Renders a LinearLayout offscreen into its drawing cache. UNSPECIFIED lets the layout
         * take the size its content wants, layout places it at 0,0 with that size, and
         * buildDrawingCache draws it. Callers then copy drawingCache with Bitmap.createBitmap and
         * disable the cache. The ScrollView and ConstraintLayout routines repeat the same steps
         * inline.
         */
        private fun setRenderXML(mContImage: LinearLayout) {
            mContImage.isDrawingCacheEnabled = true
            mContImage.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            mContImage.layout(
                0, 0,
                mContImage.measuredWidth,
                mContImage.measuredHeight
            )
            mContImage.buildDrawingCache(true)
        }

        /**
         * Pads text on the right with spaces up to line_column, counted by getLength. Text that
         * already reaches the column comes back unchanged, because a negative col runs no loop.
         * Example: "AB" with 4 gives "AB  ".
         */
        private fun printTextLeft(text: String, line_column: Int): String {
            var text = text
            var col = line_column - getLength(text)
            for (i in 0 until col) {
                text += " "
            }
            return text
        }

        /**
         * Same count, with the padding on the left: "AB" with 4 gives "  AB".
         */
        private fun printTextRight(text: String, line_column: Int): String {
            var text = text
            var col = line_column - getLength(text)
            var padding = ""
            for (i in 0 until col) {
                padding += " "
            }
            return "$padding$text"
        }

        /**
         * Same as printTextLeft but with underscores: "AB" with 4 gives "AB__".
         */
        private fun printTextMatch(text: String, line_column: Int): String {
            var text = text
            var col = line_column - getLength(text)
            for (i in 0 until col) {
                text += "_"
            }
            return text
        }

        /**
         * Prints with the given alignment and attribute at size value 0. Text longer than
         * LINE_CHARS is split over several printer calls, and the last piece, at most LINE_CHARS
         * long, goes out in a final call without an added newline.
         */
        fun printText(textToPrint: String, alignment: Int, attribute: Int) {
            var textToPrint = textToPrint
            if (textToPrint.length <= LINE_CHARS) {
                bixolonPrinterApi?.printText(textToPrint, alignment, attribute, 0, false)
            } else {
                // Each pass cuts at the last space inside the first LINE_CHARS characters, or after
                // them when the chunk has no space. Example: with LINE_CHARS 42, a 60-character
                // sentence whose last space before index 42 is at 38 prints 38 trimmed characters
                // plus a newline.
                while (textToPrint.length > LINE_CHARS) {
                    val printText = textToPrint.substring(0, LINE_CHARS)
                    // lastIndexOf returns -1 when the chunk has no space, which selects the hard
                    // cut at LINE_CHARS.
                    val space = printText.lastIndexOf(" ")
                    val strComplete =
                        StringBuilder((printText.substring(0, if (space < 0) LINE_CHARS else space)).trim { it <= ' ' })
                            .append("\n").toString()
                    bixolonPrinterApi?.printText(strComplete, alignment, attribute, 0, false)
                    val length = if (space < 0) LINE_CHARS else strComplete.length
                    // At a space, the cut offset is the length of the trimmed chunk plus its
                    // appended newline, so it skips the space; when leading spaces were trimmed,
                    // the offset no longer matches the source text.
                    textToPrint = textToPrint.substring(length, textToPrint.length)
                }
                bixolonPrinterApi?.printText(textToPrint, alignment, attribute, 0, false)
            }
        }

        // Counts printed columns, skipping Thai combining marks
        private fun getLength(text: String): Int {
            var count = 0
            val field = text.split("").toTypedArray()
            for (i in text.indices) {
                // Each of the fifteen listed marks is left out of the count, and every other
                // compared piece adds one column.
                if (field[i] != "ุ" && field[i] != "ู" && field[i] != "ิ" &&
                    field[i] != "ี" && field[i] != "ื" && field[i] != "ึ" &&
                    field[i] != "ั" && field[i] != "ํ" && field[i] != "่" &&
                    field[i] != "้" && field[i] != "๊" && field[i] != "๋" &&
                    field[i] != "์" && field[i] != "ฺ" && field[i] != "็"
                )
                    count += 1
            }
            return count
        }

        /**
         * Companion accessors for the shared printer object; setting null makes any running
         * rConnect loop stop on its next tick.
         */
        fun getbixolonPrinterApi(): BixolonPrinter? {
            return bixolonPrinterApi
        }

        fun setbixolonPrinterApi(bixolonPrinterApi: BixolonPrinter?) {
            this.bixolonPrinterApi = bixolonPrinterApi
        }
    }

    var pairedPrinters: ArrayList<String> = ArrayList()
    /**
     * Delegates.notNull throws IllegalStateException if read before init assigns it;
     * setHandelBixolon reads it.
     */
    private var context: Context by Delegates.notNull()
    var isConnectedPrinter: Boolean = false
    private var connectedPrinter: Boolean = false
    /**
     * Counts rConnect ticks: values 0 to 19 trigger findBluetoothPrinters, and the twentieth tick
     * resets the count to 0.
     */
    internal var action = 0

    /**
     * Handler() binds to the creating thread's Looper and throws if that thread has none; rConnect
     * reposts itself on this handler.
     */
    private var handlerFindBluetooth: Handler? = Handler()
    /**
     * Polls every second while a printer object exists: 20 discovery calls, then a counter reset
     * with a disconnect unless a printer is connected, so the cycle repeats about every 21 s. Once
     * bixolonPrinterApi is null the loop stops itself.
     */
    private val rConnect = object : Runnable {
        override fun run() {
            if (bixolonPrinterApi != null) {
                if (action < 20) {
                    bixolonPrinterApi!!.findBluetoothPrinters()
                    action++
                } else {
                    // The reset tick disconnects only when GlobalVar.isConnectPrinter is false, so
                    // a connected printer stays connected across cycles.
                    if (!GlobalVar.isConnectPrinter) bixolonPrinterApi!!.disconnect()
                    action = 0
                }
                // Reposting on handlerFindBluetooth, not on the handler that made the first post,
                // moves every later tick onto this instance's own handler.
                handlerFindBluetooth!!.postDelayed(this, 1000)
            } else {
                if (bixolonPrinterApi != null) {
                    bixolonPrinterApi!!.disconnect()
                }
                // Resetting action means a later restart begins a fresh count of 20 discovery
                // calls.
                action = 0
                handlerFindBluetooth!!.removeCallbacks(this)
            }
        }
    }


    init {
        this.context = context
        // Replaces the shared printer object for every user of the companion, so loops started by
        // earlier instances now poll this one.
        bixolonPrinterApi = BixolonPrinter(context, handler, Looper.getMainLooper())
        handlerFindBluetooth?.removeCallbacks(rConnect)
        // A new handler on the constructing thread's Looper, which rConnect uses for every tick
        // after the first.
        handlerFindBluetooth = Handler()
        BluetoothUtil.startBluetooth()
        handler.removeCallbacks(rConnect)
        // The search starts 10 s from now.
        handler.postDelayed(rConnect, 10000)
        Log.e(TAG, "BixolonPrinterApi() returned: " + "new")
    }

    fun setHandelBixolon(handler: Handler){
        BixolonPrinter.printLog(true)
        // Creates a new shared printer object bound to the given handler, after turning on the
        // library's logging with printLog(true).
        bixolonPrinterApi = BixolonPrinter(context, handler, Looper.getMainLooper())
        // Here the search starts 5 s from now.
        handler.postDelayed(rConnect,5000)
    }


    fun connect(address: String) {
        // Throws NullPointerException when no printer object is set.
        bixolonPrinterApi!!.connect(address)
    }

    fun disconnect() {
        if (bixolonPrinterApi != null) {
            bixolonPrinterApi?.disconnect()
        }
    }

    fun getBixolonPrinterApi(): BixolonPrinter? {
        return bixolonPrinterApi
    }

    /**
     * Unlike the companion setter, this one takes only a non-null object, so it cannot stop the
     * rConnect loop.
     */
    fun setBixolonPrinterApi(bixolonPrinterAPI: BixolonPrinter) {
        bixolonPrinterApi = bixolonPrinterAPI
    }

    fun setConnectedPrinter(connectedPrinter:Boolean?){
        // A null argument throws NullPointerException.
        this.connectedPrinter = connectedPrinter!!
    }
}
