/*
 * Sends an SMS verification code to a phone number and reports whether the request succeeded.
 * sendPhoneCode saves the callback and rejects blank or malformed numbers directly through it.
 * Otherwise it registers mVerifyObserver before asking the verify handler to send the SMS. The
 * observer unregisters itself on success or failure and then completes the saved callback. For a
 * null callback nothing happens beyond returning the task.
 */
package com.galnotra.sdk.account.domestic.impl

import com.galnotra.sdk.account.base.handler.VerifyHandler
import com.galnotra.sdk.account.base.observer.VerifyObserver
import com.galnotra.sdk.account.interfaces.account.ISendPhoneCode
import com.galnotra.sdk.account.interfaces.impl.BaseAccountImpl
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.handler.HandlerCenter
import com.galnotra.sdk.base.observer.BaseObserver
import com.galnotra.sdk.common.util.CommonWidgetUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.core.async.CallResult
import com.galnotra.sdk.core.async.EmptyTask
import com.galnotra.sdk.core.async.ResultCallback
import com.galnotra.sdk.core.async.Task
import com.galnotra.sdk.core.async.ValueHolderTask

/**
 * 短信验证码发送
 */
class SendCodeImpl: BaseAccountImpl<Unit, Unit>(), ISendPhoneCode {

    companion object {
        private const val TAG = "ParkSendCodeImpl"
    }

    override fun sendPhoneCode(phoneNum: String?, callback: ResultCallback<Unit, Unit>?): Task {
        val task = ValueHolderTask<Unit, Unit>(callback)
        callback?.let {
            setCallback(it)
            // A null or blank number gives error 40000011 and returns EmptyTask instead of the
            // holder task. Past this check, phoneNum is smart-cast to non-null.
            if (phoneNum.isNullOrBlank()) {
                it.onComplete(CallResult.Error(40000011, "params cannot be null, please check", Unit))
                return EmptyTask
            }
            // A number that fails checkPhoneNumValid gives error 40000003, and no observer is
            // registered, so no request goes out.
            if (!CommonWidgetUtils.checkPhoneNumValid(phoneNum))
                it.onComplete(
                    CallResult.Error(
                        40000003,
                        "手机号格式不正确, 请重新输入",
                        Unit
                    )
                )
            else {
                // Registered before the request is sent so that a reply delivered through the
                // runtime has a listener.
                SDKRuntime.getInstance().addObserver(mVerifyObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC)
                val handler = SDKRuntime.getInstance().getHandler(HandlerCenter.SMS_LOGIN_VERIFY_HANDLER) as VerifyHandler
                handler.sendSmsLoginRequest(phoneNum)
            }
        }
        return task
    }

    private val mVerifyObserver = object : VerifyObserver(){
        override fun onSuccess(cmd: Int, errCode: Int, request: Map<String, String>) {
            // 首先删除观察者
            SDKRuntime.getInstance().deleteObserver(this)
            LLog.d(TAG,"send verify success")
            callback?.onComplete(CallResult.Success(Unit))
        }

        override fun onFail(cmd: Int, errCode: Int, request: Map<String, String>) {
            SDKRuntime.getInstance().deleteObserver(this)
            LLog.re(TAG,"send verify failed, errCode = $errCode")
            callback?.onComplete(CallResult.Error(errCode, "", Unit))
        }
    }
}
