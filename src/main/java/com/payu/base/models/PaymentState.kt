/*
 * Pre-payment checks; three VPA or mobile states open the wallet screen, others EMI.
 */
package com.payu.base.models

enum class PaymentState {
    CardTenureEligibility,
    CardnumMobileTenureEligibility,
    CardMobileTenureEligibility,
    MobilePanTenureEligibility,
    CardnumTenureEligibility,
    VpaAndMobileEligibility,
    VPAEligibility,
    MobileEligibility
}
