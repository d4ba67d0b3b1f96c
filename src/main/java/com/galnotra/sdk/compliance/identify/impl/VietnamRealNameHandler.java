/*
 * Submits a Vietnamese identity record and reports the outcome through an IdentifyCallback kept in
 * BaseIdentifyImpl. identityForVi checks the ID number, registers a one-shot observer and sends
 * every field through YueNanIdentifyHandler. The observer removes itself on either outcome. It
 * passes the current user on success, or fails with code 10020002 when no user is logged in.
 */
package com.galnotra.sdk.compliance.identify.impl;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.YueNanIdentifyHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.YueNanIdentifyObserver;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.compliance.identify.interfaces.IdentifyCallback;

import java.util.Map;

public class VietnamRealNameHandler extends BaseIdentifyImpl<IdentifyCallback> {

    /**
     * Like IdentifyImpl, this observer unregisters itself first, so each request gets exactly one
     * callback.
     */
    private final YueNanIdentifyObserver mIdentifyObserver = new YueNanIdentifyObserver() {
        @Override
        protected void onSuccess(final int type, final int userCase,final Map<String, String> params) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            User user=((UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER)).getCurrentUser();
            // A success that arrives with no logged-in user is turned into failure 10020002, so
            // onSuccess never gets a null user.
            if(user==null){
                if(getCallback()!=null){
                    getCallback().onFail(10020002,"");
                }
                return;
            }
            if(getCallback()!=null){
                getCallback().onSuccess(user);
            }
        }

        @Override
        protected void onFail(final int type, final int errorCode,Map<String, String> params) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            if(getCallback()!=null){
                getCallback().onFail(errorCode,"");
            }
        }
    };

    public void identityForVi(String fullName, final String dateOfBirth, final String idNumber,
                              String issuedDate, String issuedAt, final String permanentAddress, String phoneNumber,
                              String email, IdentifyCallback callback) {
        // A null callback returns at once, with no request and no error.
        if(callback == null){
            return;
        }
        setCallback(callback);

        // 证件号必须为9位或12位数字
        if (!ParamsUtils.isNumeric(idNumber)
                || (idNumber.length()!=9&&idNumber.length()!=12)) {
            callback.onFail(10021002,"");
            return;
        }


        // The observer is added before the handler sends, so a quick response is not missed.
        SDKRuntime.getInstance().addObserver(mIdentifyObserver, BaseObserver.TYPE_MAIN_THREAD_ASYNC);
        YueNanIdentifyHandler identifyHandler = (YueNanIdentifyHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.YUENAN_IDENTITY_HANDLER);
        identifyHandler.sendIdentifyRequest(fullName,dateOfBirth,idNumber,issuedDate,issuedAt,permanentAddress,email,phoneNumber);

    }

}
