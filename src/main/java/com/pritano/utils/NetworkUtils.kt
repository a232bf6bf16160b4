package com.pritano.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.pritano.AIDoctorApp
import java.util.Locale

/**
 * Network utils.
 */
object NetworkUtils {
    /**
     * Check network availability.
     *
     * @return true if there is an active network connection, false otherwise.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = AIDoctorApp.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        if (cm != null) {
            // Below API 23, the active network must be connected and of Wi‑Fi, mobile or VPN type.
            if (Build.VERSION.SDK_INT < 23) {
                val ni = cm.activeNetworkInfo
                if (ni != null) {
                    return ni.isConnected && (ni.type == ConnectivityManager.TYPE_WIFI || ni.type == ConnectivityManager.TYPE_MOBILE || ni.type == ConnectivityManager.TYPE_VPN)
                }
            } else {
                val n = cm.activeNetwork
                if (n != null) {
                    val nc = cm.getNetworkCapabilities(n)
                    // Any one of the three transports is enough; a network with only some other
                    // transport, such as Ethernet, falls through to false.
                    if (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN))) {
                        return true
                    }
                }
            }
        }
        // A missing connectivity service, no active network, or null capabilities all end here.
        return false
    }

    /**
     * Check if URL is remote or not.
     */
    fun isRemoteUrl(url: String): Boolean =
            url.lowercase(Locale.ROOT).startsWith("http")
}
