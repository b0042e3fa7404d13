/*
 * Holds four int identifiers: three literal compile-time constants, 2130903040 to 2130903042, and
 * userCancellationFeedback, a blank final set in the static initializer.
 */
package com.payu.commonui;

public final class ResourceArrays {
   public static final int com_google_android_gms_fonts_certs = 2130903040; // 0x7f030000
   public static final int com_google_android_gms_fonts_certs_dev = 2130903041; // 0x7f030001
   public static final int com_google_android_gms_fonts_certs_prod = 2130903042; // 0x7f030002
   public static final int userCancellationFeedback;

   static {
      userCancellationFeedback = 2130903044; // 0x7f030004
   }
}
