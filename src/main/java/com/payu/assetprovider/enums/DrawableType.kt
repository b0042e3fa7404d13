/*
 * Kinds of drawable a fetched image can hold: picture or bitmap.
 */
package com.payu.assetprovider.enums

enum class DrawableType {
    PictureDrawable,
    Bitmap
}
