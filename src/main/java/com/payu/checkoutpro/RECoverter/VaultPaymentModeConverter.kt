/*
 * Turns saved quick-pay options into the payment modes marked as global vault modes.
 * toPaymentModes first adds up to two Sodexo modes built from the shared CheckoutProHelper payment
 * response. It then sorts the quick-pay options by order and maps each through toPaymentType and a
 * per-type converter. Restricted mode suppresses the Sodexo, wallet and BNPL entries, and any mode
 * left without option details is dropped.
 */
package com.payu.checkoutpro.RECoverter

import android.content.Context
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.QuickPay.QuickPayOption

object VaultPaymentModeConverter {

    fun toPaymentType(value: String): PaymentType? {
        // "cc" and "dc" map to CARD and "cashcard" to WALLET. Any other code is matched against
        // enum names after upper-casing, so "nb" gives NB and "upi" gives UPI. Unknown codes give
        // null.
        return when (value) {
            "cc", "dc" -> PaymentType.CARD
            "cashcard" -> PaymentType.WALLET
            else -> {
                PaymentType.values().firstOrNull { it.name == value.uppercase() }
            }
        }
    }

    fun toPaymentModes(context: Context, quickPayOptions: List<QuickPayOption>) : ArrayList<PaymentMode> {
        val paymentModes = arrayListOf<PaymentMode>()

        var isSodexoSavedCardEnabled = false


        // The saved Sodexo mode needs Sodexo enabled and a source id that is neither null, empty
        // nor the literal text "null". It also needs a non-empty walletUrn in the payment params.
        if(CheckoutProHelper.paymentResponse?.isSodexoEnabled() == true
            && CheckoutProHelper.paymentResponse?.getSodexoDetails()?.getSourceId().isNullOrEmpty().not()){
            if(CheckoutProHelper.paymentResponse?.getSodexoDetails()?.getSourceId() != "null" && CheckoutProHelper.apiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn")?.toString().isNullOrEmpty().not()) {
                isSodexoSavedCardEnabled = true
            }
        }

        // Sodexo modes are placed ahead of every quick-pay mode in the returned list.
        if (isSodexoSavedCardEnabled && CheckoutProHelper.restrictedMode.not()) {
            val sodexoPaymentMode = CheckoutProHelper.createSodexoPaymentMode(CheckoutProHelper.paymentResponse)
            (sodexoPaymentMode.getOptionDetail()?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
            paymentModes.add(sodexoPaymentMode)
        }

        // Add the secondary Sodexo payment mode when the response enables it
        if(CheckoutProHelper.paymentResponse?.isSecondaryModeEnabled() == true && CheckoutProHelper.secondaryValue.isNullOrEmpty().not() && CheckoutProHelper.restrictedMode.not()) {
            val sodexoPaymentMode = CheckoutProHelper.createSecondarySodexoPaymentMode(CheckoutProHelper.paymentResponse)
            (sodexoPaymentMode.getOptionDetail()?.get(0) as? SodexoCardOption)?.fetchedStatus = -1

            paymentModes.add(sodexoPaymentMode)
        }

        if (quickPayOptions.isEmpty().not()) {
            // Sorting by order means the output follows each option's order value, not the input
            // order.
            val sortedByOrderListData = quickPayOptions.sortedWith(QuickPayOrderComparator()) //sort by order
            for (quickPayOption in sortedByOrderListData) {
                val paymentMode = PaymentMode()
                val type = toPaymentType(quickPayOption.getPaymentType())
                paymentMode.type = type
                when (paymentMode.type) {
                    PaymentType.CARD -> {
                        paymentMode.optionDetail = SavedCardOptionConverter.INSTANCE.convertToSavedCardOptions(quickPayOption)
                    }
                    PaymentType.WALLET ->{
                        // In restricted mode optionDetail stays null, so the filter below drops
                        // this wallet mode.
                        if(CheckoutProHelper.restrictedMode.not()) {
                            paymentMode.optionDetail =
                                WalletOptionConverter.INSTANCE.convertToWalletOptions(context, quickPayOption)
                        }
                    }
                    PaymentType.NB -> {
                        val optionDetail = PaymentOption()
                        val optionList = arrayListOf<PaymentOption>()
                        // The NB option is built only when the payment code has a registered
                        // instrument. Otherwise the list is empty and the mode is dropped.
                        val instrument = CheckoutProHelper.paymentOptionsMap[PaymentType.NB]?.get(quickPayOption.getPaymentCode())
                        if (instrument is PaymentOption) {
                            optionDetail.bankName = quickPayOption.getTitle()
                            optionDetail.otherParams = PaymentUtils.createOtherParams(
                                "nb", quickPayOption.getPaymentCode()
                            )
                            optionDetail.bankDown = quickPayOption.isUp().not()
                            optionDetail.paymentType = PaymentType.NB
                            optionDetail.setSubText(quickPayOption.getSubTitle())
                            optionDetail.setPhoneNumber(quickPayOption.getPhoneNumber())
                            optionList.add(optionDetail)
                        }
                        paymentMode.optionDetail = optionList
                    }
                    PaymentType.UPI -> {
                        // An INTENT entry with no matching installed app returns an empty list
                        // here, so the mode is dropped.
                        paymentMode.optionDetail = UpiOptionConverter.getUpiOptions(context,quickPayOption)
                    }

                    PaymentType.BNPL -> {
                        // Like wallets, BNPL details are left null in restricted mode and the mode
                        // is then filtered out.
                        if(CheckoutProHelper.restrictedMode.not()) {
                            paymentMode.setOptionDetail(
                                BnplOptionConverter.INSTANCE.convertToBnplOptions(
                                    quickPayOption
                                )
                            )
                        }
                    }

                    else -> {

                    }
                }
                paymentMode.isGlobalVaultPaymentMode=true
                paymentMode.type = toPaymentType(quickPayOption.getPaymentType())
                // Only modes with at least one option detail are kept.
                if (paymentMode.optionDetail != null && paymentMode.optionDetail.isNullOrEmpty().not()) {
                    paymentModes.add(paymentMode)
                }
            }
        }

        return paymentModes
    }

}
