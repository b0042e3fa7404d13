// Stand-in for the NFC card reader (a device): no reader exists here, so NFC reports itself off
// and every read reports that no card was read.
package com.payu.nfc

import android.app.Activity
import com.payu.nfc.interfaces.NfcCardListener

object NfcHelper {
    private const val ERROR_NO_READER = 1

    fun isNfcEnabled(activity: Activity?): Boolean = false

    /** There are no NFC settings to open. */
    fun openNfcSettings(activity: Activity?) {
    }

    fun readCard(activity: Activity?, listener: NfcCardListener) {
        listener.onError(ERROR_NO_READER, "no NFC reader")
    }
}
