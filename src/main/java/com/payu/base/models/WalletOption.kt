/*
 * A wallet option; adds nothing to PaymentOption's fields.
 */
package com.payu.base.models

class WalletOption : PaymentOption()
