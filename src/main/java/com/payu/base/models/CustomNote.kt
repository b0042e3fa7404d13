package com.payu.base.models

/**
 * A merchant's note and the payment categories it is shown for.
 */
class CustomNote(val customNote: String, val customNoteCategory: ArrayList<PaymentType>)
