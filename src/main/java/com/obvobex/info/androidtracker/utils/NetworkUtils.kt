/*
 * Classifies the active connection into one of five int codes ordered from best to worst, so
 * callers can compare them numerically. hasGoodConnection relies on that order.
 */
package com.obvobex.info.androidtracker.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

class NetworkUtils {
    companion object {
        /**
         * hasGoodConnection compares these values with <=, so their relative order carries
         * meaning.
         */
        const val WIFI: Int = 0
        const val MOBILE_4G: Int = 1
        const val MOBILE_3G: Int = 2
        const val MOBILE_2G: Int = 3
        const val OTHER: Int = 4

        /**
         * Wi-Fi is checked first. A mobile link is graded only when READ_PHONE_STATE is granted;
         * without that permission, with no active network, or on any other transport, the result
         * is OTHER.
         */
        fun getNetworkType(context: Context): Int {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val type = connectivityManager.activeNetworkInfo?.type

            if (type != null && type == ConnectivityManager.TYPE_WIFI) {
                return WIFI
            } else if (type != null && type == ConnectivityManager.TYPE_MOBILE) {
                val mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED) {
                    // Any radio type not listed here, such as NR, falls to OTHER.
                    return when (mTelephonyManager.networkType) {
                        TelephonyManager.NETWORK_TYPE_LTE -> MOBILE_4G
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE,
                        TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> MOBILE_2G
                        TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_EVDO_A,
                        TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP,
                        TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSUPA -> MOBILE_3G
                        else -> OTHER
                    }
                }
            }
            return OTHER  // Other.
        }

        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetworkInfo: android.net.NetworkInfo? = connectivityManager?.activeNetworkInfo
            // Returns false when the service or the active network is missing.
            return activeNetworkInfo?.isConnected ?: false
        }

        fun hasGoodConnection(context: Context): Boolean {
            // WIFI (0), MOBILE_4G (1) and MOBILE_3G (2) pass, while MOBILE_2G (3) and OTHER (4)
            // fail, so an ungraded mobile link counts as not good.
            return getNetworkType(context) <= MOBILE_3G
        }
    }
}
