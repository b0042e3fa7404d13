// Stand-in for the NFC card reader's callback (a device that can't run here); the stand-in reader
// reports no card read, only an error.
package com.payu.nfc.interfaces

interface NfcCardListener {
    /** [data] is an NfcCardData when a card was read. */
    fun onCardRead(data: Any?)

    fun onError(code: Int, message: String?)
}
