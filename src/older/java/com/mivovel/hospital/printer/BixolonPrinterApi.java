/*
 * Prints queue tickets on a Bixolon Bluetooth printer and keeps searching for that printer in the
 * background. The constructor creates the printer object and stores it in a static field that the
 * static print methods share. It also schedules rConnect, which calls the printer search on a
 * repeating timer. printQueue hands each ticket to an AsyncTask; the task reloads the receipt
 * parameters and today's date into static fields, then picks one layout method by receipt style.
 * printNormal sends each part as a separate printer text or bitmap command, printNormal57 and
 * printShort57 draw the whole ticket into an inflated Android view and print it as one bitmap, and
 * printShort mixes both approaches.
 */
package com.mivovel.hospital.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bixolon.printer.BixolonPrinter;
import com.google.zxing.WriterException;
import com.mivovel.hospital.helper.Convert;
import com.mivovel.hospital.helper.CuteR;
import com.mivovel.hospital.helper.ImageFile;
import com.mivovel.hospital.models.receive.M_Parameters;
import com.mivovel.hospital.models.receive.M_SubmitQueue;
import com.mivovel.hospital.selfservice.R;
import com.pridatia.helper.GlobalVar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most state is static, so the static print methods reach whatever printer, parameters and date
 * the latest constructor call and printQueue run left behind. Only pairedPrinters and the search
 * counter belong to an instance.
 */
public class BixolonPrinterApi {

    /**
     * printText sends text of up to 42 characters in one call. Longer text is split into pieces of
     * at most 42 characters before it is sent.
     */
    private static final int LINE_CHARS = 42;
    private static final int LINE_COLUMN_1 = 4;
    private static final int LINE_COLUMN_2 = 50;
    private static final int LINE_COLUMN_3 = 10;

    public static final long PRINTING_TIME = (long) 2200;

    private static final long PRINTING_SLEEP_TIME = 300;
    /**
     * Package-private message codes counted down from Integer.MAX_VALUE: START is 2147483645 and
     * END is 2147483644, so the two can never be equal.
     */
    static final int MESSAGE_START_WORK = Integer.MAX_VALUE - 2;
    static final int MESSAGE_END_WORK = Integer.MAX_VALUE - 3;

    /**
     * The three status codes sit 100 apart: 1000, 1100 and 1200.
     */
    static final int STASUS_LOADING = 1000;
    static final int STASUS_THEREARENTPAIREDPRINTERS = STASUS_LOADING + 100;//no paired printer
    static final int STASUS_PRINTERREADY = STASUS_THEREARENTPAIREDPRINTERS + 100;//Printer is ready

    /**
     * Static, so it is shared by every instance. Only setConnectedPrinter changes it. rConnect
     * reads it after each run of 20 searches to decide whether to call disconnect().
     */
    private static Boolean connectedPrinter = false;


    private static String TAG = "BixolonPrinterApi";
    /**
     * Every constructor call overwrites this. The print methods do not read it; they use the
     * Context passed to them.
     */
    private static Context context;
    /**
     * The getter returns this same list object, not a copy, so a caller that edits it changes this
     * instance's list.
     */
    private List<String> pairedPrinters = new ArrayList<>();
    /**
     * The one printer that all print methods use. Each constructor call replaces it. Setting it to
     * null through setBixolonPrinterApi makes rConnect disconnect and stop on its next tick, and
     * makes printNormal, printNormal57 and printShort57 return without printing.
     */
    private static BixolonPrinter bixolonPrinterApi;

    /**
     * Counts the searches made since the last reset, from 0 up to 20. rConnect resets it to 0
     * after the twentieth search and again when it stops.
     */
    private int action = 0;
    /**
     * Static, so a new instance can cancel the search loop of the previous one. It is created in
     * the constructor with the no-argument Handler(), so it runs on the constructing thread's
     * Looper.
     */
    private static Handler handlerFindBluetooth;
    /**
     * Retries the Bluetooth search once a second, up to 20 times, then disconnects, unless a
     * printer is connected, and starts counting again. This repeats for as long as a printer
     * object exists. Once that is null, it disconnects and stops rescheduling itself.
     */
    private final Runnable rConnect = new Runnable() {
        @Override
        public void run() {
            // The first run comes from the Handler passed to the constructor. Each later run is
            // posted on handlerFindBluetooth, which is why the next constructor's
            // removeCallbacksAndMessages(null) cancels a loop that is waiting there. One full
            // cycle is 21 ticks: action 0 to 19 search, action 20 disconnects and resets.
            if (bixolonPrinterApi != null) {
                if (action < 20) {
                    bixolonPrinterApi.findBluetoothPrinters();
                    action++;
                } else {
                    // The disconnect is skipped when setConnectedPrinter(true) was called earlier,
                    // so a connected printer stays connected while the counter still wraps to 0.
                    if (!connectedPrinter) bixolonPrinterApi.disconnect();
                    action = 0;
                }
                handlerFindBluetooth.postDelayed(this, 1000);
            } else {
                // Here the printer field is null. The loop ends because the pending copy is
                // removed and this branch does not post again.
                disconnect();
                action = 0;
                handlerFindBluetooth.removeCallbacks(rConnect);
            }
        }
    };

    /**
     * A default object until the first print. doInBackground replaces it with GlobalVar's
     * parameters before it dispatches, and every layout method reads print_amount, receipt flags,
     * comment lines and footer settings from it.
     */
    private static M_Parameters mParameters = new M_Parameters();
    /**
     * These date fields are computed again as each ticket prints (doInBackground), so every
     * receipt prints that day, month and year next to the queue time taken from the server.
     */
    private static String date_MM = (new SimpleDateFormat("MM")).format(new Date());
    private static String date_Y = (new SimpleDateFormat("yyyy")).format(new Date());
    private static String date_D = (new SimpleDateFormat("dd")).format(new Date());

    /**
     * The steps run in this order: store the context, build the printer on the main Looper, cancel
     * the previous instance's search loop, create a fresh handler on this thread, start Bluetooth,
     * and finally schedule rConnect. The constructor must run on a thread that has a Looper,
     * because new Handler() with no arguments needs one.
     */
    BixolonPrinterApi(Handler handler, Context context) {
        BixolonPrinterApi.context = context;
        // The given handler receives the printer library's callbacks. The main Looper is passed in
        // explicitly, so it does not matter which thread builds the printer.
        bixolonPrinterApi = new BixolonPrinter(context, handler, Looper.getMainLooper());
        if (handlerFindBluetooth != null) //check&remove prev instance
            handlerFindBluetooth.removeCallbacksAndMessages(null);
        //new instance
        handlerFindBluetooth = new Handler();
        BluetoothUtil.startBluetooth();
        // The search starts 10 s from now.
        handler.postDelayed(rConnect, 10000);
        Log.e(TAG, "BixolonPrinterApi() returned: " + "new");
    }

