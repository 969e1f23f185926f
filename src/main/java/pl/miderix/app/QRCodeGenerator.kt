/*
 * Encodes a string as a QR code bitmap with ZXing. Set modules become black pixels and the rest
 * become transparent. Blank input or any encoding exception yields null, so callers must handle a
 * missing bitmap.
 */
package pl.miderix.app

import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.createBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeGenerator {
    fun create(
        input: String,
        width: Int,
        height: Int,
    ): Bitmap? {
        // Blank input returns null before ZXing is called, so no exception is involved.
        if (input.isBlank()) return null

        return try {
            // A margin of 0 removes the default quiet zone, so the modules reach the bitmap's
            // edges.
            val bitMatrix: BitMatrix =
                QRCodeWriter().encode(
                    /* contents = */ input,
                    /* format = */ BarcodeFormat.QR_CODE,
                    /* width = */ width,
                    /* height = */ height,
                    /* hints = */ mapOf(EncodeHintType.MARGIN to 0),
                )

            val pixels =
                IntArray(bitMatrix.width * bitMatrix.height).also { array ->
                    for (y in 0 until bitMatrix.height) {
                        // Pixels are stored row-major. For a width of 110, row y=2 starts at index
                        // 220.
                        val offset = y * bitMatrix.width
                        for (x in 0 until bitMatrix.width) {
                            // Unset modules are transparent, so the widget's background shows
                            // through around the black modules.
                            array[offset + x] = if (bitMatrix[x, y]) Color.BLACK else Color.TRANSPARENT
                        }
                    }
                }

            // The bitmap takes the matrix's size, which exceeds the requested one when the code
            // has more modules than that.
            createBitmap(bitMatrix.width, bitMatrix.height).apply {
                setPixels(pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height)
            }
        } catch (e: Exception) {
            // Any Exception, including writer errors for unencodable content, is turned into null.
            null
        }
    }
}
