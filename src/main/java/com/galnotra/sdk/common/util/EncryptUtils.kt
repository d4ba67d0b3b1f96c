/*
 * Provides string helpers for a device-info payload: reversible password-based encryption to
 * uppercase hex, MD5 hex digests, Base64 conversion, and timestamp scrambling. encrypt and decrypt
 * rebuild the same key, salt and iteration count on every call, so text from encrypt decrypts back
 * to its UTF-8 source. encryptTimes chains toFullHexString into hexAddByte, and stringRandomCase
 * randomises letter case; both feed the header built in ExtendParmsEncode. No state is kept beyond
 * constants, and most failures are caught and printed or logged, returning null or an empty
 * string.
 */
package com.galnotra.sdk.common.util

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

object EncryptUtils {

    private const val TAG = "EncryptUtils"
    private const val KEY_PASSWORD = "PLACEHOLDER_PASSWORD"
    private const val KEY_SALT = "SALT0000"

    /**
     * The same name selects both the SecretKeyFactory in getPBEKey and the Cipher, and the salt
     * bytes plus ITERATION_COUNT form the PBEParameterSpec; changing any of these makes earlier
     * ciphertext undecryptable.
     */
    private const val ALGORITHM = "PBEWithMD5AndDES"
    private const val ITERATION_COUNT = 50
    /**
     * Returns null for null input or any caught failure; otherwise the ciphertext is hex-encoded
     * at two digits per byte and uppercased, so the result is twice the ciphertext byte count in
     * length.
     */
    fun encrypt(text: String?): String? {
        if (text == null) {
            return null
        }
        try {
            val pbeKey = getPBEKey(KEY_PASSWORD)
            val paramSpec = PBEParameterSpec(KEY_SALT.toByteArray(Charset.forName("UTF-8")), ITERATION_COUNT)
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.ENCRYPT_MODE, pbeKey, paramSpec)
            return bytesToHexString(cipher.doFinal(text.toByteArray(Charset.forName("UTF-8"))))?.uppercase()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Expects the hex form produced by encrypt; letter case does not matter because
     * Character.digit reads both cases. Returns null on null input or on a caught cipher failure
     * such as a bad block length or padding.
     */
    fun decrypt(text: String?): String? {
        if (text == null) {
            return null
        }
        try {
            val pbeKey = getPBEKey(KEY_PASSWORD)
            val paramSpec = PBEParameterSpec(KEY_SALT.toByteArray(Charset.forName("UTF-8")), ITERATION_COUNT)
            val cipher = Cipher.getInstance(ALGORITHM)
            cipher.init(Cipher.DECRYPT_MODE, pbeKey, paramSpec)
            return  String(cipher.doFinal(hexStringToByteArray(text)), Charsets.UTF_8)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Builds the key from the password characters alone; salt and iteration count are supplied
     * separately through PBEParameterSpec when the cipher is initialised. A null password yields a
     * null key.
     */
    private fun getPBEKey(password: String?): Key? {
        if (password == null) {
            return null
        }
        try {
            val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
            return keyFactory.generateSecret(PBEKeySpec(password.toCharArray()))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeySpecException) {
            e.printStackTrace()
        }

        return null
    }

    private fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder()
        if (src != null && src.isNotEmpty()) {
            for (b in src) {
                // Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes 255 and
                // prints as "ff" instead of a sign-extended value.
                val v = b.toInt() and 0xFF
                val hv = Integer.toHexString(v)
                // Pads single digits, e.g. 10 gives "a" and is written "0a", so each byte always
                // takes two lowercase characters.
                if (hv.length < 2) {
                    stringBuilder.append(0)
                }
                stringBuilder.append(hv)
            }
            return stringBuilder.toString()
        }
        // Null or empty input returns null rather than an empty string.
        return null
    }

    private fun hexStringToByteArray(s: String?): ByteArray? {
        if (s == null) {
            return null
        }
        val len = s.length
        // Each pair of characters becomes one byte, so the input must have even length; an odd
        // length makes s[i + 1] index past the end.
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            // The high digit is shifted four bits, e.g. "3F" gives (3 shl 4) + 15 = 63.
            data[i / 2] = (((Character.digit(s[i], 16) shl 4) + Character.digit(s[i + 1], 16)).toByte())
            i += 2
        }
        return data
    }

    /**
     * Returns the lowercase hex of the MD5 digest of the UTF-8 bytes, 32 characters for any
     * non-null input, or null for null.
     */
    @JvmStatic
    fun encryptMD5(text: String?): String? {
        if (text == null) {
            return null
        }
        try {
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(text.toByteArray(Charsets.UTF_8))
            return bytesToHexString(md5.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
    private val HEX = "0123456789ABCDEF".toCharArray()
    /**
     * Writes all 16 nibbles of the Long with the lowest nibble at the last index, so leading zeros
     * are kept: 255 gives "00000000000000FF", and -1 gives "FFFFFFFFFFFFFFFF" because masking with
     * 0xF keeps only the low four bits after each shift.
     */
    fun toFullHexString( num: Long): String {
        val highBit1 = 0xF
        val highBit2 = 16
        val sb = CharArray(highBit2)
        for (i in 0 until highBit2) {
            val offset = i * 4
            sb[highBit2 - 1 - i] = HEX[(num shr offset and highBit1.toLong()).toInt()]
        }
        return String(sb)
    }
    /**
     * Copies every character and replaces only even-index hex digits with the next value, wrapping
     * F to 0; odd-index digits stay as they are. Trace for "00000000000000FF": indexes 0 to 12
     * become '1', index 14 wraps to '0', index 15 stays, giving "101010101010100F". A non-hex
     * character makes toLong throw, which is logged, and an empty string is returned.
     */
    fun hexAddByte(num: String?): String? {
        if (num == null) {
            return null
        }
        try {
           val hex = CharArray(num.length)
            for ((index, value) in num.withIndex()){
            hex[index] = num[index]
                if(index  % 2==0) {
                    // 计算值
                    var item = num[index].toString().toLong(16)
                    item+=1
                    //目前字母是递增 0-f 越过边界到0开头
                    if (item > 15) {
                        item = 0
                    }
                    // Values 11 to 15 take this branch; values 0 to 10 are written from HEX in
                    // uppercase.
                    if(item>10&&item<16) {
                            if (((Math.random() * 1).toInt() % 2) == 0) {
                                hex[index] = HEX[item.toInt()] + ('a' - 'A')
                            }
                    }else{
                        hex[index] = HEX[item.toInt()]
                    }
                }
            }
            return String(hex)

        }catch (e:Exception){
            LLog.d(TAG, "hexAddByte fail", e)
        }
        return ""
    }

    /**
     * Returns an empty string for null, empty or non-alphanumeric input, since the pattern needs
     * one or more ASCII letters or digits. Otherwise each letter is flipped on its own draw:
     * (Math.random() * 6).toInt() yields 0 to 5, and the even results 0, 2 and 4 swap case, about
     * half the time. Digits are copied unchanged, so length is preserved.
     */
    fun stringRandomCase(string: String?): String{
        if (string == null) {
            return ""
        }
        try {
            var newName = CharArray(string.length)
           if(Pattern.matches("^[a-z0-9A-Z]+$", string)){
               string.forEachIndexed { index, element ->
               newName[index] = string[index]
                   var  ascii = string[index].code
                   if(Pattern.matches("^[a-zA-Z]+$", element.toString())){
                   if(((Math.random() * 6).toInt() % 2) == 0){
                       // swap the case of the letter
                       if (ascii in 65..90) {
                           ascii += 32
                       } else if (ascii in 97..122) {
                           ascii -= 32
                       }
                       newName[index] = ascii.toChar()
                   }
                   }
               }
               return if(newName.isNotEmpty()) String(newName) else ""
           }
        }catch (e:Exception){
            LLog.d(TAG, "stringRandomCase fail", e)
        }
        return ""
    }
    /**
     * Produces a 16-character scrambled hex form of the Long, e.g. 255 gives "101010101010100F" as
     * traced in hexAddByte.
     */
    fun encryptTimes(times: Long): String?{
        return hexAddByte(toFullHexString(times))
    }
    /**
     * Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so the result
     * is not a single bare token.
     */
    fun base64EncodeToString(str: String): String{
        return try {
            val bytes: ByteArray =  str.toByteArray(Charset.forName("UTF-8"))
            Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }
    /**
     * Decodes Base64 text, line breaks included, and reads the resulting bytes as UTF-8.
     */
    @JvmStatic
    fun base64DecodeToString(str: String): String{
        return try {
            val bytes: ByteArray =  str.toByteArray(Charset.forName("UTF-8"))
            String(Base64.decode(bytes, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            ""
        }
    }

}
