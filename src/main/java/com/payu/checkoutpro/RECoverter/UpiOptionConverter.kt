package com.payu.checkoutpro.RECoverter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.utils.CheckoutProHelper
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.QuickPay.QuickPayOption

object UpiOptionConverter {


    // Convert "GooglePay" to "google_pay", and "GPay" to "GooglePay"
    fun normalizeUpiAppName(upiAppName: String?): String? {
        var result = upiAppName
        // Matching is exact and case-sensitive, and any other value, null included, passes through
        // unchanged.
        if (result == "GooglePay") {
            result = "google_pay"
        } else if (result == "GPay") {
            result = "GooglePay"
        }
        return result
    }

    /**
     * The list comes back empty, never null, when no UPIOption instrument exists for the code or
     * an INTENT entry finds no matching app.
     */
    fun getUpiOptions(context:Context,input:QuickPayOption): ArrayList<PaymentOption>?{

        val upiOptionsDto = UPIOption()
        val optionList = arrayListOf<PaymentOption>()

        val instrument = CheckoutProHelper.paymentOptionsMap[PaymentType.UPI]?.get(input.getPaymentCode())
        if (instrument is UPIOption) {

            val title = input.getTitle()
            val titleParts = title?.split("-")
            var bankName = ""
            // The app name is the text before the first dash and is set only when the title has
            // one. For example, "GooglePay-abc@upi" yields "GPay", while a title without a dash
            // leaves bankName at its default.
            if (!titleParts.isNullOrEmpty() && titleParts.size > 1) {
                bankName = titleParts[0]
                if (bankName == "GooglePay") {
                    bankName = "GPay"
                }
                upiOptionsDto.bankName = bankName
            }

            // The two extra keys are added only if otherParams is a HashMap; otherwise the safe
            // casts skip them silently.
            upiOptionsDto.otherParams = PaymentUtils.createOtherParams("upi",input.getPaymentCode())

            (upiOptionsDto.otherParams as? HashMap<String, Any?>)?.put("isL1Option", true)
            (upiOptionsDto.otherParams as? HashMap<String, Any?>)?.put("upiAppName", normalizeUpiAppName(upiOptionsDto.bankName))

            // The option is flagged down exactly when the entry reports it is not up.
            upiOptionsDto.bankDown = !input.isUp()

            upiOptionsDto.vpa = input.getSubTitle()
            upiOptionsDto.bankCode = normalizeUpiAppName(upiOptionsDto.bankName)



            upiOptionsDto.phoneNumber = input.getPhoneNumber()


            if(input.getPaymentCode() == "INTENT") {
                upiOptionsDto.paymentType = PaymentType.UPI_INTENT
                // The list stays null without an application context, so nothing can match and the
                // INTENT entry is dropped.
                var arrayList: java.util.ArrayList<UPIOption>? = null
                val applicationContext = context.applicationContext
                if (applicationContext != null) {
                    arrayList = java.util.ArrayList()
                    val intent = Intent()
                    intent.data = Uri.parse("upi://pay?")
                    val queryIntentActivities = applicationContext.packageManager
                        .queryIntentActivities(
                            intent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )
                    for (resolveInfo in queryIntentActivities) {
                        try {
                            val packageInfo = applicationContext.packageManager.getPackageInfo(
                                resolveInfo.activityInfo.packageName, 0
                            )
                            applicationContext.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                            val applicationLabel = applicationContext.packageManager
                                .getApplicationLabel(packageInfo.applicationInfo) as String
                            val upiOption = UPIOption()
                            upiOption.bankName = applicationLabel
                            upiOption.setPackageName(packageInfo.packageName)
                            arrayList.add(upiOption)
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                }


                // App labels are compared case-insensitively with the name taken from the title,
                // and the first match wins.
                val matchingUPIOption =
                    arrayList?.firstOrNull {
                        it.bankName?.uppercase() == upiOptionsDto.bankName.uppercase()
                    }

                if (matchingUPIOption != null) {
                    val packageName = matchingUPIOption.getPackageName()
                    if(packageName != null) {
                        upiOptionsDto.setPackageName(packageName)

                        // For a GPay option the nested check takes its GPay branch, so the stored
                        // name becomes GooglePay. Other names stay unchanged.
                        if(upiOptionsDto.bankName == "GPay"){
                            upiOptionsDto.bankName = if(upiOptionsDto.bankName == "GooglePay"){
                                "google_pay"
                            }else if(upiOptionsDto.bankName =="GPay"){
                                "GooglePay"
                            }else{
                                upiOptionsDto.bankName
                            }
                        }

                        // An INTENT option is added only when the matched app supplied a non-null
                        // package name.
                        optionList.add(upiOptionsDto)
                    }


                }
            } else{
                // Non-INTENT entries need no installed-app check and are always added.
                upiOptionsDto.paymentType = PaymentType.UPI
                optionList.add(upiOptionsDto)
            }


        }

        return optionList
    }



}
