// Stand-in for the NFC card reader's result (a device that can't run here); the stand-in reader
// reports no card read, so none is ever made.
package com.payu.nfc.model

/** A card read over NFC: its number, expiry month and expiry year (four digits). */
class NfcCardData(
    val cardNumber: String,
    val expiryMonth: String,
    val expiryYear: String?
)
