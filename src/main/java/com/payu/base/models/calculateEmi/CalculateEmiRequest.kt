package com.payu.base.models.calculateEmi

/**
 * Asks for the EMI amounts of the given tenures on an amount, with the given offers applied.
 */
data class CalculateEmiRequest(
    val cardBin: String? = null,
    val prefetchEnabled: Boolean = false,
    val bankCode: String? = null,
    val emiOptions: List<Any?>,
    val paymentsOption: ArrayList<String>,
    val isAllTenures: Boolean = false,
    val baseAmount: Double
)
