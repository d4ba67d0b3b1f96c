/*
 * Exposes the domestic account UI operations as one object that forwards each call to an
 * implementation instance created when the object is initialized. Most methods pass their
 * arguments straight through and return that implementation's Task. loginOrRegister instead picks
 * the implementation by the runtime type of its params. Null activities, params and callbacks are
 * forwarded unchanged, so any checks are left to the implementations.
 */
package com.galnotra.sdk.account.domestic

import android.app.Activity
import com.galnotra.sdk.account.base.impl.AuthorizationImpl
import com.galnotra.sdk.account.domestic.impl.ActiveAccountImpl
import com.galnotra.sdk.account.domestic.impl.AutoLoginImpl
import com.galnotra.sdk.account.domestic.impl.BindImpl
import com.galnotra.sdk.account.domestic.impl.CancelAccountImpl
import com.galnotra.sdk.account.domestic.impl.LoginImpl
import com.galnotra.sdk.account.domestic.impl.MnoLoginImpl
import com.galnotra.sdk.account.domestic.impl.ResetLoginImpl
import com.galnotra.sdk.account.domestic.impl.SendCodeImpl
import com.galnotra.sdk.account.domestic.impl.ThirdPartyLoginImpl
import com.galnotra.sdk.account.domestic.params.DomesticAutoLoginParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.domestic.params.MnoLoginParams
import com.galnotra.sdk.account.domestic.params.PhoneParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task

/**
 * AccountUI Login 接口
 */
object Lilith0UIDomestic {

    /**
     * One instance of each implementation is shared by all calls, so any state an implementation
     * keeps lasts as long as this object.
     */
    private val activeAccountImpl = ActiveAccountImpl()
    private val autoLoginImpl = AutoLoginImpl()
    private val bindImpl = BindImpl()
    private val cancelAccountImpl = CancelAccountImpl()
    private val loginImpl = LoginImpl()
    private val resetLoginImpl = ResetLoginImpl()
    private val sendCodeImpl = SendCodeImpl()
    private val mnoLoginImpl = MnoLoginImpl()
    private val thirdPartyLoginImpl = ThirdPartyLoginImpl()
    private val authorizationImpl = AuthorizationImpl()

    /**
     * 初始化微博SDK
     */
    fun initWeibo(activity: Activity?){
        // The activity is passed on unchecked, even when it is null, together with the Weibo login
        // type.
        authorizationImpl.getLoginStrategy(activity, LoginType.TYPE_WEIBO_LOGIN){
            //可以不处理回调的
        }
    }

    /**
     * 激活当前帐号
     */
    fun activeAccount(callback: ResultCallback<Unit, Unit>?): Task {
        return activeAccountImpl.activeAccount(callback)
    }

    fun cancelAccount(name: String? ,id: String?, callback: ResultCallback<Unit, Unit>?): Task {
        return cancelAccountImpl.cancelAccount(name, id, callback)
    }

    /**
     * 发验证码
     */
    fun sendPhoneCode(phoneNum: String?, callback: ResultCallback<Unit, Unit>?): Task {
        return sendCodeImpl.sendPhoneCode(phoneNum, callback)
    }

    /**
     * 绑定操作
     */
    fun bind(activity: Activity?, params: IAccountParams?, callback: ResultCallback<Unit, Unit>?): Task {
        return bindImpl.bind(activity, params, callback)
    }

    /**
     * 登录/注册（三方、手机号、自动登录）
     */
    fun loginOrRegister(activity: Activity?, params: IAccountParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        // Dispatch goes by the runtime type of params. For example, a PhoneParams goes to
        // loginImpl and a MnoLoginParams goes to mnoLoginImpl. If a params class matched more than
        // one type, the first matching branch would win.
        return when (params) {
            is DomesticAutoLoginParams -> {
                return autoLoginImpl.loginOrRegister(activity, params, callback)
            }
            is PhoneParams -> {
                return loginImpl.loginOrRegister(activity, params, callback)
            }
            is DomesticThirdPartyParams -> {
                return thirdPartyLoginImpl.loginOrRegister(activity, params, callback)
            }
            is MnoLoginParams -> {
                return mnoLoginImpl.loginOrRegister(activity, params, callback)
            }
            else -> {
                // Null or unrecognised params return EmptyTask without calling the callback, so
                // the caller gets no completion notice.
                return EmptyTask
            }
        }
    }

    /**
     * 重新登录
     */
    fun resetLogin(activity: Activity?, params:IAccountParams?, callback: ResultCallback<User, ExtraInfo>?): Task {
        // Unlike loginOrRegister, params are not inspected here, and every value, including null,
        // goes to resetLoginImpl.
        return resetLoginImpl.resetLogin(activity, params, callback)
    }
}
