/*
 * Implements AccountService by passing each call on to either Lilith0UIAbroad or
 * Lilith0UIDomestic. Where both regions apply, the runtime type of the params chooses the flow.
 * Any callback is wrapped with onMainThread before it is handed on. Every method that returns a
 * Task, except authorize, catches exceptions, logs them under TAG and returns EmptyTask. A caller
 * therefore always gets a Task, even when the call fails or the params type is not recognised.
 */
package com.galnotra.sdk.account

import android.app.Activity
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.account.abroad.Lilith0UIAbroad
import com.galnotra.sdk.account.abroad.bean.AbroadAutoLoginParams
import com.galnotra.sdk.account.abroad.bean.AbroadResetAccountParams
import com.galnotra.sdk.account.abroad.bean.ChangePassParams
import com.galnotra.sdk.account.abroad.bean.CheckAccountResult
import com.galnotra.sdk.account.abroad.bean.EmailLoginParams
import com.galnotra.sdk.account.abroad.bean.PassParams
import com.galnotra.sdk.account.abroad.bean.PassResult
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.base.impl.AuthorizationImpl
import com.galnotra.sdk.account.domestic.Lilith0UIDomestic
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.MnoLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.strategy.LoginOrderManager
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.onMainThread

/**
 * The class holds no fields. Every call reads from LilithSDK, SDKRuntime, LoginOrderManager or the
 * two flow objects, so any instance behaves the same as any other.
 */
class AccountServiceImpl: AccountService {

    companion object {
        /**
         * This is the log tag for every failure reported through LLog.re.
         */
        private const val TAG = "AccountService"
    }


    override fun initWeibo(activity: Activity?) {
        try {
            // An exception here is logged and swallowed, so the caller gets no signal that Weibo
            // setup failed.
            Lilith0UIDomestic.initWeibo(activity)
        } catch (e: Exception) {
            LLog.re(TAG, "initWeibo: fail $e")
        }
    }

