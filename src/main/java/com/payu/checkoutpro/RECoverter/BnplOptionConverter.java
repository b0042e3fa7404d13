package com.payu.checkoutpro.RECoverter;

import com.payu.base.models.BnplOption;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.checkoutpro.utils.CheckoutProCache;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.QuickPay.QuickPayOption;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * The `BnplOptionConverter` class handles the conversion of QuickPay data (`QuickPayOption`)
 * into a list of BNPL (Buy Now, Pay Later) payment options (`PaymentOption`).
 *
 * It extracts relevant information from the `QuickPayOption` object and maps it to the appropriate fields in the `PaymentOption` object.
 */
public final class BnplOptionConverter {

    // Singleton instance of the BnplOptionConverter
    public static final BnplOptionConverter INSTANCE = new BnplOptionConverter();

    /**
     * Converts QuickPay data (`QuickPayOption`) into a list of `PaymentOption` objects for BNPL payment options.
     * This method looks for BNPL payment options in the shared `PaymentOption` map, and if found,
     * it creates a `BnplOption` object with the relevant payment details from the QuickPay data.
     *
     * @param quickPayData The QuickPay data to be converted into a list of `PaymentOption` objects.
     * @return A list containing the converted `BnplOption` object(s), or an empty list if no BNPL options are found.
     */
    public final ArrayList<PaymentOption> convertToBnplOptions(QuickPayOption quickPayData) {

        // Create a new BnplOption object to be used for conversion
        PaymentOption paymentOption = new BnplOption();

        // Create a new list to hold the converted BnplOption
        ArrayList<PaymentOption> bnplOptions = new ArrayList<>();

        // Check if there are any BNPL payment options available in the shared PaymentOption map
        if (CheckoutProCache.paymentOptions.get(PaymentType.BNPL) != null) {

            // Retrieve the codified name of the payment option
            String codifiedName = quickPayData.getPaymentCode();

            // Find the BnplPaymentOption from the shared options using the codified name
            Object sharedBnplOption = CheckoutProCache.paymentOptions.get(PaymentType.BNPL).get(codifiedName);

            // If a valid BNPL option exists, proceed with the conversion
            if (sharedBnplOption instanceof BnplOption) {

                // Split the bank name into code and name using "-" separator
                List<String> codeAndNameList = null;
                // At most one option is ever returned. The list stays empty when the cache has no
                // BNPL map, or when the payment code has no BnplOption entry.
                String displayName = quickPayData.getDisplayName(); // Retrieve the name of the bank
                if (displayName != null) {
                    // A null display name leaves the list null, which sends the code to the
                    // fallback below.
                    codeAndNameList = StringsKt.split(displayName, new String[]{"-"}, false, 0);
                }

                // Check if the bank name is correctly split into two parts
                boolean isBankNameSplitValid = false;
                // Only a result with exactly two entries counts as a code and name pair. Any other
                // count keeps the whole display name.
                if (codeAndNameList != null && codeAndNameList.size() == 2) {
                    isBankNameSplitValid = true;
                }

                // If the name is split correctly, set the bank name in the PaymentOption object
                if (isBankNameSplitValid) {
                    // The first of the two entries becomes the bank name, and the second is
                    // dropped.
                    paymentOption.setBankName(codeAndNameList.get(0));
                } else {
                    // This fallback also covers a null display name, so the bank name may end up
                    // null.
                    paymentOption.setBankName(quickPayData.getDisplayName());
                }

                // Set the bank down status (if the bank is currently down or not)
                paymentOption.setBankDown(quickPayData.isBankDown());

                // Set the payment type as Buy Now Pay Later (BNPL)
                paymentOption.setPaymentType(PaymentType.BNPL);

                // Set the phone number for the payment option
                paymentOption.setPhoneNumber(quickPayData.getToken());

                // Set additional parameters related to the payment, using the codified name
                paymentOption.setOtherParams(PaymentUtils.INSTANCE.buildOtherParams("bankcode", quickPayData.getPaymentCode()));

                // Add the converted payment option to the list of BNPL options
                bnplOptions.add(paymentOption);
            }
        }

        // Return the list of BNPL payment options
        return bnplOptions;
    }
}
