package com.payu.base.models

/**
 * An offer of the merchant; a SKU offer is keyed by its offer key and SKU id.
 */
class OfferInfo(
    var offerKey: String? = null,
    var title: String? = null,
    var description: String? = null,
    var isSkuOffer: Boolean = false,
    var sku: Sku? = null
) : SerializableParcelable()
