/*
 * Checks EmailLoginParams and turns them into the flat string map used by the auth request. Bad
 * input throws GeneralException before any map is built: 40000006 for a missing account or one
 * without "@", and 40000011 when neither code nor password is given. When both are present,
 * password login wins. Both branches send the trimmed account as account and player_id and the
 * session id as text, with login_mode 4 for password and 1 for code.
 */
package com.galnotra.sdk.account.base.auth

import android.text.TextUtils
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.common.util.EncryptUtils
import com.galnotra.sdk.core.async.GeneralException

/**
 * 邮箱授权参数转换器
 * 用于将 EmailLoginParams 转换为标准的认证参数（Map<String, String>）
 */
object EmailAuthParamsConverter : AuthParamsConverter<EmailLoginParams> {

    @Throws(GeneralException::class)
    override fun convert(params: EmailLoginParams, authContext: AuthContext): Map<String, String> {
        val account = params.account
        val code = params.code
        val password = params.password
        val sessionId = params.sessionId

        // 验证邮箱
        if (account.isNullOrBlank() || !account.contains("@")) {
            throw GeneralException(40000006, "", null)
        }

        // 验证登录方式（验证码或密码）
        if (TextUtils.isEmpty(code) && TextUtils.isEmpty(password)) {
            throw GeneralException(40000011, "", null)
        }

        // 根据登录方式转换参数
        return if (!password.isNullOrBlank()) {
            convertForPassword(account, password, sessionId)
        } else if (!code.isNullOrBlank()) {
            convertForCode(account, code, params.isSubscribe, sessionId)
        } else {
            throw GeneralException(40000011, "password or code cannot be null", null)
        }
    }

    /**
     * 转换密码登录参数
     */
    private fun convertForPassword(
        account: String,
        pwd: String,
        sessionId: Int
    ): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["player_id"] = account.trim()
        params["account"] = account.trim()
        // The password is hashed with a fixed suffix added and sent as pass; the code branch
        // instead sends the trimmed code itself as pass.
        val md5 = EncryptUtils.encryptMD5("${pwd}PassHandler")!!
        params["pass"] = md5
        params["session_id"] = sessionId.toString()
        params["login_mode"] = "4"
        return params
    }

    /**
     * 转换验证码登录参数
     */
    private fun convertForCode(
        account: String,
        code: String,
        isSubscribe: Boolean,
        sessionId: Int
    ): Map<String, String> {
        val params = mutableMapOf<String, String>()
        params["account"] = account.trim()
        params["player_id"] = account.trim()
        params["pass"] = code.trim()
        params["session_id"] = sessionId.toString()
        // is_subscribe is sent only for code login.
        params["is_subscribe"] = if (isSubscribe) "1" else "0"
        params["login_mode"] = "1"
        return params
    }
}
