/*
 * A horizontal header with two colored labels: one for whether the device has a network, one for
 * whether the selected printer is connected. Both colors are set at construction. The internet
 * label is set again on each connectivity broadcast, and the printer label each time the printer
 * status receiver calls back. A screen must call registerBroadcastReceiver when it shows the
 * header and unRegisterBroadcastReceiver with the same activity when it leaves, because both
 * receivers are registered against that activity.
 */
package com.mivovel.hospital

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mivovel.hospital.helper.ConnectChecked
import com.mivovel.hospital.printer.StatusHeaderBroadcastReceiver
import com.mivovel.hospital.selfservice.R
import com.pridatia.helper.GlobalVar

/**
 * Header of the two home screens: an internet and a printer indicator, green while connected and
 * red while not. The STATUS_PRINT broadcast reaches it through StatusHeaderBroadcastReceiver.
 */
class HeaderLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), StatusHeaderBroadcastReceiver.StatusPrinterBluetoothReceiverListener {

    /**
     * Property initializers run in order, so Internet is added to the layout before Printer and
     * sits first in the row.
     */
    private val tvInternet = indicator("Internet")
    private val tvPrinter = indicator("Printer")
    private val statusReceiver = StatusHeaderBroadcastReceiver()
    /**
     * Runs on each CONNECTIVITY_ACTION broadcast and repaints only the internet label.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            statusInternet()
        }
    }

    init {
        orientation = HORIZONTAL
        statusInternet()
        checkBluetoothConnection()
    }

    private fun indicator(label: String) = TextView(context).apply {
        text = label
        setTextColor(Color.WHITE)
        setPadding(24, 12, 24, 12)
        addView(this)
    }

    private fun show(indicator: TextView, connected: Boolean) {
        indicator.setBackgroundColor(resources.getColor(if (connected) R.color.colorConnected else R.color.colorDisconnected))
    }

    fun statusInternet(): Boolean {
        // A null answer, meaning no connectivity service, counts as disconnected.
        val connected = ConnectChecked.isConnected(context) == true
        show(tvInternet, connected)
        return connected
    }

    /**
     * Whether the selected printer (GlobalVar.dataPrinter) is connected; any printer other than
     * Bixolon is the Sunmi one.
     */
    fun statusPrinter(): Boolean {
        // When several printers are marked selected, the last one decides. With none selected, the
        // name compared is null, so the Sunmi flag is read.
        val bixolon = GlobalVar.dataPrinter.lastOrNull { it.isSelect }?.name == "Bixolon"
        val connected = if (bixolon) GlobalVar.isConnectPrinter else GlobalVar.isConnectPrinterSunmi
        show(tvPrinter, connected)
        return connected
    }

    /**
     * Paints the printer label from the value given, without reading GlobalVar.
     */
    fun checkConnectionPrinter(connected: Boolean) {
        show(tvPrinter, connected)
    }

    fun checkBluetoothConnection() {
        statusPrinter()
    }

    override fun onBluetoothConnectionChanged(isConnected: Boolean) {
        checkBluetoothConnection()
    }

    fun registerBroadcastReceiver(activity: Activity) {
        // The listener is one static slot, so the header registered last gets the printer updates.
        StatusHeaderBroadcastReceiver.statusPrinterBluetoothReceiverListener = this
        LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, IntentFilter("STATUS_PRINT"))
        activity.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Both labels are checked again at once, since the state may have changed while no
        // receiver was registered.
        statusInternet()
        checkBluetoothConnection()
    }

    fun unRegisterBroadcastReceiver(activity: Activity) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver)
        activity.unregisterReceiver(connectivityReceiver)
        // The identity check keeps a header registered later, from another screen, attached when
        // this one unregisters.
        if (StatusHeaderBroadcastReceiver.statusPrinterBluetoothReceiverListener === this) {
            StatusHeaderBroadcastReceiver.statusPrinterBluetoothReceiverListener = null
        }
    }
}
