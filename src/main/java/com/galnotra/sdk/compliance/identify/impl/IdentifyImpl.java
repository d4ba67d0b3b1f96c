/*
 * Submits a real-name identification with a name and an ID number, and can repeat it after a
 * captcha. startIdentify checks both values locally, encodes them, registers a one-shot observer
 * and sends the request through IdentifyHandler. When the server rejects the request with certain
 * codes, a captcha runs. captchaCallback then stores the ticket and random string and calls
 * startIdentify again with the saved name and ID. The callback and activity live in
 * BaseIdentifyImpl, so the retry reuses those given to the first call.
 */
package com.galnotra.sdk.compliance.identify.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.IdentifyHandler;
import com.galnotra.sdk.base.manager.CaptchaManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.IdentifyObserver;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.ExtendParmsEncode;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.compliance.identify.interfaces.IIdentify;
import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;

import java.util.HashMap;
import java.util.Map;

public class IdentifyImpl extends BaseIdentifyImpl<IdentifyCallback> implements IIdentify {

    private static final String TAG = "IdentifyImpl";
    /**
     * The name and ID are kept so that the captcha retry can resend the same values without the
     * caller.
     */
    private String mName;
    private String mId;
    /**
     * These are filled in by captchaCallback and are read only when startIdentify runs with
     * useCaptcha true.
     */
    private String mTicket;
    private String mRandStr;

    private final IdentifyObserver mIdentifyObserver = new IdentifyObserver() {
        @Override
        protected void onSuccess(final int type, final int userCase, final Map<String, String> params) {
            // The observer removes itself before handling the result, so each request gets one
            // delivery. startIdentify adds it again before every send.
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            User user = ((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER))
                    .getCurrentUser();
            if (getCallback() != null) {
                getCallback().onSuccess(user);
            }
        }

        @Override
        protected void onFail(final int type, final int errorCode, Map<String, String> params) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            // 这些错误码需要先进行验证码校验
            if (errorCode == 11027
                    || errorCode == 11028
                    || errorCode == 135
                    || errorCode == 136) {
                CaptchaManager.getInstance().captcha(getActivity(), captchaCallback);
            } else {
                LLog.re(TAG, "onFail: " + errorCode);
                if (getCallback() != null) {
                    // Any other failure goes to the caller with the server code and an empty
                    // message.
                    getCallback().onFail(errorCode, "");
                }
            }
        }
    };

    private void startIdentify(Activity activity, String name, String id,
                               boolean useCaptcha, IdentifyCallback callback) {

        setCallback(callback);
        setActivity(activity);

        mName = name;
        mId = id;
        // Local checks report to the callback parameter itself, so it must not be null. On
        // failure, code 40000001 or 40000002 is returned, and no observer is added and no request
        // is sent.
        if (!CommonWidgetUtils.checkNameValid(mName)) {
            callback.onFail(40000001, "姓名格式不合法，请输入正确的姓名");
            return;
        }
        if (!CommonWidgetUtils.checkIDNumberValid(mId)) {
            callback.onFail(40000002, "认证未通过，请提交真实信息");
            return;
        }

        IdentifyHandler handler = (IdentifyHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.IDENTIFY_HANDLER);
        HashMap<String, String> inParams = new HashMap<>();
        // Both values are encoded with the application context before sending; the fields keep the
        // plain values for a retry.
        inParams.put("identity_name", ExtendParmsEncode.getEnCodeNumber(
                SDKRuntime.getInstance().getApplicationContext(),name));
        inParams.put("identity_code", ExtendParmsEncode.getEnCodeNumber(
                SDKRuntime.getInstance().getApplicationContext(),id));

        // Only the captcha retry sets useCaptcha, so a first attempt never sends ticket fields.
        if (useCaptcha) {
            inParams.put("captcha_ticket", mTicket);
            inParams.put("captcha_randstr", mRandStr);
        }
        // The observer is registered before the send so the response cannot arrive unheard;
        // results are delivered on the main thread.
        SDKRuntime.getInstance().addObserver(mIdentifyObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
        handler.sendIdentifyRequest(inParams);
    }

    @Override
    public void identify(Activity activity, IIdentifyParams params, IdentifyCallback callback) {

        startIdentify(activity, params.getName(), params.getIdNumber(), false, callback);
    }

    private final CaptchaManager.CaptchaCallback captchaCallback = new CaptchaManager.CaptchaCallback() {

        @Override
        public void onResult(String ticket, String randStr) {
            mTicket = ticket;
            mRandStr = randStr;

            // The retry uses the callback and activity stored by the first attempt, not new ones.
            startIdentify(getActivity(), mName, mId, true, getCallback());
        }
    };
}
