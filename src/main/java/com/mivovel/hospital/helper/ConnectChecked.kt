package com.mivovel.hospital.helper

import android.content.Context
import android.net.ConnectivityManager

object ConnectChecked {

    /**
     * Whether the device has a connected network; null when there is no connectivity service.
     */
    fun isConnected(context: Context): Boolean? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return null
        // No active network gives false. Null is kept for a missing service only.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
