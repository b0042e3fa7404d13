package com.payu.checkoutpro.utils

import androidx.fragment.app.Fragment
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.listeners.FragmentListener
import com.payu.india.Model.PaymentResponse

/**
 * What the API layer learnt from the payment server, for the converters and screens.
 */
object CheckoutProHelper {
    /**
     * This is a read-only view of the cache map, not a copy. Later changes to the cache show
     * through.
     */
    val paymentOptionsMap: Map<PaymentType, Map<String, Any?>>
        get() = CheckoutProCache.paymentOptions
    var paymentResponse: PaymentResponse? = null
    var apiLayer: BaseApiLayer? = null

    // Where the navigation handler delivers the screens of a payment state: CheckoutActivity
    var fragmentListener: FragmentListener<Fragment?>? = null

    // Restricted mode offers no wallets, BNPL or Sodexo
    var restrictedMode: Boolean = false

    // The user's closed-loop wallet, when the server has one
    var secondaryValue: String? = null

    /**
     * The option's card number is the Sodexo source id. It is null when the response or its Sodexo
     * details are missing.
     */
    fun createSodexoPaymentMode(paymentResponse: PaymentResponse?): PaymentMode =
        createCardMode(PaymentType.SODEXO, "Sodexo", paymentResponse?.getSodexoDetails()?.getSourceId())

    /**
     * paymentResponse is not read. The name and bank name both come from secondaryValue, and the
     * card number is null.
     */
    fun createSecondarySodexoPaymentMode(paymentResponse: PaymentResponse?): PaymentMode =
        createCardMode(PaymentType.CLOSED_LOOP_WALLET, secondaryValue, null)

    /**
     * The mode and its single option carry the same type and name.
     */
    private fun createCardMode(type: PaymentType, name: String?, cardNumber: String?): PaymentMode {
        val option = SodexoCardOption()
        option.bankName = name
        option.cardNumber = cardNumber
        option.paymentType = type
        val paymentMode = PaymentMode()
        paymentMode.type = type
        paymentMode.name = name
        paymentMode.optionDetail = arrayListOf(option)
        return paymentMode
    }
}
