/*
 * Validates change-password input and turns it into the request parameter map. convert throws a
 * GeneralException before building anything, so bad input never reaches the server call. The map
 * holds the app id, the encoded account, and MD5 hashes of the old and new passwords, each with a
 * fixed suffix appended.
 */
package com.galnotra.sdk.account.base.pass

import android.text.TextUtils
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.common.util.ExtendParmsEncode
import com.galnotra.sdk.common.util.ParamsUtils
import com.galnotra.sdk.core.async.GeneralException

internal object ChangePassAuthParamsConverter : PassParamsConverter<ChangePassParams> {

    override fun convert(params: ChangePassParams, context: PassContext): Map<String, String> {
        val account = params.account
        val newPwd = params.newPwd
        val oldPwd = params.oldPwd

        // The account must be non-blank and contain an @; for example "a@b" passes and "ab" fails.
        if (account.isNullOrBlank() || !account.contains("@")) {
            throw GeneralException(40000006, "account is invalid", null)
        }
        if (!checkPass(oldPwd, newPwd)) {
            throw GeneralException(40000007, "pass is invalid", null)
        }
        // mutableMapOf 是有序的 LinkedHashMap
        return mutableMapOf<String, String>().apply {
            SDKRuntime.getInstance().configParmsInfo.appId.let {
                this["app_id"] = it
            }
            // 对账号加密
            ExtendParmsEncode.getEnCodeNumber(
                SDKRuntime.getInstance().applicationContext,
                account)?.let {
                    this["account"] = it
            }

            // If an encoder returns null, that key is left out of the map rather than failing the
            // request.
            EncryptUtils.encryptMD5("${oldPwd}PassHandler")?.let {
                this["old_pass"] = it
            }

            // 进行加密
            EncryptUtils.encryptMD5("${newPwd}PassHandler")?.let {
                this["pass"] = it
            }
        }
    }

    /**
     * True only when both passwords are non-empty, both pass isValidPassword and they differ; for
     * example, an old and new password that are equal return false.
     */
    private fun checkPass(oldPwd: String?, newPwd: String?): Boolean {
        return !(TextUtils.isEmpty(oldPwd) ||
                TextUtils.isEmpty(newPwd) ||
                !ParamsUtils.isValidPassword(oldPwd) ||
                !ParamsUtils.isValidPassword(newPwd) ||
                oldPwd == newPwd)
    }

}
