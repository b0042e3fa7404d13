/*
 * Downloads an image in the background from the first string passed to the task and wraps it in an
 * ImageDetails. SVG paths are parsed and rendered into a PictureDrawable, and all other paths are
 * decoded as a Bitmap. Every path returns a non-null ImageDetails, so a failure shows up as null
 * fields, not a null result.
 */
package com.payu.assetprovider.task

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.PictureDrawable
import android.os.AsyncTask
import android.util.Log
import android.webkit.URLUtil
import com.caverock.androidsvg.SVG
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.enums.ImageType
import com.payu.assetprovider.model.ImageDetails
import java.net.HttpURLConnection
import java.net.URL

internal class ImageFetchTask : AsyncTask<String, Void, ImageDetails?>() {

    override fun doInBackground(vararg strings: String?): ImageDetails? {
        var bitmap: Bitmap? = null
        var imageDetails: ImageDetails? = null

        var urlConnection: HttpURLConnection? = null

        // With no arguments or an invalid URL, no connection is opened and the result carries a
        // null type and a null drawable.
        if (strings.isNotEmpty() && URLUtil.isValidUrl(strings[0])) {
            val url = URL(strings[0])
            try {
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()

                // Decide between SVG and other formats by the URL path
                if (url.path.endsWith(ImageType.SVG.name.lowercase())) {
                    val pictureDrawable = PictureDrawable(
                        SVG.getFromInputStream(urlConnection.inputStream).renderToPicture()
                    )
                    // assign to the image details
                    imageDetails = ImageDetails(scaleType = DrawableType.PictureDrawable, pictureDrawable = pictureDrawable)
                } else {
                    // if it's not an SVG, load the image as a Bitmap
                    bitmap = BitmapFactory.decodeStream(urlConnection.inputStream)
                    // BitmapFactory.decodeStream returns null for undecodable data, so this can
                    // yield the Bitmap type with a null image.
                    imageDetails = ImageDetails(scaleType = DrawableType.Bitmap, pictureDrawable = bitmap)

                }
            } catch (e: Exception) {
                Log.d(ImageFetchTask::class.simpleName, "Exception while Fetching Image : " + e.message)
                // Any failure while connecting, parsing or decoding is logged and mapped to the
                // same empty result as an invalid URL.
                imageDetails = ImageDetails(scaleType = null, pictureDrawable = null)
            } finally {
                // Runs after both success and failure, so the connection is released either way.
                urlConnection?.disconnect()
            }
        } else {
            Log.d(ImageFetchTask::class.simpleName, "Exception invalid url  ")
            imageDetails = ImageDetails(scaleType = null, pictureDrawable = null)
        }
        // AsyncTask hands this value to its post-execute step on the main thread.
        return imageDetails
    }

}
