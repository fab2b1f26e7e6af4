/*
 * IntentService that turns printer status codes into local broadcasts and lazily creates a shared
 * SunmiPrinter. The printer and the Handler live in the companion object, so every instance in the
 * process shares them, and each new instance's init replaces the Handler. A message code of 0
 * marks the printer as connected, while -1 or any other code marks it as not connected. In every
 * case a STATUS_PRINT broadcast goes out only when getSunmiPrinter returns a printer.
 * onHandleIntent creates the shared printer only once a Handler exists.
 */
package com.mivovel.hospital.sunmi

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import timber.log.Timber

class ServicesSunmiPrinter : IntentService(ServicesSunmiPrinter::class.java.name) {
    private val TAG = ServicesSunmiPrinter::class.java.simpleName
    fun setStatusPrinter(statusPrinter: Int) {
        if (sunmiPrinter == null) Log.e(TAG, "NOT CONNECT")
    }

    override fun onHandleIntent(intent: Intent?) {
        if (sunmiPrinter == null) {
            sunmiPrinter = if (mHandler != null) SunmiPrinter() else null
        }
    }

    init {
        Timber.e("$TAG :")
        try {
            mHandler = null
            if (mHandler == null)
                // Handler(Callback) binds to the Looper of the constructing thread, and returning
                // false lets the Handler's own handleMessage run after the callback.
                mHandler = Handler(Handler.Callback { msg ->
                    when (msg.what) {
                        0 -> {
                            updateStatusPrinter(true)
                            setStatusPrinter(0)

                        }
                        -1 -> {
                            updateStatusPrinter(false)
                            setStatusPrinter(-1)

                        }
                        else -> {
                            updateStatusPrinter(false)
                            setStatusPrinter(msg.what)
                        }
                    }


                    false
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateStatusPrinter(isConnect: Boolean) {
        if (getSunmiPrinter(applicationContext) != null) {
            val intent = Intent("STATUS_PRINT")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            Timber.d("Handler : $isConnect")
        }
    }

    companion object {
        private var sunmiPrinter: SunmiPrinter? = null
        private var mHandler: Handler? = null

        fun getSunmiPrinter(context: Context): SunmiPrinter? {
            if (sunmiPrinter != null){
                return sunmiPrinter
            }else{
                return if (mHandler != null) SunmiPrinter() else null
            }
        }


    }
}
