/*
 * Feeds VaultPaymentModeConverter a shuffled list of saved options and checks which payment modes
 * it returns and in what order. CheckoutProCache states which codes exist for each type, and
 * CheckoutProHelper's shared fields add Sodexo and restricted mode. The @After method resets all
 * of these, so one test's global state does not leak into the next.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.BnplOption
import com.payu.base.models.CheckoutConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.CheckoutApiLayer
import com.payu.checkoutpro.CheckoutResultListener
import com.payu.checkoutpro.utils.CheckoutProCache
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.india.Model.PaymentResponse
import com.payu.india.Model.QuickPay.QuickPayOption
import com.payu.india.Model.SodexoDetails
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import paymentserver.PaymentServer

@RunWith(RobolectricTestRunner::class)
class VaultPaymentModeConverterTest {

    /**
     * Builds one saved option. up sets both the up flag and the opposite bankDown flag, every
     * option is a token transaction, and its token is "token-" plus its code.
     */
    private fun option(order: Int, type: String, code: String, name: String, up: Boolean = true) = QuickPayOption().apply {
        setOrder(order.toString()); setPaymentType(type); setPaymentCode(code)
        setDisplayName(name); setTitle(name); setSubTitle("sub $name"); setUp(up); setBankDown(!up)
        setCardType("cc"); setTokenTxn(true); setToken("token-$code")
    }

    /**
     * The order numbers run from 1 to 7 but the list is shuffled. GONE has no entry in the cache,
     * and MAST is not a token transaction. Both are absent from the expected result, leaving the
     * orders 1, 2, 4, 5 and 7.
     */
    private val saved = listOf(
        option(5, "bnpl", "LAZYPAY", "LazyPay"),
        option(2, "cc", "VISA", "HDFC-4111 XXXX XXXX 1111"),
        option(4, "cashcard", "PAYTM", "Paytm", up = false),
        option(1, "nb", "HDFB", "HDFC Bank"),
        option(3, "nb", "GONE", "Closed Bank"),
        option(6, "dc", "MAST", "SBI-5555 XXXX XXXX 4444").apply { setTokenTxn(false) },
        option(7, "upi", "UPI", "Collect-UPI")
    )

    @Before
    fun fillOptions() {
        // Only these codes count as existing options; there is no entry for cards, and none for
        // GONE.
        CheckoutProCache.paymentOptions[PaymentType.NB] = hashMapOf("HDFB" to PaymentOption())
        CheckoutProCache.paymentOptions[PaymentType.WALLET] = hashMapOf("PAYTM" to WalletOption())
        CheckoutProCache.paymentOptions[PaymentType.BNPL] = hashMapOf("LAZYPAY" to BnplOption())
        CheckoutProCache.paymentOptions[PaymentType.UPI] = hashMapOf("UPI" to UPIOption())
    }

    @After
    fun clear() {
        CheckoutProCache.paymentOptions.clear()
        CheckoutProHelper.restrictedMode = false
        CheckoutProHelper.paymentResponse = null
        CheckoutProHelper.apiLayer = null
    }

    private fun convert() = VaultPaymentModeConverter.toPaymentModes(RuntimeEnvironment.getApplication(), saved)

    @Test
    fun savedOptionsBecomeModesInTheirOrder() {
        val modes = convert()
        // Sorting by order gives HDFB(1), VISA(2), PAYTM(4), LAZYPAY(5) and UPI(7), which becomes
        // NB, CARD, WALLET, BNPL, UPI.
        assertEquals(listOf(PaymentType.NB, PaymentType.CARD, PaymentType.WALLET, PaymentType.BNPL, PaymentType.UPI), modes.map { it.type })
        assertTrue(modes.all { it.isGlobalVaultPaymentMode && it.optionDetail!!.size == 1 })
        val (bank, card, wallet, bnpl, upi) = modes.map { it.optionDetail!![0] }
        assertEquals("HDFC Bank", bank.bankName)
        assertEquals(hashMapOf("pg" to "nb", "bankCode" to "HDFB"), bank.otherParams)
        // The display name "HDFC-4111 XXXX XXXX 1111" is split at the hyphen: the number comes
        // after it, and the bank name below comes before it.
        assertEquals("4111 XXXX XXXX 1111", (card as SavedCardOption).cardNumber)
        assertEquals("HDFC", card.bankName)
        assertEquals("token-VISA", card.cardToken)
        assertEquals("Paytm", wallet.bankName)
        // PAYTM was built with up = false, so its mode carries bankDown true.
        assertTrue("a wallet that is down shows as down", wallet.bankDown)
        assertEquals("LazyPay", bnpl.bankName)
        // For BNPL the option's token is what ends up in phoneNumber.
        assertEquals("token-LAZYPAY", bnpl.phoneNumber)
        // The UPI id is taken from the subtitle, "sub " plus the display name.
        assertEquals("sub Collect-UPI", (upi as UPIOption).vpa)
        assertEquals(PaymentType.UPI, upi.paymentType)
    }

    @Test
    fun sodexoComesFirstAndRestrictedModeDropsWalletsAndBnpl() {
        // A wallet URN in the params, plus an enabled Sodexo response with a source id, are the
        // inputs that make a Sodexo mode appear.
        val params = PaymentParams().apply { additionalParams = hashMapOf("walletUrn" to "urn-1") }
        CheckoutProHelper.apiLayer = CheckoutApiLayer(RuntimeEnvironment.getApplication(), params, CheckoutConfig(), PaymentServer.load(),
            object : CheckoutResultListener {
                override fun onPaymentResult(isSuccess: Boolean, response: String) {}
            }, null)
        CheckoutProHelper.paymentResponse = PaymentResponse().apply {
            setSodexoEnabled(true)
            setSodexoDetails(SodexoDetails().apply { setSourceId("src-1") })
        }
        fillOptions()
        // The Sodexo mode is placed before NB, even though every saved option has an order.
        assertEquals(PaymentType.SODEXO, convert().first().type)

        CheckoutProHelper.restrictedMode = true
        // Restricted mode leaves out WALLET and BNPL, and the Sodexo mode is absent as well.
        assertEquals(listOf(PaymentType.NB, PaymentType.CARD, PaymentType.UPI), convert().map { it.type })
    }
}
