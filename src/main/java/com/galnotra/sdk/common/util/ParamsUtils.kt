/*
 * Static validators for phone numbers, emails, passwords and six-digit codes, plus random-string
 * and lenient integer helpers; none of them shares state.
 */
package com.galnotra.sdk.common.util

import android.text.TextUtils
import java.util.UUID
import java.util.regex.Pattern

object ParamsUtils {

    @JvmStatic
    fun isValidPhoneNum(content: String): Boolean {
        return (!TextUtils.isEmpty(content)) && (content.length < 19) && (content.length > 6)
    }

    @JvmStatic
    fun isValidEmailNum(content: String): Boolean {
        return content.contains("@")
    }

    @JvmStatic
    fun isValidPassword(content: String?): Boolean {
        // Needs at least one digit and one letter within 6 to 16 allowed characters: "abc123"
        // passes, "abcdef" fails.
        val REGEX = "(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9!@#\$%^&*()_+|~=`{}\\[\\]:\";'<>?,./-]{6,16})$"
        return Pattern.matches(REGEX, content)
    }

    @JvmStatic
    fun isValidVerificationVode(content: String?): Boolean {
        val REGEX = "([0-9]{6,6})$"
        return Pattern.matches(REGEX, content)
    }

    @JvmStatic
    fun getStringRandom(length: Int): String {
        if (length > 32) {
            return ""
        }

        val uuid = UUID.randomUUID()
        val uuidStr = uuid.toString()
        // The dashless UUID is 32 hex characters, hence the cap above; length 8 keeps its first 8.
        val durNumStr = uuidStr.replace("-", "").substring(0, length)
        return durNumStr
    }

    @JvmStatic
    fun isNumeric(str: String?): Boolean {
        // An empty string matches, since the star allows zero digits.
        val pattern = Pattern.compile("[0-9]*")
        return pattern.matcher(str).matches()
    }

    @JvmStatic
    fun safeParseInteger(key: String?): Int {
        var id = -1
        if (!TextUtils.isEmpty(key)) {
            try {
                // Empty or unparsable input, such as "12a", yields -1.
                id = key?.toInt() ?: -1
            } catch (e: Exception) {
                LLog.e("parse_int", e.toString())
            }
        }
        return id
    }
}
