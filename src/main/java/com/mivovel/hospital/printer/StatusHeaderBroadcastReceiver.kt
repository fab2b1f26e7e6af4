/*
 * Handles the printer-status broadcast, reacting only when one of the app's running tasks is
 * rooted at InputDataActivity or ActivityStationService. In that case it passes the GlobalVar
 * connection flag to an optional static listener and to a newly created HeaderLayout. Only a
 * non-null intent is required; its contents are not read.
 */
package com.mivovel.hospital.printer

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.mivovel.hospital.HeaderLayout
import com.mivovel.hospital.selfservice.ActivityStationService
import com.mivovel.hospital.selfservice.InputDataActivity
import com.pridatia.helper.GlobalVar
import timber.log.Timber

class StatusHeaderBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Static, so it holds at most one listener at a time, assigned from outside and called on
         * each accepted broadcast.
         */
        var statusPrinterBluetoothReceiverListener: StatusPrinterBluetoothReceiverListener? = null
    }

    interface StatusPrinterBluetoothReceiverListener {
        fun onBluetoothConnectionChanged(isConnected: Boolean)
    }

    private var headerLayout: HeaderLayout? = null

    override fun onReceive(context: Context, intent: Intent?) {

        intent?.let {
            if (isRunning(context)) {
                statusPrinterBluetoothReceiverListener?.onBluetoothConnectionChanged(GlobalVar.isConnectPrinter)

                // A new HeaderLayout is built on every accepted broadcast and replaces the
                // previous one.
                headerLayout = HeaderLayout(context)
                headerLayout!!.checkConnectionPrinter(GlobalVar.isConnectPrinter)

                Timber.e("STATUS_PRINTER broadcast: ${GlobalVar.isConnectPrinter}")
            }
        }
    }

    /**
     * Scans all running tasks and returns true at the first one whose base activity matches either
     * screen by canonical class name. An empty list, or no match, returns false.
     */
    fun isRunning(ctx: Context): Boolean {
        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks = activityManager.getRunningTasks(Integer.MAX_VALUE)

        Timber.e("STATUS_PRINTER broadcast running: ${GlobalVar.isConnectPrinter}")
        for (task in tasks) {
            if (InputDataActivity::class.java.canonicalName == task.baseActivity?.className)
                return true
            if (ActivityStationService::class.java.canonicalName == task.baseActivity?.className)
                return true
        }
        return false
    }


}
