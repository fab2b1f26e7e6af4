package com.mivovel.hospital.printer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

object BluetoothUtil {

    /**
     * Turns Bluetooth on when the device has it and it is off.
     */
    @SuppressLint("MissingPermission")
    fun startBluetooth() {
        // null on a device without Bluetooth.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        // enable() is asynchronous, so Bluetooth may still be off when this returns.
        if (!adapter.isEnabled) adapter.enable()
    }
}
