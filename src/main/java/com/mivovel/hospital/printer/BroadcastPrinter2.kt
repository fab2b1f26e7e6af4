/*
 * Receives broadcasts carrying an M_SubmitQueue under the "mSubmit" extra and prints it directly
 * within onReceive through BixolonPrinterApi2.printQueue.
 */
package com.mivovel.hospital.printer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.mivovel.hospital.models.receive.M_SubmitQueue
import kotlin.TypeCastException
import timber.log.Timber

class BroadcastPrinter2 : BroadcastReceiver() {

    private val TAG = "BroadcastPrinter"
    private var callBackStatusPrinter: ((status: Boolean) -> Unit)? = null


    override fun onReceive(context: Context, intent: Intent?) {

        // A null intent is ignored, so nothing prints.
        if (intent != null) {
            Timber.d("$TAG , ${intent.extras}")

            // Missing extras throw at the !!, and an absent or null "mSubmit" value throws
            // TypeCastException, so printQueue is not reached in either case.
            BixolonPrinterApi2.printQueue(context,
                    intent.extras!!.getParcelable<Parcelable>("mSubmit") as M_SubmitQueue? ?: throw  TypeCastException("null cannot be cast to non-null type com.mivovel.hospital.models.receive.M_SubmitQueue")
            )
        }

    }

    fun setStatusPrintListener(listener: (status: Boolean) -> Unit) {
        this.callBackStatusPrinter = listener
    }

}
