/*
 * Stand-in for a device: the Sunmi printer service (com.sunmi.peripheral.printer), which no registry
 * serves. SunmiPrinterConnection.bind hands a service to the caller on the main thread, as the
 * printer service of a Sunmi device does; each print call writes what it prints to standard output.
 * The callbacks the app passes are always null, so they are taken as Any?.
 */
package com.sunmi.peripheral.printer

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.RemoteException

class SunmiPrinterService {

    fun printerInit(callback: Any?) {
        println("[Sunmi] init")
    }

    @Throws(RemoteException::class)
    fun setPrinterStyle(key: Int, value: Int) {
    }

    fun sendRAWData(data: ByteArray, callback: Any?) {
    }

    fun setAlignment(alignment: Int, callback: Any?) {
    }

    fun printText(text: String, callback: Any?) {
        println("[Sunmi] $text")
    }

    fun printTextWithFont(text: String, typeface: String?, fontSize: Float, callback: Any?) {
        println("[Sunmi] $text")
    }

    fun printBitmap(bitmap: Bitmap, callback: Any?) {
        println("[Sunmi] [image ${bitmap.width}x${bitmap.height}]")
    }

    fun lineWrap(lines: Int, callback: Any?) {
    }

    fun cutPaper(callback: Any?) {
        println("[Sunmi] [cut]")
    }
}

object SunmiPrinterConnection {
    fun bind(context: Context, onConnected: (SunmiPrinterService) -> Unit) {
        Handler(Looper.getMainLooper()).post { onConnected(SunmiPrinterService()) }
    }
}
