package com.payu.base.models

/**
 * The toolbar of the next screen: the amount it shows, the option's charges included.
 */
class CheckoutToolbar(val amount: Double?)
