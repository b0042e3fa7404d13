package com.payu.checkoutpro.RECoverter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.WalletOption;
import com.payu.checkoutpro.utils.CheckoutProCache;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Model.QuickPay.QuickPayOption;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

/**
 * The `WalletOptionConverter` class handles the conversion of QuickPay data (`QuickPayOption`)
 * into a list of `PaymentOption` objects specifically for wallet payment options.
 *
 * It extracts relevant information from the `QuickPayOption` object, such as wallet details,
 * and maps them to corresponding fields in the `PaymentOption` object.
 */
public final class WalletOptionConverter {

    // Singleton instance of the WalletOptionConverter
    public static final WalletOptionConverter INSTANCE = new WalletOptionConverter();

    /**
     * Converts QuickPay data (`QuickPayOption`) into a list containing a `WalletOption` object.
     * This method checks if a wallet payment option exists for the given codified name,
     * and if found, it populates the `WalletOption` with relevant wallet details.
     *
     * @param context The Android context, used for accessing device package information.
     * @param quickPayData The QuickPay data to be converted into a list of `PaymentOption`.
     * @return A list containing the converted `WalletOption`, or an empty list if the conversion fails.
     */
    public final ArrayList<PaymentOption> convertToWalletOptions(Context context, QuickPayOption quickPayData) {

        // Create a new instance of WalletOption to hold the data
        PaymentOption walletOption = new WalletOption();

        // Create an empty list to store the resulting PaymentOption objects
        ArrayList<PaymentOption> payUWalletOptions = new ArrayList<>();

        // Check if the shared wallet map contains a wallet option with the provided codified name
        HashMap<String, Object> cachedWalletOptions = CheckoutProCache.paymentOptions.get(PaymentType.WALLET);

        // This stays null when the cache has no WALLET map or no entry for the payment code.
        // Either case yields an empty list.
        Object walletOptionObj = null;

        if (cachedWalletOptions != null) {
            // The lookup key is the raw payment code, so it must match the cache key exactly.
            walletOptionObj = cachedWalletOptions.get(quickPayData.getPaymentCode());
        }

        // If a valid WalletOption is found, process the conversion
        if (walletOptionObj instanceof WalletOption) {

            // Set the wallet bank name from the quickPayData
            walletOption.setBankName(quickPayData.getDisplayName());

            // Set additional payment parameters for the wallet
            walletOption.setOtherParams(PaymentUtils.INSTANCE.buildOtherParams("cashcard", quickPayData.getPaymentCode()));

            // Set whether the bank is down or not
            walletOption.setBankDown(quickPayData.isBankDown());

            // Set the payment type to WALLET
            walletOption.setPaymentType(PaymentType.WALLET);

            // Set the subtext (if any) from the quickPayData
            walletOption.setSubText(quickPayData.getToken());

            // Set the phone number (if applicable) from the quickPayData
            walletOption.setPhoneNumber(quickPayData.getPhoneNumber());

            // Handle the versioning related to the PhonePe app
            long phonepeVersionCode = -1L; // Default version code
            // This stays null when the context or package manager is null, or when the lookup
            // throws. The version check below then rejects the app.
            PackageInfo packageInfo = null;
            try {
                // Get the PackageManager instance to retrieve app version information
                PackageManager packageManager = null;
                if (context != null) {
                    packageManager = context.getPackageManager();
                }

                // Get package information for PhonePe app
                if (packageManager != null) {
                    // The package name here is also the log tag below, so a change must be made in
                    // both places.
                    packageInfo = packageManager.getPackageInfo("com.phonepe.app", PackageManager.GET_ACTIVITIES);
                }

                // If PhonePe app info is found, use its version code
                if (packageInfo == null) {
                    // A null result with no exception leaves the version at 0, which is below the
                    // threshold.
                    phonepeVersionCode = 0L;
                } else {
                    // Use of deprecated field
                    phonepeVersionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException exception) {
                // Log an error message if an exception occurs while retrieving package info
                String message = String.format(
                        "failed to get package info for package name = {%s}, exception message = {%s}",
                        "com.phonepe.app", exception.getMessage()
                );
                // After this, the version stays -1 and packageInfo stays null, so no app version
                // is recorded.
                Log.e("com.phonepe.app", message);
            }

            // If PhonePe version code is valid, set it as the app version
            String finalPhonePeVersion = null; // Default version string

            // Only versions above 94033 are accepted
            if (packageInfo != null && phonepeVersionCode > 94033L) {
                // Convert the version code to a string
                finalPhonePeVersion = String.valueOf(phonepeVersionCode);
            }

            // Special handling for the "PPSDKLES" code
            if (StringsKt.equals(quickPayData.getPaymentCode(), "PPSDKLES", true)) {
                // Only add the option if a supported PhonePe app version is installed
                boolean phonePeVersionUnsupported = false;
                // For example, version code 94034 gives "94034" and the option is kept. Version
                // code 94033 leaves the string null and the option is dropped.
                if (finalPhonePeVersion == null || finalPhonePeVersion.length() == 0) {
                    phonePeVersionUnsupported = true;
                }
                // The app version is set only on the PPSDKLES path. Other wallet codes never carry
                // it.
                if (!phonePeVersionUnsupported) {
                    walletOption.setPgAppVersion(finalPhonePeVersion);
                    payUWalletOptions.add(walletOption);
                }
            } else {
                // For other codes, always add the wallet option
                payUWalletOptions.add(walletOption);
            }
        }

        // Return the list containing the converted wallet option
        return payUWalletOptions;
    }
}
