/*
 * Exposes the abroad account operations (auto login, email or third-party login and binding,
 * account check, verification codes, account reset and password changes) as plain calls with no UI
 * of their own. Each public method writes one trace log line and then hands its arguments to a
 * newly created handler, returning that handler's Task. The caller's result arrives through the
 * given callback. Nothing but the log tag is kept between calls, so calls do not depend on each
 * other's order. Password fields are written to the log only as "***" or null.
 */
package com.galnotra.sdk.account.abroad

import android.app.Activity
import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.abroad.handler.AutoLoginHandler
import com.galnotra.sdk.account.abroad.handler.BindAccountHandler
import com.galnotra.sdk.account.abroad.handler.CheckHandler
import com.galnotra.sdk.account.abroad.handler.LoginAccountHandler
import com.galnotra.sdk.account.abroad.handler.ResetLoginHandler
import com.galnotra.sdk.account.abroad.handler.ResetPassHandler
import com.galnotra.sdk.account.abroad.handler.SendCodeHandler
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

object Lilith0UIAbroad {
    private const val TAG = "LilithWithoutUIAbroad"

    /**
     * 自动登录
     *
     * @param activity 当前Activity
     * @param params   自动登录参数
     * @return Task 任务
     */
    fun startAutoLogin(
            activity: Activity?,
            params: AutoLoginParams?,
            callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        LLog.reportTraceLog(TAG, "startAutoLogin, activity = $activity")
        // A new handler is built for every call, so no login state carried by one handler instance
        // leaks into the next auto login request.
        return AutoLoginHandler().autoLogin(activity, params, callback)
    }

    /**
     * 登录或注册
     *
     * @param activity   当前Activity
     * @param params   登录参数
     * @return Task 任务
     */
    fun loginOrRegister(
            activity: Activity?,
            params: EmailLoginParams?,
            callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // The password itself never reaches the log: a non-null password is shown as "***" and a
        // missing one as null, while account and code are written as given.
        LLog.reportTraceLog(
                TAG,
                "loginOrRegister, account = " + params?.account + ", code = " + params?.code + ", pwd = " + (if (params?.password != null) "***" else null)
        )
        // Login and registration go through the same handler method; this entry point does not
        // choose between them.
        return LoginAccountHandler().emailLogin(activity, params, callback)
    }

    /**
     * 第三方登录或注册
     *
     * @param activity   当前Activity
     * @param params   登录参数
     * @return Task 任务
     */
    fun loginOrRegisterThirdPart(
            activity: Activity?,
            params: ThirdAbroadParams?,
            callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        LLog.reportTraceLog(TAG, "loginOrRegisterThirdPart, loginType = " + params?.type)
        return LoginAccountHandler().thirdLogin(activity, params, callback)
    }

    /**
     * 绑定邮箱
     *
     * @param activity   当前Activity
     * @param params   参数
     * @return Task 任务
     */
    fun bindEmail(activity: Activity?, params: IAccountParams?, callback: ResultCallback<Unit, Unit>?): Task {
        // Only an EmailLoginParams instance is passed on; a null argument or any other
        // IAccountParams implementation reaches the handler as null.
        val emailUser: EmailLoginParams? = if (params is EmailLoginParams) {
            params;
        } else {
            null
        }
        LLog.reportTraceLog(TAG, "bindEmail, account = " + emailUser?.account + ", code =  + " + (emailUser?.code))
        return BindAccountHandler().bindEmail(activity, emailUser, callback)
    }

    /**
     * 绑定第三方
     *
     * @param activity   当前Activity
     * @param params   参数
     * @return Task 任务
     */
    fun bindThirdPart(
            activity: Activity?,
            params: ThirdAbroadParams?,
            callback: ResultCallback<Unit, Unit>?
    ): Task {
        LLog.reportTraceLog(TAG, "bindThirdPart, loginType = " + params?.type)
        // Third-party binding uses the same handler class as email binding, but a different
        // method, and takes ThirdAbroadParams directly instead of narrowing an IAccountParams.
        return BindAccountHandler().bindThirdAccount(activity, params, callback)
    }

    /**
     * 检测账号是否存在
     *
     * @param account   需要检测的账号名
     * @param callback   回调
     * @return Task 任务
     */
    fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult, Unit>?): Task {
        LLog.reportTraceLog(TAG, "checkAccount, account = $account")
        return CheckHandler().checkAccount(account, callback)
    }

    /**
     * 发送验证码
     *
     * @param account   需要验证的邮箱
     * @param callback   回调
     * @return Task 任务
     */
    fun sendCode(account: String?, callback: ResultCallback<Unit, Unit>?): Task {
        LLog.reportTraceLog(TAG, "sendCode, account = $account")
        return SendCodeHandler().sendCode(account, callback)
    }

    /**
     * 验证验证码
     *
     * @param activity 当前Activity
     * @param params   账号参数
     * @param callback   回调
     * @return Task 任务
     */
    fun resetAccount(
            activity: Activity?,
            params: IAccountParams?,
            callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // Same narrowing as in bindEmail: anything that is not an AbroadResetAccountParams,
        // including null, is handed to the handler as null.
        val resetAccountParams: AbroadResetAccountParams? = if (params is AbroadResetAccountParams) {
            params
        } else {
            null
        }
        LLog.reportTraceLog(TAG, "account = " + resetAccountParams?.account + ", code = " + (resetAccountParams?.code))
        return ResetLoginHandler().resetAccount(activity, resetAccountParams, callback)
    }

    /**
     * 设置新密码
     *
     * @param activity   当前Activity
     * @param params   账号和新密码
     * @param callback 回调需要用到，错误码，error
     * @return Task 任务
     */
    fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        LLog.reportTraceLog(
                TAG,
                "setPwd, account = " + params?.account + ", code = " + params?.code + ", pwd = " + (if (params?.pwd != null) "***" else null)
        )
        // setPwd and forgetPwd take the same PassParams and log the same fields, but they call
        // different methods on ResetPassHandler.
        return ResetPassHandler().setPwd(activity, params, callback)
    }

    /**
     * 忘记密码，重置
     *
     * @param activity   当前Activity
     * @param params   账号和新密码
     * @param callback 回调需要用到，错误码，error
     * @return Task 任务
     */
    fun forgetPwd(
            activity: Activity?,
            params: PassParams?,
            callback: ResultCallback<PassResult, Unit>?
    ): Task {
        LLog.reportTraceLog(
                TAG,
                "forgetPwd, account = " + params?.account + ", code = " + params?.code + ", pwd = " + (if (params?.pwd != null) "***" else null)
        )
        return ResetPassHandler().forgetPwd(activity, params, callback)
    }

    /**
     * 修改密码
     *
     * @param activity   当前Activity
     * @param params   账号和新密码
     * @param callback 回调需要用到，错误码，error
     * @return Task 任务
     */
    fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit, Unit>?): Task {
        // The old and new passwords are masked independently, so the log shows whether each one
        // was supplied without showing its value.
        LLog.reportTraceLog(
                TAG,
                "changePwd, account = " + params?.account + ", oldPwd = " + (if (params?.oldPwd != null) "***" else null) + ", newPwd = " + (if (params?.newPwd != null) "***" else null)
        )
        return ResetPassHandler().changePwd(activity, params, callback)
    }

}
