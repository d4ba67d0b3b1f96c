/*
 * Loads, downsamples, re-encodes and saves bitmaps, and resolves picked image URIs to file paths.
 * Size-limited loading first reads only the image bounds. It then picks a power-of-two sample size
 * from them, reopens the source and decodes at that size, so the source is opened twice.
 * Display-based callers use the screen's longer side as both bounds. startImagePicker launches a
 * pick whose result intent handleImagePickResult turns into a bitmap, either from its data URI or
 * from a Bitmap under the "data" extra. Most failures are printed and turned into null.
 */
package com.galnotra.sdk.common.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.WindowManager
import com.galnotra.sdk.base.ext.safeLet
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.pow

/*
 * Large bitmaps can crash when loaded whole. So if need to load it into ImageView,
 * it is read with BitmapFactory.Options with inSampleSize.
 */
object BitmapUtils {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun getScaledBitmapSafely(resolver: ContentResolver?, uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap? {
        // A null source or a non-positive bound yields null before any stream is opened.
        if (resolver == null || uri == null || reqWidth <= 0 || reqHeight <= 0)
            return null

        // Bounds come from one stream and pixels from a second, freshly opened one. Opening the
        // second stream is not guarded here, so its FileNotFoundException reaches the caller.
        return getBitmapFileSize(resolver, uri)?.let { bitmapFileSize ->
            resolver.openInputStream(uri)?.let { inputStream ->
                getBitmap(inputStream, getScale(bitmapFileSize, reqWidth, reqHeight))
            }
        }
    }

    /**
     * Doubles the sample size while halving both sides once more would still leave them at or
     * above the bounds, reaching at most 64; a null size gives 1. Example: 4000x3000 with bounds
     * 1000x1000 gives 2, because 4000/2/2=1000 passes but 3000/2/2=750 stops the loop.
     */
    private fun getScale(point: Point?, reqWidth: Int, reqHeight: Int): Int {
        var inSampleSize = 1
        point?.run {
            do {
                if (this.x / inSampleSize / 2 < reqWidth || this.y / inSampleSize / 2 < reqHeight) {
                    break
                }
                inSampleSize *= 2
            } while (inSampleSize.toDouble() <= 2.0.pow(5.0))
        }
        return inSampleSize
    }

    @JvmStatic
    fun getScaledBitmapSafely(filePath: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (!TextUtils.isEmpty(filePath) && reqWidth > 0 && reqHeight > 0)
            // The decode pass opens the file again outside any try, so a FileNotFoundException
            // there reaches the caller.
            return getBitmapFileSize(filePath)?.let { bitmapFileSize ->
                getBitmap(FileInputStream(filePath), getScale(bitmapFileSize, reqWidth, reqHeight))
            }
        else
            return null
    }

    /**
     * Decodes at the given sample size, so 2 gives half the width and half the height. use closes
     * the stream, and any decode exception is printed and yields null.
     */
    private fun getBitmap(inputStream: InputStream, scale: Int): Bitmap? {
        try {
            return inputStream.use {
                val options = BitmapFactory.Options().apply {
                    inSampleSize = scale
                }
                return BitmapFactory.decodeStream(inputStream, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun getScaledBitmapSafely(filePath: String?, context: Context?): Bitmap? {
        // The bound is the longer side of the default display, so a 1080x2400 screen gives 2400
        // for both sides; without a context 1024 is used.
        val maxLength = context?.run {
            Point().run {
                (getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay.getSize(this)
                return@run max(this.x, this.y)
            }
        } ?: 1024
        return getScaledBitmapSafely(filePath, maxLength, maxLength)
    }

    fun getBitmapFileSize(resolver: ContentResolver?, uri: Uri?): Point? {
        return resolver.safeLet(uri) { _resolver, _uri ->
            getOptions(_resolver.openInputStream(_uri))?.let {
                Point(it.outWidth, it.outHeight)
            }
        }
    }


    /**
     * With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and allocates no
     * pixels. A null stream returns options that were never filled.
     */
    private fun getOptions(inputStream: InputStream?): BitmapFactory.Options? {
        try {
            return BitmapFactory.Options().also {
                it.inJustDecodeBounds = true
                inputStream?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream, null, it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * An empty path, a missing file or a read failure all yield null, since the FileInputStream
     * constructor runs inside the try.
     */
    fun getBitmapFileSize(filePath: String?): Point? {
        try {
            if (TextUtils.isEmpty(filePath))
                return null
            return getOptions(FileInputStream(filePath))?.let {
                return Point(it.outWidth, it.outHeight)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Applies the same halving rule as getScale, capped at 64, to an in-memory bitmap by scaling
     * it with a matrix. Example: 4000x3000 with bounds 1000x1000 yields a filtered 2000x1500 copy.
     */
    fun compressBitmap(bitmap: Bitmap?, reqWidth: Int, reqHeight: Int): Bitmap? {
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
            return null
        }

        var inSampleSize: Int = 1
        var bitmapWidth = bitmap.width
        var bitmapHeight = bitmap.height
        while (true) {
            if (bitmapWidth / inSampleSize / 2 < reqWidth ||
                bitmapHeight / inSampleSize / 2 < reqHeight
            ) {
                break
            }
            inSampleSize *= 2
            if (inSampleSize > (0.0 + (2.0.pow(5.0)))) {
                break
            }
        }
        val newWidth = (bitmapWidth * (1.0) / (inSampleSize * (1.0))).toInt()
        val newHeight = (bitmapHeight * (1.0) / (inSampleSize * (1.0))).toInt()

        val matrix = Matrix()
        matrix.postScale(newWidth.toFloat() / bitmapWidth, newHeight.toFloat() / bitmapHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true)
    }

    /**
     * 调整图片大小
     */
    @JvmStatic
    fun zoomImage(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
        // Scales each axis independently to the exact target size, so aspect ratio is not kept;
        // 200x100 to 100x100 uses factors 0.5 and 1.0.
        val width = bgimage.width.toFloat()
        val height = bgimage.height.toFloat()
        val matrix = Matrix()
        matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)
        return Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
    }

    /**
     * Encodes as WEBP at the given quality into memory and returns the bytes, or null if encoding
     * throws.
     */
    @JvmStatic
    fun bmpToByteArray(bmp: Bitmap, quality: Int, needRecycle: Boolean): ByteArray? {
        try {
            ByteArrayOutputStream().use {
                bmp.compress(Bitmap.CompressFormat.WEBP, quality, it)
                // Recycling comes only after compress has written the encoded bytes into the
                // stream, so the returned array does not depend on the recycled pixels.
                if (needRecycle) {
                    bmp.recycle()
                }

                return it.toByteArray()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun startImagePicker(
        activity: Activity?,
        requestCode: Int
    ) {
        activity?.run {
            // An image MIME type limits the pick to images. The result arrives in the activity's
            // onActivityResult under requestCode, where handleImagePickResult can read it.
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Load bitmap while dodge the image-memory-excess crashes
     */
    @JvmStatic
    fun handleImagePickResult(activity: Activity?, data: Intent?): Bitmap? {
        if (null != data && activity != null) {
            var result: Bitmap? = null

            (activity.windowManager.defaultDisplay).let {
                // Both bounds are the longer display side, as in the context-based
                // getScaledBitmapSafely.
                val maxLength = max(it.width, it.height)
                // OutOfMemoryError is an Error rather than an Exception, so it has its own catch;
                // either failure leaves result null.
                try {
                    // A data URI returns at once, even when decoding gives null, so the extras
                    // bitmap is read only when the intent carries no URI.
                    data.data?.let { uri ->
                        return getScaledBitmapSafely(activity.contentResolver, uri, maxLength, maxLength)
                    }
                    // A Bitmap under the "data" extra is already decoded, so it is shrunk with
                    // compressBitmap instead of being read again.
                    data.extras?.run {
                        if (containsKey("data")) {
                            get("data")?.let {
                                if (it is Bitmap) {
                                    result = compressBitmap(it, maxLength, maxLength)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }
            }
            return result
        } else {
            return null
        }
    }

    @JvmStatic
    fun handleImagePickResult(activity: Activity?, data: Intent?, width: Int, height: Int): Bitmap? {
        if (null != data && activity != null) {
            var result: Bitmap? = null
            try {
                // The let block ends in an assignment and yields Unit, so the elvis branch runs
                // only when the intent has no data URI. Unlike the other overload, the caller's
                // width and height are the bounds.
                data.data?.let { uri ->
                    result = getScaledBitmapSafely(activity.contentResolver, uri, width, height)
                } ?: data.extras?.run {
                    if (containsKey("data")) {
                        get("data")?.let {
                            if (it is Bitmap) {
                                result = compressBitmap(it, width, height)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }
            return result
        } else {
            return null
        }
    }

    @JvmStatic
    fun Bitmap.saveBitmapToLocalPath(context: Context): String {
        // The file name holds month, day and time to the second but no year, so two saves within
        // the same second write to the same file.
        val formatDateTime = SimpleDateFormat("MM-ddHH:mm:ss", Locale.getDefault())
            .format(Date(System.currentTimeMillis()))
        val file = File(context.filesDir, "$formatDateTime.jpg")
        try {
            // Writes JPEG at quality 100. use closes the stream even when compress or flush
            // throws, and such an exception skips the path return.
            FileOutputStream(file).use { fileOutputStream ->
                this.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            return file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @JvmStatic
    fun getRealPathFromUri(context: Context?, uri: Uri?): String? {
        // Picks the lookup that fits the kind of URI
        return context.safeLet(uri) { _context, _uri ->
            when {
                "file".equals(_uri.scheme, ignoreCase = true) -> getRealPathFromUri_Byfile(_context, _uri)
                // Document URIs go to the MediaStore id lookup. A URI that is neither a file URI
                // nor a document is queried directly for its DATA column.
                DocumentsContract.isDocumentUri(_context, _uri) -> getRealPathFromUri_AboveApi19(_context, _uri)
                else -> getRealPathFromUri_Api11To18(_context, _uri)
            }
        }
    }

    private fun getRealPathFromUri_Byfile(context: Context, uri: Uri): String {
        val uriStr: String = uri.toString()
        return Uri.decode(uriStr.substring(uriStr.indexOf(":") + 3))
    }

    private fun getRealPathFromUri_AboveApi19(context: Context, uri: Uri): String? {
        // Only an "image:id" document id such as "image:42" is looked up; any other id gives null.
        val wholeID = DocumentsContract.getDocumentId(uri)

        // Split at colon, use second item in the array
        val parts = wholeID.split(":")
        if (parts.size < 2 || parts[0] != "image") return null
        val id = parts[1]
        val column = arrayOf(MediaStore.Images.Media.DATA)

        // The id is bound to the ? placeholder through selectionArgs instead of being joined into
        // the selection text.
        val sel = MediaStore.Images.Media._ID + "=?"
        var path: String? = null
        try {
            context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                sel, arrayOf(id), null
            )?.use { cursor ->
                val columnIndex = cursor.getColumnIndex(column[0])
                // Only the first matching row is read; no row leaves the path null.
                path = if (cursor.moveToFirst()) {
                    cursor.getString(columnIndex)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return path
    }

    private fun getRealPathFromUri_Api11To18(context: Context, uri: Uri): String? {
        var filePath: String? = null
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            // Calling loadInBackground directly runs the query on the calling thread.
            val loader = CursorLoader(context, uri, projection, null, null, null)
            loader.loadInBackground()?.use { cursor ->
                cursor.moveToFirst()
                // The result of moveToFirst is ignored. On an empty cursor or a missing column,
                // getString throws and the catch leaves the path null.
                filePath = cursor.getString(cursor.getColumnIndex(projection[0]))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filePath
    }

    // API 11 以下的
    private fun getRealPathFromUri_BelowApi11(context: Context, uri: Uri): String? {
        // Does the same DATA-column lookup through ContentResolver.query instead of a
        // CursorLoader. An empty result throws inside the try and gives null.
        var filePath: String? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        try {
            context.contentResolver.query(uri, projection, null, null, null)
                ?.use { cursor ->
                    cursor.moveToFirst()
                    val index = cursor.getColumnIndex(projection[0])
                    filePath = cursor.getString(index)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return filePath
    }
}
