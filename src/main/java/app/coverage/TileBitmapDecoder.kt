/*
 * Redraws a decoded tile image at reduced opacity and re-encodes it as PNG bytes. decode reads the
 * stream, copies the image onto a fresh ARGB bitmap through the shared paint, then frees both
 * bitmaps. Undecodable input or any exception yields an empty array.
 */
package app.coverage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import app.di.tiles.TileUrlHolder
import app.sdk.helpers.printException
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

class TileBitmapDecoder(
    val tileUrlHolder: TileUrlHolder,
) {
    /**
     * Alpha 120 out of 255 makes each redrawn tile roughly half transparent.
     */
    val paint: Paint = Paint().apply {
        alpha = 120
    }

    fun decode(stream: InputStream): ByteArray {
        try {
            val inputStream = BufferedInputStream(stream, 1024)
            val outputStream = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeStream(inputStream)
            if (bitmap != null) {
                val canvasBitmap = Bitmap.createBitmap(
                    bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(canvasBitmap)
                // Clears the new bitmap to fully transparent, so only the faded tile shows.
                canvas.drawARGB(0, 0, 0, 0)
                canvas.drawBitmap(bitmap, 0f, 0f, paint)
                canvasBitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
                canvasBitmap.setHasAlpha(true)
                bitmap.recycle()
                canvasBitmap.recycle()
                return outputStream.toByteArray()
            }
        } catch (e: Exception) {
            printException("TileDataRepository", e)
        }
        return ByteArray(0)
    }
}
