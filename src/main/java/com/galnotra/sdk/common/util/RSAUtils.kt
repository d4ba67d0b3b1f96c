/*
 * RSA helpers over Base64 keys: public-key encryption, SHA1withRSA signing with a PKCS#8 private
 * key, verification with an X.509 public key, and reading a PEM-style key body from a raw
 * resource. readKeyFromRaw yields the bare Base64 text that the other methods decode. A signature
 * from encryptWithPrivateKey checks with verify given the matching public key.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.util.Base64
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.regex.Pattern
import javax.crypto.Cipher

object RSAUtils {
    const val RSA = "RSA"

    /**初始密钥长度*/
    const val DEFAULT_KEY_SIZE = 2048

    const val ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding"

    /**
     * Bad Base64, an invalid key or oversized data throws to the caller; with PKCS#1 padding a
     * 2048-bit key accepts at most 256-11 = 245 bytes of input.
     */
    @Throws(Exception::class)
    fun encryptByPublicKey(data: String, publicKey: String?): String {
        val keyBytes = Base64.decode(publicKey, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(keyBytes)
        val keyFactory = KeyFactory.getInstance("RSA")
        val key: PublicKey = keyFactory.generatePublic(x509KeySpec)
        // 对数据加密
        val cipher = Cipher.getInstance(ECB_PKCS1_PADDING)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val encryptedData = cipher.doFinal(data.toByteArray())
        // NO_WRAP keeps the ciphertext on a single line.
        return String(Base64.encode(encryptedData, Base64.NO_WRAP))
    }

    fun readKeyFromRaw(context: Context?, rawId: Int): String? {
        if (context == null || rawId <= 0) {
            return null
        }
        try {
            // These match whole dashed header and footer lines such as a BEGIN PUBLIC KEY line;
            // the loop skips the header, stops at the footer and joins the trimmed lines in
            // between.
            val begin = Pattern.compile("-+\\s*BEGIN[\\s,\\w]+KEY\\s*-+")
            val end = Pattern.compile("-+\\s*END[\\s,\\w]+KEY\\s*-+")
            val buffer = StringBuilder()
            val stream = context.resources.openRawResource(rawId)
            stream.bufferedReader().use { reader ->
                // skip the BEGIN line and stop reading at the END line
                while (true) {
                    val str = reader.readLine() ?: break
                    if (begin.matcher(str).matches()) {
                        continue
                    }
                    if (end.matcher(str).matches()) {
                        break
                    }
                    buffer.append(str.trim())
                }
            }
            return buffer.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Null means no context, a non-positive id, or a failure while reading.
        return null
    }

    fun verify(value: String?, key: String?, sign: String?): Boolean {
        if (value == null || key == null || sign == null) {
            return false
        }
        // Any failure, including malformed Base64 or an unsuitable key, returns false rather than
        // throwing.
        try {
            val keyBytes = Base64.decode(key, Base64.DEFAULT)
            val x509KeySpec = X509EncodedKeySpec(keyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(x509KeySpec)
            val signature = Signature.getInstance("SHA1WithRSA")
            signature.initVerify(publicKey)
            signature.update(value.toByteArray(Charset.forName("utf-8")))
            return signature.verify(Base64.decode(sign, Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Signs rather than encrypts: the result is a Base64 SHA1withRSA signature over the UTF-8
     * bytes of value, or null on null input or any failure.
     */
    fun encryptWithPrivateKey(value: String?, key: String?): String? {
        if (value == null || key == null) {
            return null
        }
        try {
            val buffer = Base64.decode(key, Base64.DEFAULT)
            //生成私钥
            val keySpec = PKCS8EncodedKeySpec(buffer)
            val keyFactory = KeyFactory.getInstance("RSA")
            val privateKey = keyFactory.generatePrivate(keySpec)
            val signature = Signature.getInstance("SHA1WithRSA")
            signature.initSign(privateKey)
            signature.update(value.toByteArray(Charset.forName("utf-8")))
            // DEFAULT encoding wraps long output, so a 2048-bit signature spans several lines and
            // ends with a newline.
            return String(Base64.encode(signature.sign(), Base64.DEFAULT))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
