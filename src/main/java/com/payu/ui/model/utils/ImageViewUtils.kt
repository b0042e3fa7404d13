package com.payu.ui.model.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.payu.base.models.ImageDetails

object ImageViewUtils {

    /** Shows a fetched image (a Drawable or a Bitmap); without one the view is left as it is. */
    fun setImage(imageView: ImageView?, imageDetails: ImageDetails?) {
        // Any other image type, or no image, leaves the view's current image.
        when (val image = imageDetails?.image) {
            is Drawable -> imageView?.setImageDrawable(image)
            is Bitmap -> imageView?.setImageBitmap(image)
        }
    }
}
