// Stand-in for the card scanner's camera (a device that can't run here): opening the scanner
// reads no card and reports nothing.
package com.payu.cardscanner

import android.content.Context
import com.payu.cardscanner.callbacks.PayUCardListener

object PayU {
    fun openScanner(context: Context, listener: PayUCardListener) {
    }
}
