/*
 * Renders text as a QR code bitmap with ZXing. Hints are built from the optional settings, and the
 * encoded bit matrix is copied pixel by pixel into an ARGB array. That array then fills a new
 * bitmap.
 */
package com.galnotra.sdk.common.util

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable

/**
 * create qr bitmap
 */
object QRCodeUtil {

    /**
     * JvmOverloads gives Java callers overloads that omit the trailing defaults: UTF-8, error
     * correction level H, margin 2, opaque black on opaque white.
     */
    @JvmStatic
    @JvmOverloads
    fun createQRCodeBitmap(content: String?,
                           width: Int, height: Int,
                           character_set: String? = "UTF-8",
                           error_correction: String? = "H",
                           margin: String? = "2",
                           color_black: Int = -0x1000000,
                           color_white: Int = -0x1): Bitmap? {
        // 字符串内容判空
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) {
            // Empty content or a non-positive size yields null, as does a WriterException below,
            // so callers must handle null.
            return null
        }
        return try {
            // 配置参数
            val hints = Hashtable<EncodeHintType, Any?>()
            // A null or empty setting is left out of the hints, so ZXing's own default applies to
            // it.
            if (!character_set.isNullOrEmpty()) {
                //设置字符集编码类型
                hints[EncodeHintType.CHARACTER_SET] = character_set
            }
            if (!error_correction.isNullOrEmpty()) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction
            }
            if (!margin.isNullOrEmpty()) {
                hints[EncodeHintType.MARGIN] = margin
            }
            // 图像数据转换，使用了矩阵转换
            val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (y in 0 until height) {
                for (x in 0 until width) {
                    // Row-major fill: with width 200, pixel (3, 2) lands at index 2*200+3 = 403.
                    pixels[y * width + x] = if (bitMatrix[x, y]) color_black else color_white
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
            null
        }
    }
}
