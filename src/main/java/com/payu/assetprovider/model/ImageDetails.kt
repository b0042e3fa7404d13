/*
 * Holds a fetched image as an untyped value beside its DrawableType.
 */
package com.payu.assetprovider.model

import com.payu.assetprovider.enums.DrawableType

class ImageDetails(val scaleType: DrawableType?, val pictureDrawable: Any?)
