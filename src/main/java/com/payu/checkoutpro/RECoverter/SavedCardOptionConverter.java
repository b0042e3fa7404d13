package com.payu.checkoutpro.RECoverter;

import com.payu.base.models.CardBinInfo;
import com.payu.base.models.CardType;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.SavedCardOption;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.QuickPay.QuickPayOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

/**
 * The `SavedCardOptionConverter` class is responsible for converting QuickPay data (`QuickPayOption`)
 * into a list of `PaymentOption` objects specifically for saved credit or debit cards.
 *
 * It extracts relevant information from the `QuickPayOption` object, such as card details, and populates
 * the corresponding fields in the `PaymentOption` object.
 */
public final class SavedCardOptionConverter {

    // Singleton instance of the SavedCardOptionConverter
    public static final SavedCardOptionConverter INSTANCE = new SavedCardOptionConverter();

    /**
     * Converts QuickPay data (`QuickPayOption`) into a list containing a `SavedCardOption` object.
     * This method populates the `SavedCardOption` with information like card number, bank name,
     * card type, and other payment details, and adds it only for token transactions.
     *
     * @param quickPayData The QuickPay data to be converted into a list of `PaymentOption`.
     * @return A list containing the converted `SavedCardOption` object, or an empty list if it is not a token transaction.
     */
    public final ArrayList<PaymentOption> convertToSavedCardOptions(QuickPayOption quickPayData) {

        // Create a new instance of SavedCardOption to hold the data
        SavedCardOption savedCardOption = new SavedCardOption();

        // Create an empty list to store the resulting PaymentOption objects
        ArrayList<PaymentOption> savedCardOptions = new ArrayList<>();

        // Retrieve the display name (bank name and card number) from the quickPayData
        String displayName = quickPayData.getDisplayName();

        // Split the card name into parts using "-" as a separator (e.g., for bank name and card number)
        List<String> codeAndNameList = null;
        // With a null display name, neither the card number nor the bank name is set. The later
        // "cc" params are then built from a null bank name.
        if (displayName != null) {
            codeAndNameList = StringsKt.split(displayName, new String[]{"-"}, false, 0);
        }

        // If the card name is properly split into two parts (bank name and card number), set the card number and bank name
        if (codeAndNameList != null && codeAndNameList.size() == 2) {
            // The second entry is the card number and the first is the bank name. Any other entry
            // count leaves both unset.
            savedCardOption.setCardNumber(codeAndNameList.get(1)); // Set the card number
            savedCardOption.setBankName(codeAndNameList.get(0)); // Set the bank name
        }

        // Set the bank down status (indicating if the bank is down or available)
        savedCardOption.setBankDown(quickPayData.isBankDown());

        // Create a CardBinInfo object to store more detailed card information
        CardBinInfo cardBinInfo = new CardBinInfo();

        // Set the card type (e.g., debit or credit card)
        cardBinInfo.setCardType(CardType.valueOf(quickPayData.getCardType().toUpperCase(Locale.ROOT)));

        // Set the card scheme (e.g., Visa, MasterCard)
        cardBinInfo.setCardScheme(PaymentUtils.INSTANCE.getCardScheme(quickPayData.getPaymentCode()));

        // Associate the CardBinInfo object with the SavedCardOption
        savedCardOption.setCardBinInfo(cardBinInfo);

        // Set the card token and whether this is a token transaction
        savedCardOption.setCardToken(quickPayData.getToken());  // Card token
        // The option is fully built before this flag is checked. A missing or unknown card type
        // therefore still fails in the card-type conversion above, even for non-token entries.
        savedCardOption.setTokenTxn(quickPayData.isTokenTxn());   // Token transaction flag

        // Set the payment type to "CARD"
        savedCardOption.setPaymentType(PaymentType.CARD);

        // Set the phone number associated with the card
        savedCardOption.setPhoneNumber(quickPayData.getPhoneNumber());

        // Set the payment mode (e.g., credit card, debit card)
        savedCardOption.setPaymentMode(quickPayData.getCardType());

        // Set the other params for card payments using the bank name
        savedCardOption.setOtherParams(PaymentUtils.INSTANCE.buildOtherParams("cc", savedCardOption.getBankName()));

        // Set user credentials related to the card (if available)
        savedCardOption.setUserCredential(quickPayData.getUserCredential());

        // Only add the card option to the list for token transactions
        if (quickPayData.isTokenTxn()) {
            // Non-token entries produce an empty list, so callers can't tell them apart from a
            // missing card.
            savedCardOptions.add(savedCardOption);
        }

        // Return the list containing the converted card option
        return savedCardOptions;
    }
}
