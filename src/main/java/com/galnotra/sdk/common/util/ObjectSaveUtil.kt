/*
 * Saves Java-serialized objects either into one private SharedPreferences file, as uppercase hex
 * strings under a key, or into private files named fileName plus ".dat". saveObject serializes
 * with ObjectOutputStream and hex-encodes through bytesToHexString. readObject reverses this with
 * StringToBytes and ObjectInputStream. The file pair writes and reads Serializable objects
 * directly and reports each call and failure through LLog. Caught failures never propagate: saves
 * log them, and reads return null.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.io.StreamCorruptedException
import java.util.Locale
import kotlin.jvm.JvmStatic

object ObjectSaveUtil {
    /**
     * Every keyed value, whichever saveObject wrote it, lives in this single preferences file.
     */
    private const val FILE_NAME = "login_data_save"

    /**
     * Key used by the two-argument saveObject.
     */
    const val USER_KEY = "loginResult"
    const val USER_DETAIL_KEY = "loginResult_detail"

    /**
     * 保存对象
     */
    fun saveObject(context: Context, t: Any?) {
        try {
            val preferences = context.getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE
            )
            val editor = preferences.edit()

            val bos = ByteArrayOutputStream()
            val os = ObjectOutputStream(bos)
            // A non-Serializable t makes writeObject throw NotSerializableException, an
            // IOException caught below; a null t writes a null reference.
            os.writeObject(t)
            editor.putString(USER_KEY, bytesToHexString(bos.toByteArray()))
            // apply commits the edit asynchronously.
            editor.apply()
        } catch (e: IOException) {
            e.printStackTrace()
            LLog.e("","保存obj失败")
        }
    }

    /**
     * 保存对象
     */
    @JvmStatic
    fun saveObject(context: Context, key:String?, t: Any?) {
        try {
            val preferences = context.getSharedPreferences(
                    FILE_NAME,
                    Context.MODE_PRIVATE
            )
            val editor = preferences.edit()

            val bos = ByteArrayOutputStream()
            val os = ObjectOutputStream(bos)
            os.writeObject(t)
            editor.putString(key, bytesToHexString(bos.toByteArray()))
            editor.apply()
        } catch (e: IOException) {
            LLog.e("","failed to save obj",e)
        }
    }

    @JvmStatic
    fun bytesToHexString(bArray: ByteArray?): String? {
        if (bArray == null) {
            return null
        }
        if (bArray.isEmpty()) {
            return ""
        }
        // Initial capacity is the byte count; the output is twice that, so the buffer grows as
        // needed.
        val sb = StringBuffer(bArray.size)
        var sTemp: String
        for (i in bArray.indices) {
            // Masking with 0xFF maps negative bytes to 0..255; for example, -1 becomes "ff".
            sTemp = Integer.toHexString(0xFF and bArray[i].toInt())
            // Single-digit values are padded; for example, 10 gives "a", written as "0A".
            if (sTemp.length < 2) {
                sb.append(0)
            }
            sb.append(sTemp.uppercase(Locale.getDefault()))
        }
        return sb.toString()
    }


    /**
     * 加载对象
     *
     */
    @JvmStatic
    fun readObject(context: Context, key:String?): Any? {
        try {
            val preferences = context.getSharedPreferences(
                FILE_NAME,
                Context.MODE_PRIVATE
            )
            // A missing key yields "", which skips decoding and returns null.
            val objBytesString: String = preferences.getString(key, "") ?: ""
            if (objBytesString.isNotEmpty()) {
                val data = StringToBytes(objBytesString)
                val bis = ByteArrayInputStream(data)
                val import = ObjectInputStream(bis)
                // Returns the object as Any; the caller must cast it.
                return import.readObject()
            }
        } catch (e: StreamCorruptedException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        // Null for a missing key or a stream or class error.
        return null
    }

    /** 从十六进制字符串到字节数组转换  */
    fun StringToBytes(data: String?): ByteArray? {
        // Decodes the hex produced by bytesToHexString; null or empty input, an odd length or any
        // non-hex character gives null.
        var hexString = data
        if (hexString.isNullOrEmpty()) {
            return null
        }
        // Uppercasing first lets lowercase digits pass the range checks below.
        hexString = hexString.uppercase(Locale.getDefault())
        hexString = hexString.trim()
        val len = hexString.length
        if (len % 2 != 0) {
            return null
        }
        var d: Byte
        val bytes = ByteArray(len / 2)
        var i = 0
        while (i < hexString.length) {
            var achar0 = hexString[i].code
            var achar1 = hexString[i + 1].code
            // Rejects anything outside '0'-'9' and 'A'-'F' in either character of the pair.
            if (achar0 < '0'.code) {
                return null
            }
            if (achar0 > '9'.code && achar0 < 'A'.code) {
                return null
            }
            if (achar0 > 'F'.code) {
                return null
            }
            if (achar1 < '0'.code) {
                return null
            }
            if (achar1 > '9'.code && achar1 < 'A'.code) {
                return null
            }
            if (achar1 > 'F'.code) {
                return null
            }
            // Maps '0'-'9' to 0-9 and 'A'-'F' to 10-15.
            achar0 -= if (achar0 < 'A'.code) {
                '0'.code
            } else {
                'A'.code - 10
            }
            achar1 -= if (achar1 < 'A'.code) {
                '0'.code
            } else {
                'A'.code - 10
            }
            // High digit shifted by 4 plus the low digit; for example, "7F" gives 127, and "FF"
            // gives 255, stored as byte -1.
            d = ((achar0 shl 4) + (achar1 shl 0)).toByte()
            bytes[i / 2] = d
            i += 2
        }
        return bytes
    }

    @JvmStatic
    fun <T: Serializable> saveSerializableFile(context: Context, objectToSave: T?, fileName: String) {
        // This trace report is gated by LLog's level like any TRACE report.
        LLog.reportTraceLog("saveSerializable","SerializableManager","=== $fileName")
        var objectOutputStream: ObjectOutputStream? = null
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = context.openFileOutput("$fileName.dat", Context.MODE_PRIVATE)
            objectOutputStream = ObjectOutputStream(fileOutputStream)
            objectOutputStream.writeObject(objectToSave)
            // The finally block closes again, so the streams are released even when writeObject
            // throws.
            objectOutputStream.close()
            fileOutputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
            // Logs locally and reports at ERROR level through LLog.
            LLog.re("SerializableManager","=== $e")
        } finally {
            try {
                objectOutputStream?.close()
                fileOutputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                LLog.re("SerializableManager","=== Exception $e")
            }
        }
    }

    @JvmStatic
    fun <T: Serializable> readSerializableFile(context: Context, fileName: String): T? {
        LLog.reportTraceLog("readSerializable","SerializableManager","=== $fileName")
        var result: T? = null
        var fileInputStream: FileInputStream? = null
        try {
            // A missing file throws FileNotFoundException, an IOException, which leads to an error
            // report and null.
            fileInputStream = context.openFileInput("$fileName.dat")
            val objectInputStream = ObjectInputStream(fileInputStream)
            result = objectInputStream.readObject() as T
            objectInputStream.close()
            fileInputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
            LLog.re("SerializableManager","=== $e")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            LLog.re("SerializableManager","=== $e")
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Null on any caught failure, or when null was saved.
        return result
    }


}
