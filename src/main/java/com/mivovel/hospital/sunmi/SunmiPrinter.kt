/*
 * Thin wrapper that calls a SunmiPrinterService, which the caller must assign first. Every call
 * dereferences it with !!, so an unassigned service yields a NullPointerException, which
 * initPrinter logs and print swallows.
 */
package com.mivovel.hospital.sunmi

import android.content.Context
import android.os.AsyncTask
import android.os.RemoteException

import com.sunmi.peripheral.printer.SunmiPrinterService

import timber.log.Timber

class SunmiPrinter {

    var sunmiPrinterService : SunmiPrinterService? = null

    fun initPrinter() {
        try{
            sunmiPrinterService!!.printerInit(null)
            Timber.e("sunmiPrinterService success:")
        }catch (e : Exception){
            Timber.e("sunmiPrinterService ex: ${e.message} ")
        }

    }

    /**
     * Runs printTest on an AsyncTask worker thread so the binder calls stay off the calling
     * thread; the result is always true and context is not read.
     */
    fun print(context: Context) {
        object : AsyncTask<Void, Int, Boolean>() {
            override fun doInBackground(vararg params: Void?): Boolean {
                try {
                    printTest()
                } catch (e:Exception) {
                }
                return true
            }
        }.execute()




    }

    /**
     * Each style first tries setPrinterStyle and falls back to raw ESC bytes on RemoteException.
     * If the bold fallback also fails, the test stops; any later failure is only printed.
     */
    private fun printTest(){
        try {
            sunmiPrinterService!!.setPrinterStyle(1002,1)
        }catch (e:RemoteException){
            try {
                sunmiPrinterService!!.sendRAWData(ESCUtil.boldOn(),null)
            }catch (e1:RemoteException){
                e1.printStackTrace()
                return
            }
        }

        try {
            try {
                sunmiPrinterService!!.setPrinterStyle(1003,1)
            }catch (e2:RemoteException){
                sunmiPrinterService!!.sendRAWData(ESCUtil.underlineWithOneDotWidthOn(),null)
            }
            sunmiPrinterService!!.printTextWithFont("Print test Sunmi.....", null,5f,null)


        }catch (e:RemoteException){
            e.printStackTrace()
        }
    }

}
