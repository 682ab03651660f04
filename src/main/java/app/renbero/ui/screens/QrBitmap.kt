package app.renbero.ui.screens

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** A black-on-white QR code of [value], [size] pixels square. */
internal fun createQrBitmap(value: String, size: Int = 768): Bitmap {
    val bits = QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, size, size)
    // Bit (x, y) is taken as (i % size, i / size), giving the row-major order setPixels expects
    // with stride size. For example, with size 768, i = 769 is pixel (1, 1).
    val pixels = IntArray(size * size) { i -> if (bits[i % size, i / size]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { setPixels(pixels, 0, size, 0, 0, size, size) }
}
