/*
 * Bridges the SDK's customer-service proxy to the LilithPSP library. It initializes the library,
 * logs the current account and role into it, passes its notifications to a listener, and opens
 * pages with SDK details added to the request JSON. User, role, locale and PSP app ID are cached
 * in fields and read together by setCustomerServiceUserInfo. Because of that, setLocale and
 * setUpCustomerService must run before that call for their values to reach the login.
 */
package com.galnotra.sdk.base.customerservice.psp;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Locale;

import sh.lilith.lilithpsp.LLFPSPCallback;
import sh.lilith.lilithpsp.LilithPSP;

public class CustomerService extends CustomerServiceProxy {

    private String mPspAppId = "";
    private String appId = "";
    private String appUid = "";
    private String appToken = "";
    /**
     * Stays 0 until a role with a non-empty ID is set; a role ID of "1024" is parsed to 1024L.
     */
    private long roleId;
    private RoleInfo mRoleInfo = new RoleInfo();
    private String mLocaleString = "en";
    private String mExtInfo = "";

    @Override
    public void setUseRoleInfo(RoleInfo info) {
        // Logs in again with the new role before restarting the timer, the same login-then-timer
        // order that setUpCustomerService uses.
        mRoleInfo = info;
        setCustomerServiceUserInfo();
        LilithPSP.startRedPointTimer();
    }


    @Override
    public void setLocale(Locale locale) {
       // A null locale keeps the previous code, which is "en" by default.
       if (locale != null) {
           mLocaleString = DeviceUtils.getLilithLanguageCode(locale);
       }
    }

    @Override
    public void onCreate(Context context) {
        try {
            boolean isForeign = LilithSDK.getInstance().isForeign();
            // Passes the application context rather than the caller's; any failure is only
            // printed, and the method returns normally.
            LilithPSP.init(context.getApplicationContext(), isForeign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCustomerServiceDebug(final boolean isDebug) {
        LilithPSP.setDebug(isDebug ? 1 : 0);
    }

    @Override
    public void setUpCustomerService(String pspAppId, CustomerServiceInterface.CustomerServiceListener listener) {
        // Stored before the login below, which reads it.
        mPspAppId = pspAppId;
        LilithPSP.setCallback(new LLFPSPCallback() {
            @Override
            public void callback(int code, String notificationId) {
                if (listener != null) {
                    listener.onReceiveNotification(code);
                }
            }
        });
        setCustomerServiceUserInfo();
        LilithPSP.startRedPointTimer();
    }

    @Override
    public void showCustomerServicePage(String customServiceFeedbackType) {
        // If the argument is not a JSON object, ParamsHelper returns it unchanged and it is sent
        // as given.
        customServiceFeedbackType = ParamsHelper.addSdkInfo(customServiceFeedbackType);
        LilithPSP.showPageWithExtInfo(customServiceFeedbackType);
    }

    public void setCustomerServiceUserInfo() {
        // Any exception in this block is swallowed, so the login below still runs with the fields
        // as they were; with no current user, appUid and appToken keep their earlier values.
        try {
            User user = LilithSDK.getInstance().queryCurrentUser();
            if (user != null) {
                appUid = String.valueOf(user.getAppUid());
                appToken = user.getAppToken();
            }
            if (mRoleInfo != null && !TextUtils.isEmpty(mRoleInfo.getRoleId())) {
                roleId = Long.valueOf(mRoleInfo.getRoleId());
            }
        }catch (Exception e) {

        }
        appId = LilithSDK.getInstance().getAppId();
        LilithPSP.setParkSDKDebug(SDKRuntime.getInstance().getConfigParmsInfo().isSDKDebug());
        LilithPSP.login(appId, appUid, appToken, roleId, mLocaleString, mPspAppId,"",mExtInfo);
    }

    @Override
    public void onDestroy() {

    }
}
