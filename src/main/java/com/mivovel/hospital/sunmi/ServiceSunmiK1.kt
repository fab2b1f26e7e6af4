/*
 * Android service that logs its creation and, whenever a client binds, logs the binding intent,
 * constructs a new SunmiPrinter without keeping it, and returns mBinder.
 */
package com.mivovel.hospital.sunmi

import android.app.Service
import android.content.Intent
import android.os.IBinder

import timber.log.Timber

class ServiceSunmiK1 : Service() {
    private var mBinder: IBinder? = null

    init {
        Timber.e("sunmiPrinterService service: init ")
    }


    override fun onBind(intent: Intent): IBinder? {
        Timber.e("sunmiPrinterService onBind: $intent ")
        setInit()
        return mBinder
    }

    private fun setInit() {
        Timber.e("sunmiPrinterService service: setInit ")
        SunmiPrinter()
    }
}
