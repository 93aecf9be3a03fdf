package com.obvobex.info.androidtracker.tracking

import android.telephony.PhoneStateListener
import android.telephony.SignalStrength

/**
 * Keeps the last signal strength (GSM ASU, 99 when unknown) the telephony service reported, for
 * the cell part of each location report.
 */
class AndroidPhoneStateListener : PhoneStateListener() {
    var signalStrengthValue = 99
        private set

    @Suppress("DEPRECATION")
    override fun onSignalStrengthsChanged(signalStrength: SignalStrength) {
        super.onSignalStrengthsChanged(signalStrength)
        signalStrengthValue = signalStrength.gsmSignalStrength
    }
}
