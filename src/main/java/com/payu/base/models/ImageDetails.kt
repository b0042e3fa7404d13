package com.payu.base.models

/**
 * A fetched image: a Drawable or a Bitmap, or null when none could be had.
 */
class ImageDetails(val image: Any? = null)
