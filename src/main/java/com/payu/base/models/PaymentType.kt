/*
 * Payment categories; server mode types must match these names exactly.
 */
package com.payu.base.models

enum class PaymentType {
    CARD, NB, UPI, UPI_INTENT, WALLET, EMI, BNPL, SODEXO, CLOSED_LOOP_WALLET
}
