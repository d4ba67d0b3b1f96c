/*
 * Validates account, password and code input and maps it to request parameters. The checks run in
 * the order account, password, code, so the first failing check decides which error code is
 * thrown. Account and code are sent as given, while the password is sent only as an MD5 hash of
 * itself plus a fixed suffix.
 */
package com.galnotra.sdk.account.base.pass

import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.common.util.ParamsUtils
import com.galnotra.sdk.core.async.GeneralException

internal object PassAuthParamsConverter : PassParamsConverter<PassParams> {

    override fun convert(params: PassParams, context: PassContext): Map<String, String> {
        val account = params.account
        val code = params.code
        val pwd = params.pwd
        if (account.isNullOrBlank() || !account.contains("@")) {
            throw GeneralException(40000006, "account is invalid", null)
        }
        if (!ParamsUtils.isValidPassword(pwd)) {
            throw GeneralException(40000007, "pwd is invalid", null)
        }
        if (code.isNullOrBlank()) {
            throw GeneralException(40000008, "code is invalid", null)
        }
        return mutableMapOf<String, String>().apply {
            put("account", account)
            put("code", code)

            // 添加后缀后进行 MD5 加密
            EncryptUtils.encryptMD5("${pwd}PassHandler")?.let {
                this["pass"] = it
            }
        }
    }
}
