/*
 * Offers stateless file and asset helpers for an Android SDK: reading raw resources, assets and
 * streams into text, JSON, drawables or Properties, copying packaged resources to disk, sizing
 * files and probing remote URLs. Readers share readContentFromStream, and the two copy methods
 * share one check-then-copy pattern. Nearly every method catches its own exceptions and reports
 * failure as null, false or an empty string instead of throwing.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import com.galnotra.sdk.base.ext.safeLet
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.nio.charset.Charset
import java.util.Properties

object FileUtils {

    private const val TAG = "FileUtils"

    /**
     * Rebuilt from the external storage directory on every read rather than cached.
     */
    @JvmStatic
    val SDCardEmulatorUUIDRecordPath: String
        get() = Environment.getExternalStorageDirectory().path + "/.lilith_sdk_config/lilith_sdk_emulator.properties"

    @JvmStatic
    val SDCardOddDeviceUUIDRecordPath: String
        get() = Environment.getExternalStorageDirectory().path + "/.lilith_sdk_config/lilith_sdk_odd_device.properties"

    // Returns the least recently modified existing file in the directory
    fun getFirstFile(dir: File?): File? {
        // A missing path, a plain file or a null directory all yield null.
        return if (dir != null && dir.exists() && dir.isDirectory) {
            val fileList = dir.listFiles()
            // listFiles() can return null on an I/O error, and an empty directory makes
            // minByOrNull return null; when several files share the oldest timestamp, the first
            // one listed wins.
            fileList?.filter { it?.exists() == true }?.minByOrNull { it.lastModified() }
        } else null
    }

    /**
     * walk() visits the starting entry too, so a directory's own length() is added to its
     * contents; a null file gives 0.
     */
    fun getFileSize(file: File?): Long {
        var fileSize = 0L
        file?.walk()?.forEach { f ->
            fileSize += f.length()
        }
        return fileSize
    }

    private const val BUFFER_SIZE = 8096 //缓冲区大小


    internal fun readContentFromStream(stream: InputStream?): String {
        val sb = StringBuilder()

        try {
            // lines splits on \n, \r\n or \r and drops the final terminator, so "a\r\nb\n" comes
            // back as "a\nb"; useLines closes the stream, and a null stream leaves the result
            // empty.
            stream?.reader()?.buffered()?.useLines { lines ->
                var isFirst = true
                lines.forEach {
                    if (!isFirst) {
                        sb.append('\n')
                    }
                    isFirst = false
                    sb.append(it)
                }
            }
        } catch (e: Exception) {
            // Text appended before the failure is kept, so a broken read can return partial
            // content instead of signalling an error.
            e.printStackTrace()
        }
        return sb.toString()
    }

    @JvmStatic
    fun readContentFromRaw(context: Context?, rawId: Int): String? {
        // Gives null for a null context or a missing resource id; read errors are swallowed inside
        // readContentFromStream.
        return try {
            context?.let {
                val stream = it.resources.openRawResource(rawId)
                readContentFromStream(stream)
            }
        } catch (e: Exception) {
            LLog.d(TAG, "readContentFromRaw fail", e)
            null
        }
    }

    @JvmStatic
    fun readContentFromAsset(context: Context?, path: String?): String? {
        return context.safeLet(path) { cont, p ->
            try {
                val stream = cont.assets.open(p)
                readContentFromStream(stream)
            } catch (e: Exception) {
                LLog.d(TAG, "readContentFromAsset fail", e)
                null
            }
        }
    }

    @JvmStatic
    fun loadDrawableFromAsset(context: Context?, path: String?, density: Int): Drawable? {
        return context.safeLet(path) { cont, p ->
            try {
                cont.assets.open(p).use {
                    // This non-local return still runs use's close of the asset stream; a stream
                    // the decoder cannot parse gives null.
                    val bitmap = BitmapFactory.decodeStream(it) ?: return@safeLet null
                    // Setting the bitmap density lets BitmapDrawable scale it against the
                    // resources' display density.
                    bitmap.density = density
                    BitmapDrawable(cont.resources, bitmap)
                }
            } catch (e: Exception) {
                LLog.d(TAG, "loadDrawableFromAsset fail", e)
                null
            }
        }
    }

    // Returns true only when the target file already exists with the same size
    fun copyRawToPath(context: Context?, rawId: Int, file: File?): Boolean {
        if (context == null || file == null) {
            return false
        }

        try {
            context.resources.openRawResource(rawId).use { stream ->
                if (file.exists()) {
                    // available() stands in for the resource size, so a same-size file is treated
                    // as already copied; a different size deletes it and copies again.
                    if (file.length() == stream.available().toLong()) {
                        return true
                    } else {
                        file.delete()
                    }
                }

                file.parentFile?.mkdirs()
                // If createNewFile returns false nothing is written, and the method still returns
                // false.
                if (file.createNewFile() && file.exists()) {
                    val fos = FileOutputStream(file)
                    fos.use {
                        val buffer = ByteArray(BUFFER_SIZE)
                        var byteCount: Int
                        // Copies in BUFFER_SIZE chunks until read returns -1, the end of the
                        // stream.
                        while ((stream.read(buffer)).also { byteCount = it } > 0) {
                            it.write(buffer, 0, byteCount)
                        }
                    }
                }
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    // Returns true only when the target file already exists with the same size
    fun copyAssetToPath(context: Context?, assetpath: String?, file: File?): Boolean {
        if (context == null || assetpath == null || file == null) {
            return false
        }

        try {
            // Same check-then-copy steps as copyRawToPath, reading from an asset path instead of a
            // raw id.
            context.assets.open(assetpath).use { stream ->
                if (file.exists()) {
                    if (file.length() == stream.available().toLong()) {
                        return true
                    } else {
                        file.delete()
                    }
                }

                file.parentFile?.mkdirs()
                if (file.createNewFile() && file.exists()) {
                    val fos = FileOutputStream(file)
                    fos.use {
                        val buffer = ByteArray(BUFFER_SIZE)
                        var byteCount: Int
                        while ((stream.read(buffer)).also { byteCount = it } > 0) {
                            it.write(buffer, 0, byteCount)
                        }
                    }
                }
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun getFileExtension(file: String?): String {
        var ret: String = ""
        if (!file.isNullOrEmpty()) {
            // Takes the text after the last dot: "archive.tar.gz" gives "gz", while a name with no
            // dot, like "readme", comes back whole.
            val arr = file.split(".")
            if (arr.isNotEmpty()) ret = arr.last()
        }
        return ret
    }

    @JvmStatic
    fun loadPropertiesFromFile(path: String?): Properties? {
        var ret: Properties? = null
        // A null path, a missing file or a directory all leave ret null.
        path?.let { p ->
            val file = File(p)
            if (file.exists() && !file.isDirectory) {
                try {
                    val fis = FileInputStream(file)
                    // ret is set before load runs, which keeps the !! below non-null; a parse
                    // error resets it to null.
                    ret = Properties()
                    fis.use { input ->
                        ret!!.load(input)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ret = null
                }
            }
        }
        return ret
    }

    @JvmStatic
    fun exportPropertiesToFile(properties: Properties, path: String, append: Boolean) {
        val file = File(path)
        if (file.isDirectory) {
            return
        }
        try {
            if (!file.exists()) {
                file.parentFile.let { parent ->
                    if (parent != null) {
                        if (!parent.exists()) {
                            parent.mkdirs()
                        }
                    }
                }

                file.createNewFile()
            }
            if (file.exists()) {
                // With append true, store adds a new block after the old content, including its
                // own date comment, instead of replacing it.
                val fos = FileOutputStream(file, append)
                fos.use {
                    properties.store(it, null)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fileIsExistInNetWork(urlStr: String?): Boolean {
        return try {
            // Blocks the calling thread on the network; a null or malformed URL, a connection
            // failure or an HTTP error status all end up in the catch and return false.
            val conn = URL(urlStr).openConnection()
            conn.getInputStream().close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @JvmStatic
    fun loadJSONFromAsset(context: Context, fileName: String): JSONObject? {
        return try {
            val stream: InputStream = context.assets.open(fileName)
            stream.use {
                // available() sets the buffer size and a single read fills it; invalid JSON throws
                // JSONException, which is caught and returns null.
                val size: Int = stream.available()
                val buffer = ByteArray(size)
                stream.read(buffer)
                val json = String(buffer, Charset.forName("UTF-8"))
                JSONObject(json)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
