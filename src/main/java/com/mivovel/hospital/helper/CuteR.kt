package com.mivovel.hospital.helper

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter

/**
 * QR codes and Code 128 barcodes as bitmaps for the receipts, drawn with zxing.
 */
object CuteR {

    /**
     * This is the requested side in pixels. zxing may return a larger matrix when the code needs
     * more modules.
     */
    private const val QR_SIZE = 200

    /**
     * A QR code of text; colorful draws its dark modules in color instead of black.
     */
    fun ProductNormal(text: String, colorful: Boolean, color: Int): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
        return toBitmap(matrix, if (colorful) color else Color.BLACK)
    }

    fun ProductNormalBarcode(text: String, width: Int, height: Int): Bitmap {
        return toBitmap(Code128Writer().encode(text, BarcodeFormat.CODE_128, width, height), Color.BLACK)
    }

    private fun toBitmap(matrix: BitMatrix, color: Int): Bitmap {
        // Row-major order: index i is x = i % width, y = i / width. With width 200, i = 401 is (1,
        // 2).
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) color else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
