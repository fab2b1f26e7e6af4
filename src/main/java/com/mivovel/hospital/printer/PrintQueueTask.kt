/*
 * Runs one ticket print job via AsyncTask: doInBackground loads GlobalVar.parameters into
 * BixolonPrinterApi2, converts the ticket's queue_date for the configured language, and passes the
 * ticket to printNormalNew. The M_SubmitQueue is modified in place, and the task returns true
 * whether printing finished or hit one of the caught exceptions.
 */
package com.mivovel.hospital.printer

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.google.zxing.WriterException
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.pridatia.helper.GlobalVar
import timber.log.Timber
import java.io.IOException

// Prints a submitted queue ticket on a background thread.
class PrintQueueTask(private val submitQueue: M_SubmitQueue, private val context: Context?): AsyncTask<Void, Int, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean {
        try {
            // Set first because the logging and date conversion below read receipt_style and
            // lang_code from these parameters.
            BixolonPrinterApi2.mParameters = GlobalVar.parameters
            Timber.d("printQueue 1: ${submitQueue.queue_number}")
            Timber.d("printQueue receipt style : ${BixolonPrinterApi2.mParameters.receipt_style}")

            submitQueue.apply {
                this.queue_date = Convert.dateByLanguage(submitQueue.queue_date, BixolonPrinterApi2.mParameters.lang_code)
                GlobalVar.roomName

                Log.e("BixolonPrintApi", "getQueue_number: ${submitQueue.queue_number}")

                // A null context fails the !! check with an exception that none of the catches
                // below handle.
                BixolonPrinterApi2.printNormalNew(context!!, submitQueue)

            }

            return true

        } catch (e: InterruptedException) {
            Timber.d("printQueue 2: ${submitQueue.queue_number}")
            e.printStackTrace()
        } catch (e: WriterException) {
            Timber.d("printQueue 3: ${submitQueue.queue_number}")
            e.printStackTrace()
        } catch (e: IOException) {
            Timber.d("printQueue 4: ${submitQueue.queue_number}")
            e.printStackTrace()
        }
        // Reached only after a caught exception, so failures still report true.
        return true
    }

    override fun onPostExecute(aBoolean: Boolean?) {
        super.onPostExecute(aBoolean)
    }

}