    /**
     * Asks the shared printer to connect. If no printer has been created, this does nothing.
     */
    public void resume() {
        if (bixolonPrinterApi != null)
            bixolonPrinterApi.connect();
    }

    /**
     * Does nothing when the shared printer is null, so calling it before construction or after
     * setBixolonPrinterApi(null) is harmless.
     */
    void disconnect() {
        if (bixolonPrinterApi != null)
            bixolonPrinterApi.disconnect();
    }

    /**
     * Static, so status can be read without an instance; it returns the flag last written by
     * setConnectedPrinter.
     */
    public static Boolean isConnectedPrinter() {
        return connectedPrinter;
    }

    /**
     * This writes the static flag, so the value is seen by every instance and by rConnect.
     */
    void setConnectedPrinter(Boolean connectedPrinter) {
        BixolonPrinterApi.connectedPrinter = connectedPrinter;
    }

    List<String> getPairedPrinters() {
        return pairedPrinters;
    }

    public void setPairedPrinters(List<String> pairedPrinters) {
        this.pairedPrinters = pairedPrinters;
    }

    BixolonPrinter getBixolonPrinterApi() {
        return bixolonPrinterApi;
    }

    void setBixolonPrinterApi(BixolonPrinter bixolonPrinterApi) {
        BixolonPrinterApi.bixolonPrinterApi = bixolonPrinterApi;
    }

    /**
     * Returns at once, and printing happens on the AsyncTask's background thread. execute() must
     * be called from the main thread. AsyncTask's default executor runs tasks one at a time, so
     * tickets queued back to back print in call order without their commands mixing.
     */
    static void printQueue(Context context, M_SubmitQueue m_submitQueue) {

        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // This must happen before anything else, because the date refresh below and
                    // every layout method read the static mParameters.
                    mParameters = GlobalVar.Companion.getParameters();
                    // One Date supplies all three fields, so day, month and year cannot straddle
                    // midnight.
                    Date now = new Date();
                    date_MM = (new SimpleDateFormat("MM")).format(now);
                    date_Y = (new SimpleDateFormat("yyyy")).format(now);
                    date_D = (new SimpleDateFormat("dd")).format(now);
                    // Overwrites the queue date on the caller's M_SubmitQueue with the converted
                    // value for the current language code.
                    m_submitQueue.setQueue_date(Convert.INSTANCE.dateByLanguage(m_submitQueue.getQueue_date(), mParameters.getLang_code()));
                    String mRoomName = GlobalVar.Companion.getRoomName();
                    Log.e(TAG, "getQueue_number: " + m_submitQueue.getQueue_number());
                    // "short" and "short57" both go to printShort, and "normal57" goes to
                    // printNormal57. Any other value, including an unknown style, prints with
                    // printNormal. A null style makes the String switch throw
                    // NullPointerException, and the catch blocks below do not handle it.
                    switch (mParameters.getReceipt_style()) {
                        case "short":
                            printShort(context, m_submitQueue, mRoomName);
                            break;
                        case "normal57":
                            printNormal57(context, m_submitQueue, mRoomName);
                            break;
                        case "short57":
                            printShort(context, m_submitQueue, mRoomName);
                            break;
                        default:
                            printNormal(context, m_submitQueue, mRoomName);
                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (WriterException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
            }
        };
        task.execute();
    }

    /**
     * Matches the two-digit month against "01" through "12" and returns a fixed Thai string for
     * each month. Any other value, such as "1" without a leading zero, returns "". For example,
     * date_MM "03" returns the third string in the chain.
     */
    private static String dateTimeMM() {
        String date_Time_MM = "";
        if (String.valueOf(date_MM).equals("01")) {
            date_Time_MM = "ม.ค.";
        } else if (String.valueOf(date_MM).equals("02")) {
            date_Time_MM = "ก.พ.";
        } else if (String.valueOf(date_MM).equals("03")) {
            date_Time_MM = "มี.ค.";
        } else if (String.valueOf(date_MM).equals("04")) {
            date_Time_MM = "เม.ย.";
        } else if (String.valueOf(date_MM).equals("05")) {
            date_Time_MM = "พ.ค.";
        } else if (String.valueOf(date_MM).equals("06")) {
            date_Time_MM = "มิ.ย.";
        } else if (String.valueOf(date_MM).equals("07")) {
            date_Time_MM = "ก.ค.";
        } else if (String.valueOf(date_MM).equals("08")) {
            date_Time_MM = "ส.ค.";
        } else if (String.valueOf(date_MM).equals("09")) {
            date_Time_MM = "ก.ย.";
        } else if (String.valueOf(date_MM).equals("10")) {
            date_Time_MM = "ต.ค.";
        } else if (String.valueOf(date_MM).equals("11")) {
            date_Time_MM = "พ.ย.";
        } else if (String.valueOf(date_MM).equals("12")) {
            date_Time_MM = "ธ.ค.";
        }
        return date_Time_MM;
    }

    /**
     * Both paths give Integer.parseInt(date_D). "07" matches the seventh check and returns 7. "23"
     * never matches, so it is parsed once on each of the nine passes and the method returns 23.
     */
    private static int dateTimeDD() {
        int s_day = 0;
        for (int i = 1; i <= 9; i++) {
            if (String.valueOf(date_D).equals("0" + i)) {
                s_day = i;
                break;
            }
            s_day = Integer.parseInt(date_D);
        }
        return s_day;
    }

    /**
     * Adds 543 to the four-digit year, so date_Y "2024" returns 2567.
     */
    private static int dateTimeY() {
        return Integer.parseInt(date_Y) + 543;
    }

