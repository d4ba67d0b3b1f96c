/*
 * Runs a chain of login attempts and reports one User or error to the caller's callback. autoLogin
 * stores the activity, callback, user and session id, then tries auto login with the saved user.
 * With no user it takes the quick path instead: Google Play Games first, then plain quick login.
 * Before each strategy starts, mLoginObserver is registered with SDKRuntime, and it removes itself
 * when it fires. On failure, AccountHelper may take over with captchaCallback, which retries with
 * captcha fields added. Otherwise handleFailedResult picks a fallback by the login type found in
 * the request. The isAutoLogin flag decides which path a captcha retry takes.
 */
package com.galnotra.sdk.account.abroad.handler

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.galnotra.sdk.account.base.helper.AccountHelper
import com.galnotra.sdk.account.base.observer.LoginObserver
import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams
import com.galnotra.sdk.account.interfaces.bean.ExtraInfo
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.manager.CaptchaManager
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.base.strategy.DependencyManager
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.LoginTypeParser
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask
import org.json.JSONObject

/**
 * Also serves as the pre-login listener for the auto and simple quick strategies; their pre-login
 * failures reach the onFail at the bottom of this class.
 */
open class AutoLoginHandler : BaseAccountImpl<User, ExtraInfo>(),
    BaseLoginStrategy.PreLoginListener {

    companion object {
        private const val TAG = "AutoLoginHandler"
    }

    /**
     * Set once in autoLogin; when null, doAutoLogin goes straight to quick login.
     */
    private var mAutoLoginUser: User? = null

    /**
     * Only doAutoLogin assigns this; the quick-login paths use local variables of the same name
     * instead.
     */
    private var mStrategy: BaseLoginStrategy? = null

    /**
     * Copied from the params in autoLogin and sent as "session_id" on every auto login request.
     */
    private var sessionId = 0


    /**
     * Whether to auto login
     */
    private var isAutoLogin = true
    /**
     * One map is reused for every captcha retry and cleared first, so a new ticket never travels
     * with an older one.
     */
    private val addParam: HashMap<String, String> = HashMap()


    /**
     * captcha callback
     */
    private val captchaCallback =
        CaptchaManager.CaptchaCallback { ticket, randStr ->
            addParam.clear()
            // The captcha result is merged into the next request; in doAutoLogin it is added after
            // the base fields.
            addParam["captcha_ticket"] = ticket
            addParam["captcha_randstr"] = randStr
            // The flag stays true until doQuickLogin first runs. A captcha after a failed auto
            // login therefore retries auto login, while one after the quick path retries simple
            // quick login and does not try Play Games again.
            if (isAutoLogin) {
                doAutoLogin(addParam)
            } else {
                doSimpleQuickLogin(addParam)
            }
        }


    fun autoLogin(
        activity: Activity?,
        params: AutoLoginParams?,
        callback: ResultCallback<User, ExtraInfo>?
    ): Task {
        // The task is created first so the same object can be returned on both the error exit and
        // the normal path.
        val task = ValueHolderTask<User, ExtraInfo>(callback)

        // With a null callback the error cannot be delivered, because of the safe call, and only
        // the task is returned.
        if (activity == null || callback == null || params == null) {
            LLog.e(TAG, "params is null")
            callback?.onComplete(
                CallResult.Error(
                    40000011,
                    "params cannot be null, please check",
                    null
                )
            )
            return task
        }

        // Both values are stored in the base class; every later result, including those from the
        // observer, goes through this.callback.
        setActivity(activity)
        setCallback(callback)
        // A user passed in the params takes precedence over the runtime's saved auto-login user.
        mAutoLoginUser = params.user ?: SDKRuntime.getInstance().autoLoginUser
        // session id
        sessionId = params.sessionId

        // The first attempt carries no captcha fields; captchaCallback calls this again with them.
        doAutoLogin(null)

        return task
    }

    /**
     * Auto login
     */
    private fun doAutoLogin(addInfo: HashMap<String, String>?) {
        Log.d(TAG, "doAutoLogin: ")
        if (mAutoLoginUser == null) {
            // go quick login
            doQuickLogin(null)
            return
        }
        try {
            // add the auto login observer
            SDKRuntime.getInstance().addObserver(
                mLoginObserver,
                BaseObserver.TYPE_MAIN_THREAD_ASYNC
            )

            val request: MutableMap<String, String> = HashMap()

            request["player_id"] = mAutoLoginUser?.appUid.toString()
            // A missing token is sent as an empty string rather than being left out of the
            // request.
            request["pass"] = mAutoLoginUser?.appToken ?: ""
            request["session_id"] = sessionId.toString()

            val attrs = Bundle()
            val loginType = mAutoLoginUser?.loginType
            if (mAutoLoginUser != null && loginType != null) {
                // A value of -1 leaves the key out of attrs, so only set type fields are sent; for
                // example loginType 3 with authType -1 sends only "type"="3".
                if (loginType.loginType != -1) {
                    attrs.putString(
                        "type",
                        loginType.loginType.toString()
                    )
                }
                if (loginType.authType != -1) {
                    attrs.putString(
                        "auth_type",
                        loginType.authType.toString()
                    )
                }
            }
            attrs.putString("user_name", mAutoLoginUser?.name)
            attrs.putString("player_id", mAutoLoginUser?.appUid.toString())
            if (addInfo != null) {
                request.putAll(addInfo)
            }

            // This handler is passed as the pre-login listener, so a pre-login failure goes to the
            // class-level onFail.
            mStrategy = DependencyManager.getInstance()
                .getLoginStrategy(activity, LoginType.TYPE_AUTO_LOGIN, this)
            // Without a strategy the observer is removed and the error carries the saved user's
            // login type, not TYPE_AUTO_LOGIN.
            if (mStrategy == null) {
                SDKRuntime.getInstance().deleteObserver(mLoginObserver)
                this.callback?.onComplete(
                    CallResult.Error(
                        10020003,
                        "",
                        ExtraInfo(mAutoLoginUser?.loginType)
                    )
                )
                return
            }
            mStrategy?.setLoginInfo(request)?.startLogin(
                attrs
            )
        } catch (e: Exception) {
            SDKRuntime.getInstance().deleteObserver(mLoginObserver)
            this.callback?.onComplete(
                CallResult.Error(
                    10020001,
                    "",
                    ExtraInfo(LoginType.TYPE_AUTO_LOGIN)
                )
            )
        }
    }


    /**
     * Do quick login
     */
    private fun doQuickLogin(addParam: HashMap<String, String>?) {
        // From here on, captcha retries go to doSimpleQuickLogin instead of doAutoLogin.
        isAutoLogin = false
        // One non-null map is shared by the Play Games attempt and any quick-login fallback, so
        // captcha fields survive the fallback.
        val finalAddParam = addParam ?: HashMap()
        // This listener only handles the Play Games pre-login step. The observer added below is
        // not removed when the Play Games pre-login fails, so the result of the quick-login
        // fallback still reaches it.
        val mPreListener = object : BaseLoginStrategy.PreLoginListener {
            override fun onSuccess(
                errorCode: Int,
                request: Map<String, String>?,
                strategy: BaseLoginStrategy?
            ) {
            }

            override fun onFail(
                errCode: Int,
                request: Map<String, String>?,
                strategy: BaseLoginStrategy?
            ) {
                // A Play Games failure, or one with no strategy, falls back to quick login; a
                // failure from any other strategy type is reported with its own code.
                if (strategy == null || strategy.type == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                    val mStrategy: BaseLoginStrategy? = DependencyManager.getInstance()
                        .getLoginStrategy(activity, LoginType.TYPE_QUICK_LOGIN, this)
                    if (mStrategy == null) {
                        this@AutoLoginHandler.callback?.onComplete(
                            CallResult.Error(
                                10020012,
                                "",
                                ExtraInfo(LoginType.TYPE_QUICK_LOGIN)
                            )
                        )
                    } else {
                        mStrategy.startLogin(
                            null,
                            finalAddParam
                        )
                    }
                } else {
                    this@AutoLoginHandler.callback?.onComplete(
                        CallResult.Error(
                            errCode,
                            "",
                            ExtraInfo(LoginType.TYPE_QUICK_LOGIN)
                        )
                    )
                }
            }

        }
        // Play Games is tried first; when no such strategy is available, the flow goes straight to
        // simple quick login with the same parameters.
        val mStrategy: BaseLoginStrategy? = DependencyManager.getInstance()
            .getLoginStrategy(
                activity,
                LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN,
                mPreListener
            )
        if (mStrategy != null) {
            SDKRuntime.getInstance().addObserver(
                mLoginObserver,
                BaseObserver.TYPE_MAIN_THREAD_ASYNC
            )
            mStrategy.startLogin(null, finalAddParam)
        } else {
            // go simple quick login
            doSimpleQuickLogin(finalAddParam)
        }
    }

    /**
     * Do quick login
     */
    private fun doSimpleQuickLogin(addParam: HashMap<String, String>?) {
        val mStrategy: BaseLoginStrategy? = DependencyManager.getInstance()
            .getLoginStrategy(activity, LoginType.TYPE_QUICK_LOGIN, this)
        if (mStrategy == null) {
            LLog.d(TAG, "quick strategy is close")
            callback?.onComplete(
                CallResult.Error(
                    10020012,
                    "",
                    ExtraInfo(LoginType.TYPE_QUICK_LOGIN)
                )
            )
        } else {
            // The observer is registered only when a strategy exists, so the error branch above
            // has nothing to remove.
            SDKRuntime.getInstance().addObserver(mLoginObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
            mStrategy.startLogin(
                null,
                addParam ?: LinkedHashMap()
            )
        }
    }

    /**
     * Handles a failed login according to the login type of the request
     */
    private fun handleFailedResult(errorCode: Int, request: Map<String, String>?) {
        // With no request, the login type cannot be read, so plain quick login is tried.
        if (request == null) {
            LLog.re(TAG, "request is null, go quick login")
            doSimpleQuickLogin(null)
            return
        }

        when (LoginTypeParser.parseLoginTypeFromAttrs(request)) {
            LoginType.TYPE_AUTO_LOGIN -> {
                val bean = ExtraInfo(LoginType.TYPE_AUTO_LOGIN)
                // For codes 113 and 11025 the runtime's saved user is checked, not mAutoLoginUser.
                // If that user has a bound account, the error is reported; otherwise quick login
                // is tried. For example, code 113 with an unbound saved user goes to
                // doSimpleQuickLogin.
                if (errorCode == 113 || errorCode == 11025) {
                    val user = SDKRuntime.getInstance().autoLoginUser
                    if (user == null) {
                        LLog.re(TAG, "Auto login ERR_SERVER_VALID_FAILED But User is Null")
                        doSimpleQuickLogin(null)
                        return
                    }
                    if (user.userInfo.aboradHasBindAnyOne()) {
                        callback?.onComplete(CallResult.Error(errorCode, "", bean))
                    } else {
                        doSimpleQuickLogin(null)
                    }
                } else {
                    callback?.onComplete(CallResult.Error(errorCode, "", bean))
                }
            }
            LoginType.TYPE_QUICK_LOGIN -> {
                callback?.onComplete(
                    CallResult.Error(
                        errorCode,
                        "",
                        ExtraInfo(LoginType.TYPE_QUICK_LOGIN)
                    )
                )
            }
            // A Play Games failure after start falls back to quick login. The observer is added
            // before the lookup and removed again if no strategy is found.
            LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> {
                SDKRuntime.getInstance().addObserver(mLoginObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
                val mStrategy: BaseLoginStrategy? = DependencyManager.getInstance()
                    .getLoginStrategy(
                        activity,
                        LoginType.TYPE_QUICK_LOGIN,
                        this
                    )
                if (mStrategy == null) {
                    SDKRuntime.getInstance().deleteObserver(mLoginObserver)
                    callback?.onComplete(
                        CallResult.Error(
                            10020012,
                            "",
                            ExtraInfo(LoginType.TYPE_QUICK_LOGIN)
                        )
                    )
                } else {
                    // Unlike the other start calls, this one passes no request map, so no captcha
                    // fields are sent.
                    mStrategy.startLogin()
                }
            }
            else -> {
            }
        }
    }


    /**
     * observer
     */
    private val mLoginObserver: LoginObserver = object : LoginObserver() {
        override fun onSuccess(
            errorCode: Int,
            request: Map<String, String>?,
            data: JSONObject?
        ) {
            // The observer removes itself first, so each registration delivers at most one result.
            SDKRuntime.getInstance().deleteObserver(this)
            // The result comes from UserManager's current user rather than from the response data.
            val mUser: User? = (SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)
                    as UserManager).currentUser
            // These two checks are exclusive: the callback gets either the user or error 40000009
            // with the type parsed from the request.
            if (mUser != null) {
                callback?.onComplete(CallResult.Success(mUser))
            }
            if (mUser == null) {
                callback?.onComplete(
                    CallResult.Error(
                        40000009,
                        "",
                        ExtraInfo(LoginTypeParser.parseLoginTypeFromAttrs(request))
                    )
                )
            }
        }

        override fun onFail(
            errorCode: Int,
            request: Map<String, String>,
            data: JSONObject?
        ) {
            LLog.d(TAG, "onLoginFail errCode = " + errorCode + "request = " + request)
            SDKRuntime.getInstance().deleteObserver(this)
            // Only when AccountHelper returns true does this handler route the failure itself.
            // Otherwise nothing more happens here, and captchaCallback, which was passed in, is
            // the way to a retry.
            if (AccountHelper.handleAutoAndQuickLoginFail(activity, errorCode, captchaCallback)) {
                handleFailedResult(errorCode, request)
            }
        }
    }

    /**
     * A successful pre-login needs no action here; the login result arrives through
     * mLoginObserver.
     */
    override fun onSuccess(
        errCode: Int,
        request: Map<String, String>?,
        strategy: BaseLoginStrategy?
    ) {

    }

    override fun onFail(
        errCode: Int,
        request: Map<String, String>?,
        strategy: BaseLoginStrategy?
    ) {
        // The pre-login failure code is passed through with null extra info, unlike the observer's
        // errors, which carry a login type.
        callback?.onComplete(CallResult.Error(errCode, "", null))
    }
}
