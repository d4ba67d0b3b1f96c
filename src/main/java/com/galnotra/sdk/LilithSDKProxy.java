/*
 * Answers remote callbacks through callbackRemote, which is the only method here that does real
 * work. Every other entry point either writes a debug log line or returns a fixed empty answer: a
 * null map, an empty string or -1. Apart from callbackRemote, none of these methods calls the
 * SDKRemoteCallback, CommonResultCallback or DeviceQueryCallback it receives. A caller waiting on
 * one of those callbacks therefore gets no answer unless a subclass overrides that method. The
 * class keeps no state besides its log tag.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

/**
 * Base of the SDK proxies loaded by class name (the abroad and the domestic one). Every entry
 * point does nothing here; a proxy overrides the ones its build offers.
 */
public class LilithSDKProxy implements LilithSDKInterface {
    /**
     * Log tag for each message this class writes, including the "not available" lines.
     */
    private static final String TAG = "LilithSDKProxy";

    /**
     * Public no-argument constructor, which lets the proxy be created by class name.
     */
    public LilithSDKProxy() {
    }

    /**
     * Answers a remote callback; a null callback is ignored. A failure message travels in the
     * result bundle under "error_msg".
     */
    public void callbackRemote(SDKRemoteCallback callback, boolean success, int errCode, String msg, Bundle result) {
        // Returns before any bundle is built, so a null callback gets no result and no error is
        // logged.
        if (callback == null) {
            return;
        }
        // The caller's own bundle is used, so error_msg is added to that same object. A null
        // result is replaced by an empty bundle, so onResult never gets null.
        Bundle bundle = result != null ? result : new Bundle();
        // For example, success=false, msg="timeout" and a null result give a bundle with
        // error_msg="timeout". If error_msg is already in the bundle, it is kept. On success the
        // message is dropped.
        if (!success && msg != null && !bundle.containsKey("error_msg")) {
            bundle.putString("error_msg", msg);
        }
        // An Exception thrown by the callback is logged and not rethrown, so the code that
        // answered goes on. An Error is not caught.
        try {
            callback.onResult(success, errCode, bundle);
        } catch (Exception e) {
            LLog.w(TAG, "callbackRemote:", e);
        }
    }

    /**
     * Device attribution info of the domestic build; none here.
     */
    public Map<String, String> getDapInfo(Context context) {
        // Null, not an empty map, so callers must check for null before reading entries.
        return null;
    }

    /**
     * The upgrade page for the given version; none here.
     */
    public String getForceUpdateUrl(String version) {
        // The version argument is ignored; the answer is always an empty string.
        return "";
    }

    public String getFirebaseToken() {
        LLog.d(TAG, "getFirebaseToken: not available in this build");
        // An empty string stands for "no token" here; callers cannot tell it apart from a token
        // that really is empty.
        return "";
    }

