package com.payu.ui.view.fragments

import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.ImageDetails
import com.payu.ui.model.utils.ImageViewUtils

/**
 * Shows the fetched image of the option passed to the add-card screen as its issuer icon, in both
 * the card and the saved-card (GlobalVault) field.
 */
class PaymentOptionImageListener(private val host: AddCardFragment) : OnFetchImageListener {
    override fun onImageGenerated(imageDetails: ImageDetails) {
        // The same image goes to both fields, so whichever field the layout shows carries the
        // issuer's icon.
        ImageViewUtils.setImage(host.issuerImage, imageDetails)
        ImageViewUtils.setImage(host.gvIssuerIcon, imageDetails)
    }
}
