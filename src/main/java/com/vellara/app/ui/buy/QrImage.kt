/*
 * Turns a text payload into a QR code image. QrImage encodes it with generateQrBitmap into a fixed
 * 512-pixel bitmap, then draws that bitmap scaled to the requested size in dp.
 */
package com.vellara.app.ui.buy

import android.graphics.Bitmap
import android.graphics.Color

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

@Composable
fun QrImage(content: String, sizeDp: Int = 280) {
    // Keyed on content, so the costly encode runs again only when the string changes. sizeDp has
    // no effect on the pixel count.
    val bitmap = remember(content) { generateQrBitmap(content, sizePx = 512) }
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = "Código QR de pago",
        modifier = Modifier.size(sizeDp.dp),
    )
}

fun generateQrBitmap(content: String, sizePx: Int): Bitmap {
    // Any exception from encode, such as for content that does not fit a QR code, reaches the
    // composable caller.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx)
    // RGB_565 has no alpha and uses 2 bytes per pixel, so 512×512 takes 524,288 bytes.
    val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.RGB_565)
    for (x in 0 until sizePx) {
        for (y in 0 until sizePx) {
            // A set matrix bit becomes a black pixel, and an unset bit becomes white background.
            bmp.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
        }
    }
    return bmp
}
