package com.payu.assetprovider.task

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import com.payu.assetprovider.enums.DrawableType
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFetchTaskTest {
    @Test
    fun fetchesSvgAsPictureAndOthersAsBitmapElseNulls() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val svg = """<svg xmlns="http://www.w3.org/2000/svg" width="4" height="4"><rect width="4" height="4"/></svg>""".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = if (ex.requestURI.path.endsWith(".svg")) svg else png
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        try {
            val fetch = { url: String -> ImageFetchTask().execute(url).get()!! }
            val picture = fetch("$base/logo.svg")
            assertEquals(DrawableType.PictureDrawable, picture.scaleType)
            assertEquals(4, (picture.pictureDrawable as PictureDrawable).intrinsicWidth)
            val bitmap = fetch("$base/logo.png")
            assertEquals(DrawableType.Bitmap, bitmap.scaleType)
            assertEquals(7, (bitmap.pictureDrawable as Bitmap).width)
            val closedPort = ServerSocket(0, 0, server.address.address).use { it.localPort }
            for (bad in listOf("not a url", "http://127.0.0.1:$closedPort/logo.png")) {
                fetch(bad).run { assertNull(scaleType); assertNull(pictureDrawable) }
            }
        } finally {
            server.stop(0)
        }
    }
}
