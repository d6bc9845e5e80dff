/*
 * Runs on each broadcast and looks at the active network. When that network is cellular and not
 * Wi-Fi, it shows a data-usage toast and calls callback with null. Devices below Android M check
 * NetworkInfo.type; newer devices check NetworkCapabilities transports. isLastCell makes the
 * warning fire once and stay quiet while it remains true.
 */
package com.obvavex.base.components

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.obvavex.base.library.Callback
import com.obvavex.base.util.CommUtil

/**
 * Nothing in this class sets isLastCell back to false; a Wi-Fi network, an absent network or an
 * unknown network leaves it unchanged. Callers can reset it because it is a public var.
 */
class NetworkReceiver(val callback: Callback<Void?>,var isLastCell: Boolean = false) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if(activeNetworkInfo != null && activeNetworkInfo.isAvailable){
                if(activeNetworkInfo.type != ConnectivityManager.TYPE_WIFI){
                    if(activeNetworkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        if (!isLastCell) {
                            CommUtil.showToast("当前为非Wi-Fi环境，请注意流量消耗")
                            callback.onResult(null)
                        }
                        isLastCell = true
                    }
                }
            }
        }else {
            val activeNetwork = connectivityManager.activeNetwork
            if(activeNetwork != null){
                val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                // Wi-Fi takes priority: a network that reports both Wi-Fi and cellular transports
                // produces no warning.
                if(capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI).not()){
                    if(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        if (!isLastCell) {
                            CommUtil.showToast("当前为非Wi-Fi环境，请注意流量消耗")
                            callback.onResult(null)
                        }
                        isLastCell = true
                    }
                }
            }
        }
    }
}
