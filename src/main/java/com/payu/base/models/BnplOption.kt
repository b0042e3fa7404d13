/*
 * A buy-now-pay-later option; adds nothing to PaymentOption's fields.
 */
package com.payu.base.models

class BnplOption : PaymentOption()
