/*
 * Reduces the active network to one of four app constants, so callers compare plain ints instead
 * of platform network types.
 */
package com.melrolix.miniso.helper

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    const val TYPE_NOT_CONNECTED = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2
    const val TYPE_OTHER = 3

    /** 0 when there is no connection; otherwise the kind of network. */
    fun getConnectivityStatus(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) return TYPE_NOT_CONNECTED
        // Any connected type other than Wi-Fi or mobile, such as Ethernet, maps to TYPE_OTHER (3).
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
            else -> TYPE_OTHER
        }
    }
}