    public int isGooglePlayServiceAvailable(Context context) {
        LLog.d(TAG, "isGooglePlayServiceAvailable: not available in this build");
        // -1 is the answer for every context, and the context is not read.
        return -1;
    }

    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback callback) {
        // The callback is never called, so anyone waiting on third-party user info waits forever.
        LLog.d(TAG, "acquireThirdPartyUserInfo: not available in this build");
    }

    public void discordShare(Activity activity, int actionId, String text, String filePath, SDKRemoteCallback callback) {
        LLog.d(TAG, "discordShare: not available in this build");
    }

    public void facebookAppInvite(Activity activity, String previewImage, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookAppInvite: not available in this build");
    }

    public void facebookGameRequest(Activity activity, String typeId, String title, String desc, String requestExt, int targetFlag, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookGameRequest: not available in this build");
    }

    /**
     * Every Facebook overload here only logs; the ones that take a callback never call it.
     */
    public void facebookLike(Activity activity, String likeUrl) {
        LLog.d(TAG, "facebookLike: not available in this build");
    }

    public void facebookLike(Activity activity, String likeUrl, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookLike: not available in this build");
    }

    public void facebookLikeWithBrowser(Activity activity, String likeUrl) {
        LLog.d(TAG, "facebookLikeWithBrowser: not available in this build");
    }

    public void facebookPullGameRequests(String typeId, int pageIndex, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookPullGameRequests: not available in this build");
    }

    public void facebookQueryFriends(Activity activity, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookQueryFriends: not available in this build");
    }

    public void facebookShareLink(Activity activity, String url, String imageUrl, String title, String desc) {
        LLog.d(TAG, "facebookShareLink: not available in this build");
    }

    public void facebookShareLink(Activity activity, String url, String imgUrl, String title, String desc, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookShareLink: not available in this build");
    }

    public void facebookSharePhoto(Activity activity) {
        LLog.d(TAG, "facebookSharePhoto: not available in this build");
    }

    public void facebookSharePhoto(Activity activity, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookSharePhoto: not available in this build");
    }

    public void facebookSharePhoto(Activity activity, String path) {
        LLog.d(TAG, "facebookSharePhoto: not available in this build");
    }

    public void facebookSharePhoto(Activity activity, String path, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookSharePhoto: not available in this build");
    }

    public void facebookSharePhoto(Activity activity, String desc, String path, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookSharePhoto: not available in this build");
    }

    public void facebookShareVideo(Activity activity, String videoPath, SDKRemoteCallback callback) {
        LLog.d(TAG, "facebookShareVideo: not available in this build");
    }

    public void getFireBaseID(SDKRemoteCallback callback) {
        LLog.d(TAG, "getFireBaseID: not available in this build");
    }

    public void getThirdPartyToken(Activity act, LoginType loginType) {
        LLog.d(TAG, "getThirdPartyToken: not available in this build");
    }

    /**
     * Neither success nor error is reported: the CommonResultCallback is not called.
     */
    public void initFirebaseId(Context context, CommonResultCallback callback) {
        LLog.d(TAG, "initFirebaseId: not available in this build");
    }

    public void instagramShare(Activity activity, int actionId, String filePath, SDKRemoteCallback callback) {
        LLog.d(TAG, "instagramShare: not available in this build");
    }

    public void instagramShareToStories(Activity activity, String stickFilePath, String backgroundFilePath, SDKRemoteCallback callback) {
        LLog.d(TAG, "instagramShareToStories: not available in this build");
    }

    /**
     * The DeviceQueryCallback is not called, so the query gives no answer at all.
     */
    public void queryDeviceIdIsRegister(DeviceQueryCallback callback) {
        LLog.d(TAG, "queryDeviceIdIsRegister: not available in this build");
    }

    /**
     * The product ids are ignored and no SKU details are returned through the callback.
     */
    public void querySkuItemDetails(String[] productIds, SDKRemoteCallback callback) {
        LLog.d(TAG, "querySkuItemDetails: not available in this build");
    }

    public void querySkuItemDetailsSub(String[] productIds, SDKRemoteCallback callback) {
        LLog.d(TAG, "querySkuItemDetailsSub: not available in this build");
    }

    public void queryThirdPartUserInfo() {
        LLog.d(TAG, "queryThirdPartUserInfo: not available in this build");
    }

    public void setGoogleGoodInfo(String productId, boolean needPriceConfirm, String productJson) {
        LLog.d(TAG, "setGoogleGoodInfo: not available in this build");
    }

    /**
     * All three startPay overloads only log: no purchase starts and no payment result follows.
     */
    public void startPay(Activity sender, String productId, String extra) {
        LLog.d(TAG, "startPay: not available in this build");
    }

    public void startPay(Activity sender, String productId, String productJson, String extra) {
        LLog.d(TAG, "startPay: not available in this build");
    }

    public void startPay(Activity sender, int saleChannelId, String productId, String productJson, String extra) {
        LLog.d(TAG, "startPay: not available in this build");
    }

    public void startPaySubscription(Activity sender, String productId, String extra) {
        LLog.d(TAG, "startPaySubscription: not available in this build");
    }

    public void startPaySubscription(Activity sender, String productId, String productJson, String extra) {
        LLog.d(TAG, "startPaySubscription: not available in this build");
    }

    /**
     * The price, trade number and area are ignored, and the callback is not called.
     */
    public void startPayWithDB(int price, String tradeSn, String notifyArea, SDKRemoteCallback callback) {
        LLog.d(TAG, "startPayWithDB: not available in this build");
    }

    /**
     * No agreement screen is opened, so nothing on screen asks the user to confirm.
     */
    public void startProtocolViewV2Confirm(Activity act) {
        LLog.d(TAG, "startProtocolViewV2Confirm: not available in this build");
    }

    /**
     * Like the other share methods, the Twitter ones ignore their file and text and never call
     * their callback.
     */
    public void twitterSharePhoto(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        LLog.d(TAG, "twitterSharePhoto: not available in this build");
    }

    public void twitterShareText(Activity activity, String text, SDKRemoteCallback callback) {
        LLog.d(TAG, "twitterShareText: not available in this build");
    }

    public void twitterShareVideo(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        LLog.d(TAG, "twitterShareVideo: not available in this build");
    }
}
