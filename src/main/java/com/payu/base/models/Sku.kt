/*
 * Identifies a product an offer applies to; serialised with its offer.
 */
package com.payu.base.models

import java.io.Serializable

class Sku(var skuId: String? = null) : Serializable
