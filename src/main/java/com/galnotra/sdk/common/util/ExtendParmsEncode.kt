package com.galnotra.sdk.common.util

import android.content.Context
import android.text.TextUtils
import com.galnotra.sdk.base.SDKRuntime
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.HashMap
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

object ExtendParmsEncode {

    private const val TAG = "ExtendParmsEncode"
    private const val BUFFER_SIZE: Long = 8096
    /**
     * Filled lazily by getEnCodeNumber and never reset, so the debug flag seen at the first
     * successful load decides the key for every later call.
     */
    private var enCodeKey = ""

    @JvmStatic
    fun getDeviceInfo(context: Context): String {
        return try {
            val keyID = context.resources.getIdentifier("ls_pbk", "raw", context.packageName)
            getDeviceInfo(RSAUtils.readKeyFromRaw(context, keyID) ?: "")
        }catch (e : Exception){
            LLog.d(TAG, "getDeviceInfo fail", e)
            ""
        }
    }

    @JvmStatic
    fun getEnCodeNumber(context: Context, params: String?): String?{
        try {
            if(TextUtils.isEmpty(enCodeKey)) {
                val isDebug = SDKRuntime.getInstance().configParmsInfo.isSDKDebug
                val keyID = if (isDebug)"ls_enc_d" else "ls_enc_r"
                val raw = context.resources.getIdentifier(
                    keyID,
                    "raw",
                    context.packageName
                )
                enCodeKey = RSAUtils.readKeyFromRaw(context, raw) ?: ""
            }

            return RSAUtils.encryptByPublicKey(params?:"", enCodeKey)
        }catch (e:Exception){
            e.printStackTrace()
        }
        // On any failure the input is returned unencrypted, or null when params was null.
        return params
    }

    /**
     * Output is head, then the hashed check, then ciphertext; head is the 16-character
     * encryptTimes value for the same millisecond stored in the JSON. Any exception yields an
     * empty string.
     */
    fun getDeviceInfo(key:String): String {
        try {
            val time = System.currentTimeMillis()
            val deviceMap:HashMap<String,String> = HashMap()
            deviceMap["cpu"] = DeviceUtils.retrieveDeviceAbi()
            deviceMap["timestamp"] = time.toString()
            val head = EncryptUtils.encryptTimes(time)
            val nemHead = hashMapToJson(deviceMap)
            val encrypt =  RSAUtils.encryptByPublicKey(nemHead, key)
            // The MD5 covers head plus ciphertext and is re-cased at random only afterwards, so
            // its letters differ in case between calls even for equal input.
            val buffMD5 = getBufferMD5("$head$encrypt".toByteArray(Charsets.UTF_8))
            val finallyStr = head + EncryptUtils.stringRandomCase(buffMD5) + encrypt
            return finallyStr
        }catch (e:Exception){
            e.printStackTrace()
        }

        return ""
    }

    /*
    * Map 转JOSN
    * */
    fun hashMapToJson(map: HashMap<*,*>): String {
        // Writes every key and value as quoted strings via toString, without escaping; e.g.
        // {cpu=x86} gives {"cpu":"x86"}. An empty map has no comma, so lastIndexOf returns -1 and
        // substring throws.
        val builder = StringBuilder("{")
        map.entries.forEach {
                    val k = it.key
                    val v = it.value
                    builder.append("\"").append(k).append("\":").append("\"").append(v).append("\",")

                }
        return StringBuilder(builder.substring(0,
            builder.lastIndexOf(","))).append("}")
            .toString()
    }


    /*
    * 使用 Nio获取指定 MD5
    * */
    private fun getBufferMD5(targetFile: ByteArray?): String? {
        // Null or empty input returns null, while a caught failure returns an empty string.
        if (targetFile == null || targetFile.isEmpty()) {
            return null
        }
        try {
            val md5 = MessageDigest.getInstance("MD5")
            val len = targetFile.size
            var offset: Long = 0
            var read: Int
            // Feeds the array in BUFFER_SIZE slices; 10000 bytes go as 8096 then 1904, and the
            // loop stops once offset * 8096 reaches the length.
            while ((offset * BUFFER_SIZE) < len) {
                read = (len - offset * BUFFER_SIZE).coerceAtMost( BUFFER_SIZE).toInt()
                val byteBuffer = ByteBuffer.wrap(targetFile,
                    (offset * BUFFER_SIZE).toInt(),
                    read)
                md5.update(byteBuffer)
                offset++
            }
            return ObjectSaveUtil.bytesToHexString(md5.digest())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }



}