    override fun getLilithBindAccount(): String? {
        // This starts empty, and every early return and the catch path hand back this empty value.
        var account = ""
        try {
            val user = LilithSDK.getInstance().queryCurrentUser() ?: return ""
            // The isForeign flag decides which identifier counts as the bind account. The foreign
            // setup uses the bound email and requires the Lilith login type. Otherwise the bound
            // phone is used and the mobile login type is required.
            account = if (LilithSDK.getInstance().isForeign) {
                if (!user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                    return account
                }
                user.userInfo.bindEmail
            } else {
                if (!user.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN)) {
                    return account
                }
                user.userInfo.bindPhone
            }
        } catch (e: Exception) {
            // Unlike the other methods, this one prints the failure instead of logging it under
            // TAG. Because the assignment never completes, the method still returns the empty
            // string.
            e.printStackTrace()
        }
        return account
    }

    override fun getAvailableLoginTypes(): MutableList<LoginType> {
        // toMutableList makes a copy, so callers can edit the result without changing the order
        // LoginOrderManager keeps.
        return LoginOrderManager.orderedThirdPartyLoginTypes.toMutableList()
    }

    override fun isForbiddenLoginOrRegister(): Boolean {
        // The flag is read from the runtime config on each call, so it follows the current config
        // and is never cached here.
        return SDKRuntime.getInstance().getConfigParmsInfo().isForbiddenLoginOrRegister
    }

    override fun activeAccount(callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            // A null callback stays null after the safe call, so the flow runs without reporting
            // back.
            Lilith0UIDomestic.activeAccount(callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "activeAccount: fail $e")
            EmptyTask
        }
    }

    override fun cancelAccount(name: String?, id: String?, callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            Lilith0UIDomestic.cancelAccount(name, id, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "cancelAccount: fail $e")
            EmptyTask
        }
    }

    override fun bind(activity: Activity?, params: IAccountParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            // The first matching is-check wins. Email and abroad third-party params go to the
            // abroad bind. Phone, domestic third-party and MNO params go to the domestic bind.
            // Null or any other type returns EmptyTask and does nothing.
            when (params) {
                is EmailLoginParams -> {
                    Lilith0UIAbroad.bindEmail(activity, params, callback?.onMainThread())
                }
                is ThirdAbroadParams -> {
                    Lilith0UIAbroad.bindThirdPart(activity, params, callback?.onMainThread())
                }
                is PhoneParams -> {
                    Lilith0UIDomestic.bind(activity, params, callback?.onMainThread())
                }
                is DomesticThirdPartyParams -> {
                    Lilith0UIDomestic.bind(activity, params, callback?.onMainThread())
                }
                is MnoLoginParams -> {
                    Lilith0UIDomestic.bind(activity, params, callback?.onMainThread())
                }
                else -> EmptyTask
            }
        } catch (e: Exception) {
            LLog.re(TAG, "bind: fail $e")
            EmptyTask
        }
    }

    override fun authorize(activity: Activity?, loginType: LoginType?, callback: ResultCallback<AuthorizationParams, Unit>?): Task {
        // This method has no try/catch, so an exception from AuthorizationImpl reaches the caller.
        // The callback is passed on without onMainThread, and a new AuthorizationImpl is created
        // on each call.
        return AuthorizationImpl().authorize(activity, loginType, callback)
    }

    override fun loginOrRegister(activity: Activity?, params: IAccountParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        return try {
            // The abroad auto-login, email and third-party params use the abroad flow. The four
            // domestic types each reach Lilith0UIDomestic.loginOrRegister with params smart-cast
            // to the type that was checked. Anything else yields EmptyTask.
            when (params) {
                is AbroadAutoLoginParams -> {
                    // The explicit cast to AutoLoginParams fails with a ClassCastException if the
                    // checked type is not a subtype. The catch then turns that failure into
                    // EmptyTask.
                    Lilith0UIAbroad.startAutoLogin(activity, params as AutoLoginParams, callback?.onMainThread())
                }
                is EmailLoginParams -> {
                    Lilith0UIAbroad.loginOrRegister(activity, params, callback?.onMainThread())
                }
                is ThirdAbroadParams -> {
                    Lilith0UIAbroad.loginOrRegisterThirdPart(activity, params, callback?.onMainThread())
                }
                is PhoneParams -> {
                    Lilith0UIDomestic.loginOrRegister(activity, params, callback?.onMainThread())
                }
                is DomesticAutoLoginParams -> {
                    Lilith0UIDomestic.loginOrRegister(activity, params, callback?.onMainThread())
                }
                is DomesticThirdPartyParams -> {
                    Lilith0UIDomestic.loginOrRegister(activity, params, callback?.onMainThread())
                }
                is MnoLoginParams -> {
                    Lilith0UIDomestic.loginOrRegister(activity, params, callback?.onMainThread())
                }
                else -> EmptyTask
            }
        } catch (e: Exception) {
            LLog.re(TAG, "loginOrRegister: fail $e")
            EmptyTask
        }
    }

    override fun sendPhoneCode(phoneNum: String?, callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            Lilith0UIDomestic.sendPhoneCode(phoneNum, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "sendPhoneCode: fail $e")
            EmptyTask
        }
    }

    override fun resetLogin(activity: Activity?, params: IAccountParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        return try {
            // Only three params types are handled here. Email and MNO params, which login accepts,
            // fall through to EmptyTask when passed to reset.
            when (params) {
                is AbroadResetAccountParams -> {
                    Lilith0UIAbroad.resetAccount(activity, params, callback?.onMainThread())
                }
                is PhoneParams -> {
                    Lilith0UIDomestic.resetLogin(activity, params, callback?.onMainThread())
                }
                is DomesticThirdPartyParams -> {
                    Lilith0UIDomestic.resetLogin(activity, params, callback?.onMainThread())
                }
                else -> EmptyTask
            }
        } catch (e: Exception) {
            LLog.re(TAG, "resetLogin: fail $e")
            EmptyTask
        }
    }

    override fun sendEmailCode(
        account: String?,
        callback: ResultCallback<Unit, Unit>?
    ): Task {
        return try {
            // Email codes go only through the abroad flow, while sendPhoneCode uses only the
            // domestic one. Neither method checks isForeign.
            Lilith0UIAbroad.sendCode(account, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "sendEmailCode: fail $e")
            EmptyTask
        }
    }

    override fun changePwd(activity: Activity?, params: ChangePassParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return try {
            // Like setPwd, forgetPwd and checkAccount, this passes straight to the abroad flow
            // with no region or type check. Null params are forwarded as they are.
            Lilith0UIAbroad.changePwd(activity, params, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "changePwd: fail $e")
            EmptyTask
        }
    }

    override fun setPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        return try {
            Lilith0UIAbroad.setPwd(activity, params, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "setPwd: fail $e")
            EmptyTask
        }
    }

    override fun forgetPwd(activity: Activity?, params: PassParams?, callback: ResultCallback<PassResult, Unit>?): Task {
        return try {
            Lilith0UIAbroad.forgetPwd(activity, params, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "forgetPwd: fail $e")
            EmptyTask
        }
    }

    override fun checkAccount(account: String?, callback: ResultCallback<CheckAccountResult, Unit>?): Task {
        return try {
            // A null account is forwarded unchanged, and any handling of it is left to
            // Lilith0UIAbroad.checkAccount.
            Lilith0UIAbroad.checkAccount(account, callback?.onMainThread())
        } catch (e: Exception) {
            LLog.re(TAG, "checkAccount: fail $e")
            EmptyTask
        }
    }
}