    /**
     * Sends every part of the ticket as its own printer command, and repeats the whole ticket
     * print_amount times, ending each copy with a cut. A print_amount of 0 or less prints nothing.
     * It returns early when no printer exists.
     */
    private static void printNormal(Context context, M_SubmitQueue mSubmitQueue, String roomName) throws InterruptedException, IOException, WriterException {
        Log.d(TAG, "printNormal");

        if (bixolonPrinterApi == null)
            return;

        // Both helper layouts are inflated once, outside the loop, and reused for every copy. Only
        // their image views change between copies.
        View viewImgUrl = LayoutInflater.from(context).inflate(R.layout.bottom_img, null, false);
        ImageView img_qrcode = viewImgUrl.findViewById(R.id.img_qrcode);

        View mContImage = LayoutInflater.from(context).inflate(R.layout.layout_normal_barcode, null, false);
        ConstraintLayout normal_barcode = mContImage.findViewById(R.id.normal_barcode);
        ImageView img_barcode = normal_barcode.findViewById(R.id.img_barcode);

        // The bounds are inclusive from 1, so print_amount 2 gives two complete tickets, each with
        // its own logo, barcode and cut.
        for (int i = 1; i <= mParameters.getPrint_amount(); i++) {
            bixolonPrinterApi.setSingleByteFont(35);
            try {
                ImageFile imageFile = new ImageFile();
                Bitmap bitmapLogo_Hospital = imageFile.LogoPrinterBitmap();
                // A logo failure only shows a toast. The rest of this copy still prints without
                // the logo.
                bixolonPrinterApi.printBitmap(bitmapLogo_Hospital, 1, 335, 40, false);
            } catch (Exception ex) {
                // Toast needs a Looper thread, and this method runs from doInBackground, so the
                // toast is posted to the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Set logo Hospital ERROR", Toast.LENGTH_LONG).show();
                    }
                });
            }

            bixolonPrinterApi.lineFeed(1, false);
            // For example, date_D "05", date_MM "03", date_Y "2024" and a queue time of "10:15"
            // print as "5", the third month string, "2567" and "10:15", separated by spaces.
            bixolonPrinterApi.printText(String.format("%s %s %s %s",
                    dateTimeDD(),
                    dateTimeMM(),
                    dateTimeY(),
                    mSubmitQueue.getQueue_time()), 1, 0, 0, false);
            bixolonPrinterApi.lineFeed(2, false);

            if (mParameters.getRecript_show_department()) {
                // Every " (" becomes "\n(", so "Clinic A (2F)" prints as "Clinic A" with "(2F)" on
                // the next line.
                bixolonPrinterApi.printText(mSubmitQueue.getStation_name().replace(" (", "\n("),
                        1, 0, 16, false);
                bixolonPrinterApi.lineFeed(2, false);
            }

            bixolonPrinterApi.printText(roomName, 1, 2, 16, false);
            bixolonPrinterApi.lineFeed(2, false);

            bixolonPrinterApi.printText(mSubmitQueue.getQueue_number(), 1,
                    0, 51, false);
            bixolonPrinterApi.lineFeed(1, false);

            // "show" always prints the room name. "only_assign" prints it unless the name equals
            // one fixed Thai string. Any other setting prints no room line.
            if (mParameters.getRecript_show_room().equals("show")) {
                bixolonPrinterApi.printText(mSubmitQueue.getRoom_name().replace(" (", "\n(")
                        , 1, 0, 16, false);
                bixolonPrinterApi.lineFeed(2, false);
            } else if (mParameters.getRecript_show_room().equals("only_assign")) {
                if (!mSubmitQueue.getRoom_name().replace(" (", "\n(").equals("ยังไม่กำหนดห้องตรวจ")) {
                    bixolonPrinterApi.printText(mSubmitQueue.getRoom_name().replace(" (", "\n(")
                            , 1, 0, 16, false);
                    bixolonPrinterApi.lineFeed(2, false);
                }
            }

            Log.e(TAG, "getRecript_wait_queue: " + mParameters.getRecript_wait_queue());

            // The waiting count is wrapped in fixed Thai text before and after it, so a count of 3
            // appears between the two fixed parts.
            if (mParameters.getRecript_wait_queue() == true) {
                bixolonPrinterApi.printText("คิวก่อนหน้าคุณ " + mSubmitQueue.getQueue_waiting() + " คิว"
                        , 1, 0, 0, false);
                bixolonPrinterApi.lineFeed(2, false);
            }

            // Runs only when recript_comment_room is not empty. The printed text is the room_name
            // of the first list entry whose room_id matches the ticket, with HTML markup removed
            // by Html.fromHtml. The scan also stops at an entry with id 0 and name "null", so
            // entries after that one are never checked.
            if (!mParameters.getRecript_comment_room().equals("")) {
                for (int ii = 0; ii < mParameters.getMRoomList().size(); ii++) {
                    if (mParameters.getMRoomList().get(ii).getRoom_id() == 0 && mParameters.getMRoomList().get(ii).getRoom_name().equals("null")) {
                        Log.d(TAG, "getRoom_id - getRoom_name => 0 : nill");
                        break;
                    }
                    if (mParameters.getMRoomList().get(ii).getRoom_id() == mSubmitQueue.getRoom_id()) {
                        bixolonPrinterApi.printText(Html.fromHtml(mParameters.getMRoomList().get(ii).getRoom_name()).toString()
                                , 1, 0, 0, false);
                        bixolonPrinterApi.lineFeed(2, false);
                        break;
                    }
                }
            }

            if (!mParameters.getRecript_comment_line1().equals("")) {
                bixolonPrinterApi.printText(mParameters.getRecript_comment_line1(), 1,
                        0, 0, false);
                bixolonPrinterApi.lineFeed(2, false);
            }

            if (mParameters.getRecript_show_qrcode()) {
                // The QR code is the fixed portal address followed by the ticket's qr_url, drawn
                // by the printer itself.
                bixolonPrinterApi.printQrCode("https://portal.example/QRPortal?id=" + mSubmitQueue.getQr_url(), 1, 50, 5, false);
                bixolonPrinterApi.lineFeed(1, false);
            }

            if (!mParameters.getRecript_comment_line2().equals("")) {
                bixolonPrinterApi.printText(mParameters.getRecript_comment_line2(), 1,
                        0, 0, false);
                bixolonPrinterApi.lineFeed(2, false);
            }

            if (!mSubmitQueue.getReceipt_desc().equals("")) {
                bixolonPrinterApi.printText(mSubmitQueue.getReceipt_desc(), 1,
                        0, 0, false);
                bixolonPrinterApi.lineFeed(2, false);
            }

            // The length check uses the untrimmed queue number, but the barcode encodes the
            // trimmed one. Lengths 4, 5, 6, 7 and 8 get their own size pairs. The "<= 9" branch
            // catches length 9 and also lengths 0 to 3, because those fall through every earlier
            // check. Length 10 or more uses 335 and 67.
            if (mParameters.getPrint_barcode()) {
                Bitmap barCodeBitmap = null;
                // barcode size depends on the length of the queue number
                if (mSubmitQueue.getQueue_number().length() == 4) {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 360, 67);
                    img_barcode.setImageBitmap(barCodeBitmap);
                } else if (mSubmitQueue.getQueue_number().length() == 5) {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 305, 65);
                    img_barcode.setImageBitmap(barCodeBitmap);
                } else if (mSubmitQueue.getQueue_number().length() == 6) {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 335, 67);
                    img_barcode.setImageBitmap(barCodeBitmap);
                } else if (mSubmitQueue.getQueue_number().length() == 7) {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 250, 50);
                    img_barcode.setImageBitmap(barCodeBitmap);
                } else if (mSubmitQueue.getQueue_number().length() == 8) {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 280, 60);
                    img_barcode.setImageBitmap(barCodeBitmap);
                } else if (mSubmitQueue.getQueue_number().length() <= 9) {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 360, 67);
                    img_barcode.setImageBitmap(barCodeBitmap);
                } else {
                    barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 335, 67);
                    img_barcode.setImageBitmap(barCodeBitmap);
                }

                // The layout was inflated with no parent and is never attached, so it has no size
                // until it is measured and laid out by hand. measure(0, 0) passes UNSPECIFIED
                // specs, which lets the view take its natural size. createBitmap copies the cache
                // so the printer gets its own bitmap.
                normal_barcode.setDrawingCacheEnabled(true);
                normal_barcode.measure(0, 0);
                normal_barcode.layout(0, 0, normal_barcode.getMeasuredWidth(), normal_barcode.getMeasuredHeight());
                Bitmap bitmap_barcode = Bitmap.createBitmap(normal_barcode.getDrawingCache());
                bixolonPrinterApi.printBitmap(bitmap_barcode, 1, 335, 55, false);
                bixolonPrinterApi.lineFeed(1, false);
            }


            // The logo_queq image prints on every copy, after the barcode and before the optional
            // footer.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_queq);
            bixolonPrinterApi.printBitmap(bitmap, 1, 135, 50, false);
            bixolonPrinterApi.lineFeed(1, false);

            // The footer prints only when bottom_text or bottom_img is set. It consists of a
            // divider image, the bottom image in one of the forms below, and then the bottom text.
            // With both values empty, the copy goes straight to the feed and cut in the else
            // branch.
            if (!(mParameters.getBottom_text().length() == 0 && mParameters.getBottom_img().length() == 0)) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_line);
                bixolonPrinterApi.printBitmap(bitmap, 1, 600, 50, false);
                Log.e(TAG, "getBottom_img: " + mParameters.getBottom_img());
                // This check is separate from the chain below. A value containing the fixed host
                // string is sent as a printer QR code here, and then also goes through the png/jpg
                // chain.
                if (mParameters.getBottom_img().contains("lbp.me")) {
                    bixolonPrinterApi.printQrCode(mParameters.getBottom_img(), 1, 50, 5, false);
                    bixolonPrinterApi.lineFeed(1, false);
                }
                // The suffix test is case-sensitive. A png or jpg address is downloaded on this
                // background thread and printed as a bitmap. An empty value only feeds one line.
                // Any other value is encoded as a QR image, drawn into the bottom_img layout and
                // printed from that drawing.
                if (mParameters.getBottom_img().endsWith("png") || mParameters.getBottom_img().endsWith("jpg")) {
                    bitmap = getBitmapFromURLNewSize(mParameters.getBottom_img());
                    bixolonPrinterApi.printBitmap(bitmap, 1, 600, 50, false);
                    bixolonPrinterApi.lineFeed(1, false);
                } else if (mParameters.getBottom_img().equals("")) {
                    bixolonPrinterApi.lineFeed(1, false);
                } else {
                    img_qrcode.setImageBitmap(CuteR.ProductNormal(mParameters.getBottom_img(), false, Color.BLACK));
                    viewImgUrl.setDrawingCacheEnabled(true);
                    viewImgUrl.measure(0, 0);
                    viewImgUrl.layout(0, 0, viewImgUrl.getMeasuredWidth(), viewImgUrl.getMeasuredHeight());
                    // The cache is built and copied before it is disabled, because disabling the
                    // cache releases it.
                    viewImgUrl.buildDrawingCache(true);
                    Bitmap bitmapImgUrl = Bitmap.createBitmap(viewImgUrl.getDrawingCache());
                    viewImgUrl.setDrawingCacheEnabled(false);
                    bixolonPrinterApi.printBitmap(bitmapImgUrl, 1, viewImgUrl.getMeasuredWidth(), 50, false);
                }

                // Text of up to 78 characters prints as one call. Longer bottom text is not sent
                // at all; only a single line feed is.
                if (mParameters.getBottom_text().length() <= 78) {
                    bixolonPrinterApi.printText(mParameters.getBottom_text(), 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                } else { //multi Line
                    bixolonPrinterApi.lineFeed(1, false);
                }

                // Each copy ends with five line feeds, a paper cut, a drawer kick, and a
                // System.gc() hint to free this copy's bitmaps.
                bixolonPrinterApi.lineFeed(5, false);
                bixolonPrinterApi.cutPaper(true);
                bixolonPrinterApi.kickOutDrawer(1);
                System.gc();
            } else {
                bixolonPrinterApi.lineFeed(5, false);
                bixolonPrinterApi.cutPaper(true);
                bixolonPrinterApi.kickOutDrawer(1);
                System.gc();
            }
        }
    }

    /**
     * Fills one inflated layout with the whole ticket, draws it into a single bitmap once, and
     * then prints that same bitmap print_amount times. Views that are not made visible here keep
     * whatever visibility the layout defines.
     */
    private static void printNormal57(Context context, M_SubmitQueue mSubmitQueue, String roomName) throws InterruptedException, WriterException, IOException {
        Log.d(TAG, "printNormal57");

        if (bixolonPrinterApi == null)
            return;

        // The view with id layout_normal57_print must be a LinearLayout, or this cast throws
        // ClassCastException.
        LinearLayout mContImage = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_normal_57, null, false).findViewById(R.id.layout_normal57_print);
        ImageView normal57_img_logo_hp = mContImage.findViewById(R.id.normal57_img_logo_hp);
        TextView normal57_Department = mContImage.findViewById(R.id.normal57_Department);
        TextView normal57_room_name = mContImage.findViewById(R.id.normal57_room_name);
        TextView normal57_Queue_6 = mContImage.findViewById(R.id.normal57_Queue_6);
        TextView normal57_Queue_7 = mContImage.findViewById(R.id.normal57_Queue_7);
        TextView normal57_Queue_8 = mContImage.findViewById(R.id.normal57_Queue_8);
        TextView normal57_Queue_9 = mContImage.findViewById(R.id.normal57_Queue_9);
        TextView normal57_Room = mContImage.findViewById(R.id.normal57_Room);
        TextView normal57_Wait_Queue = mContImage.findViewById(R.id.normal57_Wait_Queue);
        TextView recript_comment_room = mContImage.findViewById(R.id.recript_comment_room);
        TextView normal57_Comment_line_1 = mContImage.findViewById(R.id.normal57_Comment_line_1);
        ImageView img_qr_normal57 = mContImage.findViewById(R.id.img_qr_normal57);
        TextView normal57_Commwnt_line_2 = mContImage.findViewById(R.id.normal57_Commwnt_line_2);
        TextView normal57_Receipt_desc = mContImage.findViewById(R.id.normal57_Receipt_desc);
        ImageView img_line = mContImage.findViewById(R.id.img_line);
        ImageView img_barcode_normal57 = mContImage.findViewById(R.id.img_barcode_normal57);
        ImageView normal57_botton_img = mContImage.findViewById(R.id.normal57_botton_img);
        TextView normal57_botton_text = mContImage.findViewById(R.id.normal57_botton_text);
        ImageView normal57_botton_img_qrcode = mContImage.findViewById(R.id.normal57_botton_img_qrcode);
        TextView normal57_DateTime = mContImage.findViewById(R.id.normal57_DateTime);
        TextView hiden = mContImage.findViewById(R.id.hiden);
        TextView hiden2 = mContImage.findViewById(R.id.hiden2);
        TextView hiden3 = mContImage.findViewById(R.id.hiden3);
        try {
            ImageFile imageFile = new ImageFile();
            Bitmap bitmapLogo_Hospital = imageFile.LogoPrinterBitmap();
            normal57_img_logo_hp.setImageBitmap(bitmapLogo_Hospital);
        } catch (Exception ex) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Set logo Hospital ERROR", Toast.LENGTH_LONG).show();
                }
            });
        }
        normal57_DateTime.setText(String.format("%s %s %s %s"
                , dateTimeDD()
                , dateTimeMM()
                , dateTimeY()
                , mSubmitQueue.getQueue_time()));

        // When the department is off, this view keeps the layout's own visibility and text.
        if (mParameters.getRecript_show_department()) {
            normal57_Department.setVisibility(View.VISIBLE);
            normal57_Department.setText(String.format("%s", mSubmitQueue.getStation_name().replace(" (", "\n(")));
        }

        normal57_room_name.setText(roomName);

        // The queue number goes into one of four TextViews by its length: up to 6 uses _6, and 7,
        // 8 and 9 each use their own view. "A1234" (length 5) lands in _6. Length 10 or more
        // changes none of the four.
        if (mSubmitQueue.getQueue_number().length() <= 6) {
            normal57_Queue_6.setVisibility(View.VISIBLE);
            normal57_Queue_7.setVisibility(View.GONE);
            normal57_Queue_8.setVisibility(View.GONE);
            normal57_Queue_9.setVisibility(View.GONE);
            normal57_Queue_6.setText(mSubmitQueue.getQueue_number());
        } else if (mSubmitQueue.getQueue_number().length() == 7) {
            normal57_Queue_6.setVisibility(View.GONE);
            normal57_Queue_7.setVisibility(View.VISIBLE);
            normal57_Queue_8.setVisibility(View.GONE);
            normal57_Queue_9.setVisibility(View.GONE);
            normal57_Queue_7.setText(mSubmitQueue.getQueue_number());
        } else if (mSubmitQueue.getQueue_number().length() == 8) {
            normal57_Queue_6.setVisibility(View.GONE);
            normal57_Queue_7.setVisibility(View.GONE);
            normal57_Queue_8.setVisibility(View.VISIBLE);
            normal57_Queue_9.setVisibility(View.GONE);
            normal57_Queue_8.setText(mSubmitQueue.getQueue_number());
        } else if (mSubmitQueue.getQueue_number().length() == 9) {
            normal57_Queue_6.setVisibility(View.GONE);
            normal57_Queue_7.setVisibility(View.GONE);
            normal57_Queue_8.setVisibility(View.GONE);
            normal57_Queue_9.setVisibility(View.VISIBLE);
            normal57_Queue_9.setText(mSubmitQueue.getQueue_number());
        }

        if (mParameters.getRecript_show_room().equals("show")) {
            normal57_Room.setVisibility(View.VISIBLE);
            normal57_Room.setText(mSubmitQueue.getRoom_name().replace(" (", "\n("));
        } else if (mParameters.getRecript_show_room().equals("only_assign")) {
            if (!mSubmitQueue.getRoom_name().replace(" (", "\n(").equals("ยังไม่กำหนดห้องตรวจ")) {
                normal57_Room.setVisibility(View.VISIBLE);
                normal57_Room.setText(mSubmitQueue.getRoom_name().replace(" (", "\n("));
            }
        }

        if (mParameters.getRecript_wait_queue()) {
            normal57_Wait_Queue.setVisibility(View.VISIBLE);
            normal57_Wait_Queue.setText("คิวก่อนหน้าคุณ " + mSubmitQueue.getQueue_waiting() + " คิว");
        }

        // This matches the same way as in printNormal. Here the entry with id 0 and name "null"
        // also hides the room-comment view before the scan stops.
        if (!mParameters.getRecript_comment_room().equals("")) {
            for (int ii = 0; ii < mParameters.getMRoomList().size(); ii++) {
                if (mParameters.getMRoomList().get(ii).getRoom_id() == 0 && mParameters.getMRoomList().get(ii).getRoom_name().equals("null")) {
                    Log.d(TAG, "getRoom_id - getRoom_name => 0 : nill");
                    recript_comment_room.setVisibility(View.GONE);
                    break;
                }

                if (mParameters.getMRoomList().get(ii).getRoom_id() == mSubmitQueue.getRoom_id()) {
                    recript_comment_room.setVisibility(View.VISIBLE);
                    recript_comment_room.setText(Html.fromHtml(mParameters.getMRoomList().get(ii).getRoom_name()).toString());
                    break;
                }
            }
        }

        if (!mParameters.getRecript_comment_line1().equals("")) {
            normal57_Comment_line_1.setVisibility(View.VISIBLE);
            normal57_Comment_line_1.setText(mParameters.getRecript_comment_line1());
        } else {
            normal57_Comment_line_1.setVisibility(View.GONE);
            hiden3.setVisibility(View.GONE);
        }


        // The QR code is drawn into an ImageView as part of the ticket bitmap, not sent as a
        // printer QR command.
        if (mParameters.getRecript_show_qrcode()) {
            img_qr_normal57.setVisibility(View.VISIBLE);
            Bitmap mQRBitmap = CuteR.ProductNormal("https://portal.example/QRPortal?id=" + mSubmitQueue.getQr_url()
                    , false, Color.BLACK);
            img_qr_normal57.setImageBitmap(mQRBitmap);
        }

        if (!mParameters.getRecript_comment_line2().equals("")) {
            normal57_Commwnt_line_2.setVisibility(View.VISIBLE);
            hiden.setVisibility(View.VISIBLE);
            hiden2.setVisibility(View.VISIBLE);
            normal57_Commwnt_line_2.setText(mParameters.getRecript_comment_line2());
        }

        if (!mSubmitQueue.getReceipt_desc().equals("")) {
            normal57_Receipt_desc.setVisibility(View.VISIBLE);
            normal57_Receipt_desc.setText(mSubmitQueue.getReceipt_desc());
        }

        // The barcode always uses 335 and 67, whatever the queue number's length. The line feed
        // goes to the printer immediately, so it advances the paper before the first copy of the
        // ticket bitmap prints.
        if (mParameters.getPrint_barcode()) {
            img_barcode_normal57.setVisibility(View.VISIBLE);
            hiden2.setVisibility(View.VISIBLE);
            Bitmap barCodeBitmap = CuteR.ProductNormalBarcode(mSubmitQueue.getQueue_number().trim(), 335, 67);
            img_barcode_normal57.setImageBitmap(barCodeBitmap);
            bixolonPrinterApi.lineFeed(1, false);
        }

        // Both branches draw the finished layout once and print that same bitmap for every copy.
        // The else branch first fills the divider, the bottom image and the bottom text.
        if (mParameters.getBottom_text().length() == 0 && mParameters.getBottom_img().length() == 0) {
            mContImage.setDrawingCacheEnabled(true);
            mContImage.measure(0, 0);
            mContImage.layout(0, 0, mContImage.getMeasuredWidth(), mContImage.getMeasuredHeight());
            mContImage.buildDrawingCache(true);
            Bitmap bitmapContImage = Bitmap.createBitmap(mContImage.getDrawingCache());
            mContImage.setDrawingCacheEnabled(false);

            for (int i = 1; i <= mParameters.getPrint_amount(); i++) {
                bixolonPrinterApi.printBitmap(bitmapContImage, 0, mContImage.getMeasuredWidth(), 50, false);
                bixolonPrinterApi.lineFeed(5, false);
                bixolonPrinterApi.cutPaper(true);
                bixolonPrinterApi.kickOutDrawer(1);
                System.gc();
            }
        } else {
            img_line.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_line));

            // The layout params are set before the view is measured, so measuring uses them. They
            // are in pixels: a downloaded png or jpg is shown at 300 by 120, and any other
            // bottom_img value becomes a 120 by 120 QR image.
            if (mParameters.getBottom_img().endsWith("png") || mParameters.getBottom_img().endsWith("jpg")) {
                normal57_botton_img.getLayoutParams().width = 300;
                normal57_botton_img.getLayoutParams().height = 120;
                normal57_botton_img.setImageBitmap(getBitmapFromURLNewSize(mParameters.getBottom_img()));
            } else {
                normal57_botton_img_qrcode.getLayoutParams().width = 120;
                normal57_botton_img_qrcode.getLayoutParams().height = 120;
                normal57_botton_img_qrcode.setImageBitmap(CuteR.ProductNormal(mParameters.getBottom_img(), false, Color.BLACK));
            }

            // Text of up to 40 characters is shown on two lines at 13 sp. Longer text is never
            // set, so the view keeps its layout text.
            if (mParameters.getBottom_text().length() <= 40) {
                normal57_botton_text.setLines(2);
                normal57_botton_text.setMaxLines(2);
                normal57_botton_text.setTextSize(13);
                normal57_botton_text.setText(mParameters.getBottom_text());
            }

            mContImage.setDrawingCacheEnabled(true);
            mContImage.measure(0, 0);
            mContImage.layout(0, 0, mContImage.getMeasuredWidth(), mContImage.getMeasuredHeight());
            mContImage.buildDrawingCache(true);
            Bitmap bitmapContImage = Bitmap.createBitmap(mContImage.getDrawingCache());
            mContImage.setDrawingCacheEnabled(false);

            for (int i = 1; i <= mParameters.getPrint_amount(); i++) {
                bixolonPrinterApi.printBitmap(bitmapContImage, 0, mContImage.getMeasuredWidth(), 50, false);
                bixolonPrinterApi.lineFeed(5, false);
                bixolonPrinterApi.cutPaper(true);
                bixolonPrinterApi.kickOutDrawer(1);
                System.gc();
            }
        }
    }

    /**
     * Used for both the "short" and "short57" styles. For each copy, the logo, department, room
     * name, queue number, room and room comment are sent as printer commands. The lower part is
     * then drawn from the layout_footer view and printed as a bitmap. The QR block or the no-QR
     * block is shown, depending on the QR setting.
     */
    private static void printShort(Context context, M_SubmitQueue mSubmitQueue, String roomName) throws InterruptedException {

        Log.d(TAG, "printShort");
        View view = LayoutInflater.from(context).inflate(R.layout.layout_footer, null, false);
        ConstraintLayout mContImage = view.findViewById(R.id.layout_short);
        ConstraintLayout mImgQR = view.findViewById(R.id.constraintLayout);
        ImageView img_qr = mContImage.findViewById(R.id.img_qr);
        TextView short_Wait_Queue = mContImage.findViewById(R.id.short_Wait_Queue);
        TextView txt_line1 = mContImage.findViewById(R.id.txt_line1);
        TextView txt_line2 = mContImage.findViewById(R.id.txt_line2);
        TextView txtDateTime = mContImage.findViewById(R.id.txtDateTime);

        ConstraintLayout mImgQR_2 = view.findViewById(R.id.constraintLayout2);
        TextView short_Wait_Queue2 = mContImage.findViewById(R.id.short_Wait_Queue2);
        TextView txt_line1_2 = mContImage.findViewById(R.id.txt_line1_2);
        TextView txt_line2_2 = mContImage.findViewById(R.id.txt_line2_2);
        TextView txtDateTime2 = mContImage.findViewById(R.id.txtDateTime2);

        // The logo is loaded once, outside the loop, and the same bitmap prints on every copy.
        ImageFile imageFile = new ImageFile();
        Bitmap bitmapLogo_Hospital = imageFile.LogoPrinterBitmap();

        for (int i = 1; i <= mParameters.getPrint_amount(); i++) {
            bixolonPrinterApi.setSingleByteFont(35);
            bixolonPrinterApi.printBitmap(bitmapLogo_Hospital, 1, 335, 40, false);
            bixolonPrinterApi.lineFeed(1, false);

            // The department prints as given here, without the line break that printNormal inserts
            // before " (".
            if (mParameters.getRecript_show_department()) {
                bixolonPrinterApi.printText(mSubmitQueue.getStation_name(), 1
                        , 1, 16, false);
                bixolonPrinterApi.lineFeed(1, false);
            }

            bixolonPrinterApi.printText(roomName, 1, 1, 16, false);
            bixolonPrinterApi.lineFeed(1, false);

            bixolonPrinterApi.printText(mSubmitQueue.getQueue_number()
                    , 1, 0, 34, false);
            bixolonPrinterApi.lineFeed(1, false);

            // Replacing " (" with " (" leaves the name as it is, so the room prints on one line.
            // The only_assign check still compares the newline form against the fixed Thai string.
            if (mParameters.getRecript_show_room().equals("show")) {
                bixolonPrinterApi.printText(mSubmitQueue.getRoom_name().replace(" (", " ("), 1
                        , 1, 16, false);
                bixolonPrinterApi.lineFeed(1, false);
            } else if (mParameters.getRecript_show_room().equals("only_assign")) {
                if (!mSubmitQueue.getRoom_name().replace(" (", "\n(").equals("ยังไม่กำหนดห้องตรวจ")) {
                    bixolonPrinterApi.printText(mSubmitQueue.getRoom_name().replace(" (", " ("), 1
                            , 1, 16, false);
                    bixolonPrinterApi.lineFeed(1, false);
                }
            }

            // The whole room list is scanned until the first entry whose room_id matches the
            // ticket. Unlike printNormal, there is no stop at an entry with id 0 and name "null".
            if (!mParameters.getRecript_comment_room().equals("")) {
                for (int ii = 0; ii < mParameters.getMRoomList().size(); ii++) {
                    if (mParameters.getMRoomList().get(ii).getRoom_id() == mSubmitQueue.getRoom_id()) {
                        bixolonPrinterApi.printText(Html.fromHtml(mParameters.getMRoomList().get(ii).getRoom_name()).toString()
                                , 1, 0, 0, false);
                        bixolonPrinterApi.lineFeed(1, false);
                        break;
                    }
                }
            }

            // With the QR setting on, the block holding the QR image is shown and the second block
            // is hidden; otherwise it is the reverse. Each block has its own wait line, comment
            // lines and date, filled the same way. The wait text here comes from the
            // print_queue_before and print_queue string resources.
            if (mParameters.getRecript_show_qrcode()) {
                mImgQR.setVisibility(View.VISIBLE);
                mImgQR_2.setVisibility(View.GONE);

                img_qr.setImageBitmap(CuteR.ProductNormal("https://portal.example/QRPortal?id=" + mSubmitQueue.getQr_url()
                        , false, Color.BLACK));

                if (mParameters.getRecript_wait_queue()) {
                    short_Wait_Queue.setText(String.format("%s %s %s"
                            , context.getString(R.string.print_queue_before)
                            , mSubmitQueue.getQueue_waiting()
                            , context.getString(R.string.print_queue)));
                } else {
                    short_Wait_Queue.setVisibility(View.GONE);
                }

                if (!mParameters.getRecript_comment_line1().equals("")) {
                    txt_line1.setText(mParameters.getRecript_comment_line1());
                } else {
                    txt_line1.setVisibility(View.GONE);
                }

                txtDateTime.setText(dateTimeDD() + " "
                        + dateTimeMM() + " "
                        + dateTimeY() + " "
                        + mSubmitQueue.getQueue_time());

                if (!mParameters.getRecript_comment_line2().equals("")) {
                    txt_line2.setVisibility(View.VISIBLE);
                    txt_line2.setText(mParameters.getRecript_comment_line2());
                } else {
                    txt_line2.setVisibility(View.GONE);
                }

            } else {
                mImgQR.setVisibility(View.GONE);
                mImgQR_2.setVisibility(View.VISIBLE);

                if (mParameters.getRecript_wait_queue()) {
                    short_Wait_Queue2.setText(String.format("%s %s %s"
                            , context.getString(R.string.print_queue_before)
                            , mSubmitQueue.getQueue_waiting()
                            , context.getString(R.string.print_queue)));
                } else {
                    short_Wait_Queue2.setVisibility(View.GONE);
                }

                if (!mParameters.getRecript_comment_line1().equals("")) {
                    txt_line1_2.setText(mParameters.getRecript_comment_line1());
                } else {
                    txt_line1_2.setVisibility(View.GONE);
                }

                txtDateTime2.setText(dateTimeDD() + " "
                        + dateTimeMM() + " "
                        + dateTimeY() + " "
                        + mSubmitQueue.getQueue_time());

                if (!mParameters.getRecript_comment_line2().equals("")) {
                    txt_line2_2.setVisibility(View.VISIBLE);
                    txt_line2_2.setText(mParameters.getRecript_comment_line2());
                } else {
                    txt_line2_2.setVisibility(View.GONE);
                }
            }

            // The layout is drawn again on every pass of the loop, after this copy's views are
            // set. The printed bitmap always matches the current settings.
            mContImage.setDrawingCacheEnabled(true);
            mContImage.measure(0, 0);
            mContImage.layout(0, 0, mContImage.getMeasuredWidth(), mContImage.getMeasuredHeight());
            mContImage.buildDrawingCache(true);
            Bitmap bitmapContImage = Bitmap.createBitmap(mContImage.getDrawingCache());
            mContImage.setDrawingCacheEnabled(false);

            bixolonPrinterApi.printBitmap(bitmapContImage, 0, mContImage.getMeasuredWidth(), 65, false);
            bixolonPrinterApi.lineFeed(5, false);
            bixolonPrinterApi.cutPaper(true);
            bixolonPrinterApi.kickOutDrawer(1);
            System.gc();
        }
    }

    /**
     * Fills one inflated layout, draws it once and prints that bitmap print_amount times. The room
     * comment is an exception: it is sent straight to the printer, so it prints once, before the
     * first copy. The wait line, comment lines and date are filled only when the QR setting is on;
     * otherwise they keep the layout's defaults.
     */
    private static void printShort57(Context context, M_SubmitQueue mSubmitQueue) throws InterruptedException {
        if (bixolonPrinterApi == null)
            return;

        LinearLayout mContImage = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_short_57, null, false).findViewById(R.id.layout_short57_print);
        ImageView short57_img_logo_hp = mContImage.findViewById(R.id.short57_img_logo_hp);
        TextView short57_Department = mContImage.findViewById(R.id.short57_Department);
        TextView short57_Queue = mContImage.findViewById(R.id.short57_Queue);
        TextView short57_Room = mContImage.findViewById(R.id.short57_Room);
        TextView short57_Wait_Queue = mContImage.findViewById(R.id.short57_Wait_Queue);
        TextView txt_line_1 = mContImage.findViewById(R.id.txt_line_1);
        TextView txt_line_2 = mContImage.findViewById(R.id.txt_line_2);
        ImageView img_qr = mContImage.findViewById(R.id.img_qr);
        TextView txtDateTime = mContImage.findViewById(R.id.txtDateTime);

        ImageFile imageFile = new ImageFile();
        Bitmap bitmapLogo_Hospital = imageFile.LogoPrinterBitmap();

        short57_img_logo_hp.setImageBitmap(bitmapLogo_Hospital);

        // Only the text is set. The view's visibility stays as the layout defines it.
        if (mParameters.getRecript_show_department()) {
            short57_Department.setText(mSubmitQueue.getStation_name());
        }

        short57_Queue.setText(mSubmitQueue.getQueue_number());

        if (mParameters.getRecript_show_room().equals("show")) {
            short57_Room.setVisibility(View.VISIBLE);
            short57_Room.setText(mSubmitQueue.getRoom_name().replace(" (", " ("));
        } else if (mParameters.getRecript_show_room().equals("only_assign")) {
            if (!mSubmitQueue.getRoom_name().replace(" (", "\n(").equals("ยังไม่กำหนดห้องตรวจ")) {
                short57_Room.setVisibility(View.VISIBLE);
                short57_Room.setText(mSubmitQueue.getRoom_name().replace(" (", " ("));
            }
        }

        if (!mParameters.getRecript_comment_room().equals("")) {
            for (int ii = 0; ii < mParameters.getMRoomList().size(); ii++) {
                if (mParameters.getMRoomList().get(ii).getRoom_id() == mSubmitQueue.getRoom_id()) {
                    bixolonPrinterApi.printText(Html.fromHtml(mParameters.getMRoomList().get(ii).getRoom_name()).toString()
                            , 1, 0, 0, false);
                    bixolonPrinterApi.lineFeed(1, false);
                    break;
                }
            }
        }

        if (mParameters.getRecript_show_qrcode()) {
            Bitmap mQRBitmap = CuteR.ProductNormal("https://portal.example/QRPortal?id=" + mSubmitQueue.getQr_url()
                    , false, Color.BLACK);
            img_qr.setImageBitmap(mQRBitmap);

            if (mParameters.getRecript_wait_queue()) {
                short57_Wait_Queue.setVisibility(View.VISIBLE);
                short57_Wait_Queue.setText(String.format("%s %s %s"
                        , context.getString(R.string.print_queue_before)
                        , mSubmitQueue.getQueue_waiting()
                        , context.getString(R.string.print_queue)));
            }

            if (!mParameters.getRecript_comment_line1().equals("")) {
                txt_line_1.setVisibility(View.VISIBLE);
                txt_line_1.setText(mParameters.getRecript_comment_line1());
            }

            if (!mParameters.getRecript_comment_line2().equals("")) {
                txt_line_2.setVisibility(View.VISIBLE);
                txt_line_2.setText(mParameters.getRecript_comment_line2());
            }

            txtDateTime.setText(dateTimeDD() + " "
                    + dateTimeMM() + " "
                    + dateTimeY() + " "
                    + mSubmitQueue.getQueue_time());
        }

        mContImage.setDrawingCacheEnabled(true);
        mContImage.measure(0, 0);
        mContImage.layout(0, 0, mContImage.getMeasuredWidth(), mContImage.getMeasuredHeight());
        mContImage.buildDrawingCache(true);
        Bitmap bitmapContImage = Bitmap.createBitmap(mContImage.getDrawingCache());
        mContImage.setDrawingCacheEnabled(false);

        for (int i = 1; i <= mParameters.getPrint_amount(); i++) {
            bixolonPrinterApi.printBitmap(bitmapContImage, 0, mContImage.getMeasuredWidth(), 50, false);
            bixolonPrinterApi.lineFeed(5, false);
            bixolonPrinterApi.cutPaper(true);
            bixolonPrinterApi.kickOutDrawer(1);
            System.gc();
        }
    }

    /**
     * Pads the text on the right with spaces up to LINE_COLUMN printed columns, as counted by
     * getLength. For example, "ABC" with 6 gives "ABC   ". Text that is already as wide or wider
     * is returned unchanged, not cut.
     */
    private static String printTextLeft(String inText, int LINE_COLUMN) {
        int columnLen = LINE_COLUMN - getLength(inText);
        String wName = "";
        for (int i = 0; i < columnLen; i++) {
            wName = wName.concat(" ");
        }
        inText += wName;

        return inText;
    }

    /**
     * Same count as printTextLeft, but the spaces go in front: "ABC" with 6 gives "   ABC".
     */
    private static String printTextRight(String wtxt, int LINE_COLUMN) {
        int columnLen = LINE_COLUMN - getLength(wtxt);
        String wName = "";
        for (int i = 0; i < columnLen; i++) {
            wName = wName.concat(" ");
        }
        wName += wtxt;

        return wName;
    }

    /**
     * Pads with underscores instead of spaces: "ABC" with 6 gives "ABC___". Text that is already
     * as wide or wider gets no underscores.
     */
    private static String printTextMatch(String wtxt, int LINE_COLUMN) {
        int wName = LINE_COLUMN - getLength(wtxt);
        String wLine = "";
        for (int i = 0; i < wName; i++) {
            wLine = wLine.concat("_");
        }
        wtxt += wLine;

        return wtxt;
    }

    /**
     * Uses the static printer directly, so a constructor must have run first. Longer text is split
     * as follows. Take the first 42 characters, cut them at their last space, trim, add "\n", send
     * the piece, then drop that many characters from the front. For example, in a 50-character
     * text whose last space within the first 42 is at index 30, the piece is 30 characters plus
     * "\n". Dropping 31 characters removes those 30 and the space, and the remaining 19 go in the
     * final call. Every 42-character window must contain a space, or the -1 from lastIndexOf makes
     * substring throw.
     */
    public static void printText(String inText, int alignment, int attribute) {
        int wLen = inText.length();

        if (wLen <= LINE_CHARS) {
            bixolonPrinterApi.printText(inText, alignment, attribute, 0, false);
        } else {
            String textToPrintInNextLine;
            while (inText.length() > LINE_CHARS) {
                textToPrintInNextLine = inText.substring(0, LINE_CHARS);
                textToPrintInNextLine = textToPrintInNextLine.substring(0, textToPrintInNextLine.lastIndexOf(" ")).trim() + "\n";
                bixolonPrinterApi.printText(textToPrintInNextLine, alignment, attribute, 0, false);
                inText = inText.substring(textToPrintInNextLine.length(), inText.length());
            }

            bixolonPrinterApi.printText(inText, alignment, attribute, 0, false);
        }
    }

    // counts printed columns, skipping Thai combining vowel and tone marks
    private static int getLength(String text) {
        // Each entry of the split is compared with fifteen single-character marks, and only
        // entries that match none of them add 1. For example, "ABC" counts as 3.
        String[] wStr = text.split("");
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!wStr[i].equals("ุ") && !wStr[i].equals("ู") && !wStr[i].equals("ิ") && !wStr[i].equals("ี") && !wStr[i].equals("ื") && !wStr[i].equals("ึ") && !wStr[i].equals("ั") &&
                    !wStr[i].equals("ํ") && !wStr[i].equals("่") && !wStr[i].equals("้") && !wStr[i].equals("๊") && !wStr[i].equals("๋") && !wStr[i].equals("์") && !wStr[i].equals("ฺ") && !wStr[i].equals("็")) {
                length += 1;
            }
        }
        return length;
    }

    /**
     * Opens a connection to src and decodes the response stream into a Bitmap at the size it was
     * sent. Any IOException, including a malformed address, is logged and returns null. This does
     * network I/O, so it must be called off the main thread, as the doInBackground callers do.
     */
    private static Bitmap getBitmapFromURLNewSize(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);

            return myBitmap;
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
            return null;
        }
    }

}
