/*
 * Bridges the game-facing proxy API to overseas platform services: Firebase ids, Google Play
 * billing, social sharing and a server-side points payment. Billing lookups go to a manager looked
 * up from SDKRuntime and run on its sub-thread handler. Purchase entry points share one static
 * click timestamp, so a tap on any of them can block the others for a second. Every share, like
 * and invite builds an Intent to ActionHandleActivity with an action_id, an action_type platform,
 * an optional action_callback_key from registering the remote callback, and an action_bundle of
 * arguments. The game-request and points-payment calls post HTTPS requests from the short task
 * executor and report results through callbackRemote.
 */
package com.galnotra.sdk.abroad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.abroad.activity.GetThirdPartyTokenActivity;
import com.galnotra.sdk.abroad.activity.ProtocolV2Activity;
import com.galnotra.sdk.abroad.payment.IapPaymentProxy;
import com.galnotra.sdk.abroad.service.PayAbroadProxy;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.handler.QueryDeviceRegisterHandler;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.QueryThirdUserInfoManager;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.ServerConstants;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ReportUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LilithSDKAbroadProxy extends LilithSDKProxy {
    private static final String TAG = "LilithSDKAbroadProxy";
    /**
     * Used both as the request path and as the key given to JsonResponse.parseData and
     * ProxyCheckRequestListener, so all three stay tied to one endpoint string.
     */
    private static final String FILE_REQUEST_PULL_APP_REQUESTS = "/v2/api/sdk/relation/get_requests";
    private static final String FILE_REQUEST_PAY_DB = "/v2/api/sdk/pay/consume_lilith_points";
    
    // 防止快速点击内购。
    private static long mLastClick = 0;
    /**
     * Milliseconds. The test is strictly greater-than, so a second tap exactly 1000 ms after the
     * last one is still dropped.
     */
    private static long mClickInterval = 1000L;

    /**
     * Answers at once from the value cached in preferences when one exists. Otherwise it asks
     * Firebase Analytics for the app instance id asynchronously, and the callback then fires on
     * the task's listener rather than on the caller's stack.
     */
    @Override
    public void initFirebaseId(Context context, final CommonResultCallback callback) {
        String firebaseFromSp = ReportUtil.INSTANCE.getFirebaseIdFromSp(context);
        // An empty cached value counts as absent and goes to the Firebase path. A failed lookup
        // reports an empty string and stores nothing, so the next call tries Firebase again.
        if (!TextUtils.isEmpty(firebaseFromSp)) {
            callback.onCallback(firebaseFromSp);
        } else {
            (FirebaseAnalytics.getInstance(context)
                    .getAppInstanceId())
                    .addOnSuccessListener(it -> {
                        // Cached before the callback runs so that later calls take the synchronous
                        // branch above.
                        ReportUtil.INSTANCE.putFirebaseId(context, it);
                        LLog.d(TAG, "firebase_id = " + it);

                        callback.onCallback(it);
                    })
                    .addOnFailureListener(it -> callback.onCallback(""));
        }
    }

    /**
     * Returns the Play services ConnectionResult code; 0 (SUCCESS) means the services are usable,
     * and any other value is an error status the caller must interpret.
     */
    @Override
    public int isGooglePlayServiceAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * @param productIds 商品ID列表
     * @param callback 用于处理proxy端返回的结果
     */
    @Override
    public void querySkuItemDetails(final String[] productIds, final SDKRemoteCallback callback) {
        // Accepts 1 to 20 ids. A null array, an empty one or 21 ids gets error code 3 reported
        // synchronously, and nothing is queued.
        if (productIds == null || productIds.length <= 0 || productIds.length > 20) {
            callbackRemote(callback, false, 3, "productId parameter is null or over 20 ", null);
            return;
        }

        // The store query runs on the SDK sub-thread so the caller returns at once. The result
        // reaches the caller only through the callback passed to the manager.
        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // When no Google pay manager is registered, the runnable ends without invoking the
                // callback, so the caller hears nothing back.
                final BaseManager iapManager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER);
                if (iapManager != null) {
                    // Method name and the in-app item type are passed by string. The subscription
                    // query sends the same call with "subs" instead.
                    iapManager.invoke("queryItems", "inapp", productIds, callback);
                }
            }
        });
    }

    /**
     * 查询设备上订阅商品的价格
     *
     * @param productIds
     * @param callback
     */
    @Override
    public void querySkuItemDetailsSub(final String[] productIds, final SDKRemoteCallback callback) {
        // Same 1-to-20 id limit and error code 3 as the in-app query.
        if (productIds == null || productIds.length <= 0 || productIds.length > 20) {
            callbackRemote(callback, false, 3, "productId parameter is null or over 20 ", null);
            return;
        }


        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                final BaseManager iapManager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER);
                if (iapManager != null) {
                    // Identical to the in-app path except for the "subs" item type.
                    iapManager.invoke("queryItems", "subs", productIds, callback);
                }
            }
        });
    }

    /**
     * Forwards to the four-argument overload. The value passed here as extra fills the productJson
     * slot there, and extra becomes an empty string.
     */
    @Override
    public void startPay(Activity sender, String productId, String extra) {
        startPay(sender, productId, extra, "");
    }

    /**
     * @param sender    发起调用的Activity
     * @param productId 待购买的商品ID
     * @param extra     待发送到服务器的额外字符串(可选)
     */
    @Override
    public void startPay(Activity sender, String productId, String productJson, String extra) {
        // A null activity or empty product id returns silently and leaves the click timestamp
        // untouched, so it cannot block the next real tap.
        if (sender == null || TextUtils.isEmpty(productId)) {
            return;
        }

        // elapsedRealtime is monotonic and keeps counting in deep sleep, so changing the wall
        // clock cannot open or close the debounce window.
        long cline = SystemClock.elapsedRealtime();
        // Example: with mLastClick 0, a tap at 5000 ms passes. Taps at 5600 and 6200 are each only
        // 600 ms after the previous tap and are dropped.
        if (cline - mLastClick > mClickInterval) {
            // Purchase kind 1 marks a one-time product; the subscription path passes 2 to the same
            // doPay.
            IapPaymentProxy.getInstance().doPay(sender, productId, productJson, 1, extra);
        }
        // Updated on dropped taps too. A steady stream of taps under a second apart therefore
        // keeps the window closed after the first purchase starts.
        mLastClick = cline;
    }

    /**
     * MyCard route via PayAbroadProxy. Only the activity is checked, so an empty productId still
     * goes through, and it shares the same debounce window as the Google purchases.
     */
    @Override
    public void startPay(Activity sender, int saleChannelId, String productId, String productJson, String extra) {
        if (null == sender) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClick > mClickInterval) {
            PayAbroadProxy.getInstance().myCardPay(sender, saleChannelId, productId, productJson, extra);
        }
        mLastClick = now;
    }

    /**
     * Same argument shift as the in-app overload: the caller's extra becomes productJson and extra
     * is passed as an empty string.
     */
    @Override
    public void startPaySubscription(Activity sender, String productId, String extra) {
        startPaySubscription(sender, productId, extra, "");
    }

    /**
     * 订阅购买
     *
     * @param sender
     * @param productId
     * @param extra
     */
    @Override
    public void startPaySubscription(Activity sender, String productId, String productJson, String extra) {
        // Same guards as startPay. An early return does not refresh the click timestamp.
        if (sender == null || TextUtils.isEmpty(productId)) {
            return;
        }

        long cline = SystemClock.elapsedRealtime();
        if (cline - mLastClick > mClickInterval) {
            // Purchase kind 2 selects a subscription in doPay.
            IapPaymentProxy.getInstance().doPay(sender, productId, productJson, 2, extra);
        }
        mLastClick = cline;
    }

    @Override
    public void setGoogleGoodInfo(String productId, boolean needPriceConfirm, String productJson) {
        // An empty id is ignored. Any exception from the manager call is printed and swallowed, so
        // the caller gets no signal of failure.
        if (TextUtils.isEmpty(productId)) {
            return;
        }
        try {
            final BaseManager iapManager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER);
            if (iapManager != null) {
                iapManager.invoke("setGoogleGoodInfo", productId, needPriceConfirm, productJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取第三方token的登入页面
     *
     * @param act
     */
    @Override
    public void getThirdPartyToken(Activity act, LoginType loginType) {
        // Opens the token activity, which receives the login type's own value under "type", not
        // the enum itself.
        if (act == null) {
            return;
        }
        Intent intent = new Intent(act, GetThirdPartyTokenActivity.class);
        intent.putExtra("type", loginType.getLoginType());
        act.startActivity(intent);
    }

    @Override
    public void startProtocolViewV2Confirm(Activity act) {
        // The trace is logged before the null check, so even calls with no activity are recorded.
        LLog.reportTraceLog("lilith", "custom call " + "startProtocolViewV2Confirm");
        if (act == null) {
            return;
        }
        Intent intent = new Intent(act, ProtocolV2Activity.class);
        act.startActivity(intent);
    }

    /**
     * 不支持
     *
     * @param activity
     */
    @Override
    public void facebookQueryFriends(Activity activity, SDKRemoteCallback callback) {
    }

    /**
     * 执行Facebook点赞操作
     *
     * @param activity
     * @param likeUrl
     */
    @Override
    public void facebookLike(Activity activity, String likeUrl) {
        // Passes no callback, so no callback key is registered and the like result is not reported
        // back.
        facebookLike(activity, likeUrl, null);
    }

    /**
     * 执行Facebook点赞操作
     *
     * @param activity
     * @param likeUrl
     */
    @Override
    public void facebookLike(Activity activity, String likeUrl, SDKRemoteCallback callback) {
        // The activity and like URL are required; without either, nothing happens and no callback
        // fires.
        if (activity == null || TextUtils.isEmpty(likeUrl)) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                // Registration yields a string key that travels in the Intent, since a callback
                // object cannot be put into Intent extras. If registration throws, the key stays
                // null and the like still starts but its result is never delivered.
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // action_id 1 selects the like operation, and action_type names Facebook as the platform
        // handling it inside ActionHandleActivity.
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        intent.putExtra("action_id", 1);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        Bundle bundle = new Bundle();
        bundle.putString("like_url", likeUrl);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 执行Facebook点赞操作
     *
     * @param activity
     * @param likeUrl
     */
    @Override
    public void facebookLikeWithBrowser(Activity activity, String likeUrl) {
        // Unlike the other like overload, this one takes no callback and adds with_browser=true to
        // the bundle.
        if (activity == null || TextUtils.isEmpty(likeUrl)) {
            return;
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 1);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        Bundle bundle = new Bundle();
        bundle.putString("like_url", likeUrl);
        bundle.putBoolean("with_browser", true);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 执行facebook视频分享操作
     *
     * @param activity
     * @param videoPath
     */
    @Override
    public void facebookShareVideo(Activity activity, String videoPath, SDKRemoteCallback callback) {
        // Only the activity is required. An empty video path simply leaves share_file_path out of
        // the bundle.
        if (activity == null) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        // Action id 13 is the video share, matching the id the Discord, Instagram and Twitter
        // video paths use.
        intent.putExtra("action_id", 13);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(videoPath)) {
            bundle.putString("share_file_path", videoPath);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 执行facebook照片分享操作
     *
     * @param activity
     */
    @Override
    public void facebookSharePhoto(Activity activity) {
        // Overloads below narrow to the four-argument version, filling absent arguments with null
        // and the description with an empty string.
        facebookSharePhoto(activity, null, null);
    }

    /**
     * 执行facebook照片分享操作
     *
     * @param activity
     */
    @Override
    public void facebookSharePhoto(Activity activity, SDKRemoteCallback callback) {
        facebookSharePhoto(activity, null, callback);
    }

    /**
     * 执行facebook照片分享操作
     *
     * @param activity
     * @param path
     */
    @Override
    public void facebookSharePhoto(Activity activity, String path) {
        facebookSharePhoto(activity, path, null);
    }

    /**
     * 执行facebook照片分享操作
     *
     * @param activity
     * @param path
     */
    @Override
    public void facebookSharePhoto(Activity activity, String path, SDKRemoteCallback callback) {
        // Empty description means share_text is left out of the bundle by the empty check in the
        // four-argument version.
        facebookSharePhoto(activity, "", path, callback);
    }

    /**
     * facebook照片分享操作
     *
     * @param activity
     * @param desc
     * @param path
     * @param callback
     */
    @Override
    public void facebookSharePhoto(Activity activity, String desc, String path, SDKRemoteCallback callback) {
        if (activity == null) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        // Action id 10 is the photo share; both the path and the text are optional and added only
        // when non-empty.
        intent.putExtra("action_id", 10);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(path)) {
            bundle.putString("share_file_path", path);
        }
        if (!TextUtils.isEmpty(desc)) {
            bundle.putString("share_text", desc);
        }
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 执行facebook分享链接操作
     *
     * @param activity
     * @param url
     * @param imageUrl
     * @param title
     * @param desc
     */
    @Override
    public void facebookShareLink(Activity activity, String url, String imageUrl, String title, String desc) {
        // No callback, so the link share result is not reported.
        facebookShareLink(activity, url, imageUrl, title, desc, null);
    }

    /**
     * 执行facebook分享链接操作
     *
     * @param activity
     * @param url      Required. Url of the link to share.
     * @param imgUrl   Optional. Url for the image to be shown with the link.
     * @param title    Optional. Title to display for this link.
     * @param desc     Optional. Text description to display for this link.
     */
    @Override
    public void facebookShareLink(Activity activity, String url, String imgUrl, String title, String desc, SDKRemoteCallback callback) {
        // The URL is mandatory; image, title and description are each added only when non-empty,
        // so the handler sees missing keys rather than empty strings.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(activity, ActionHandleActivity.class);
        // Action id 11 is the link share, the same id Twitter uses for a text-only post.
        intent.putExtra("action_id", 11);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        Bundle bundle = new Bundle();
        bundle.putString("share_url", url);

        if (!TextUtils.isEmpty(imgUrl)) {
            bundle.putString("preview_url", imgUrl);
        }

        if (!TextUtils.isEmpty(title)) {
            bundle.putString("share_title", title);
        }

        if (!TextUtils.isEmpty(desc)) {
            bundle.putString("share_desc", desc);
        }

        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 执行facebook App逻辑邀请操作
     */
    @Override
    public void facebookAppInvite(Activity activity, String previewImage, SDKRemoteCallback callback) {
        // The preview image is required and travels under preview_url, the same key the link share
        // uses for its image.
        if (activity == null || TextUtils.isEmpty(previewImage)) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        // Action id 2 is the app invite.
        intent.putExtra("action_id", 2);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        Bundle bundle = new Bundle();
        bundle.putString("preview_url", previewImage);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 执行facebook游戏邀请操作
     *
     * @param typeId
     * @param title
     * @param desc
     * @param requestExt
     */
    @Override
    public void facebookGameRequest(Activity activity, String typeId, String title, String desc, String requestExt, int targetFlag, SDKRemoteCallback callback) {
        // Only typeId is checked. Title, description and request extension are put even when null,
        // since Bundle accepts null strings.
        if (activity == null || TextUtils.isEmpty(typeId)) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_id", 3);
        intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        Bundle bundle = new Bundle();
        bundle.putString("request_type_id", typeId);
        bundle.putString("share_title", title);
        bundle.putString("share_desc", desc);
        bundle.putString("request_ext", requestExt);
        // The target flag is forwarded unchanged; its values are interpreted by the handling
        // activity.
        bundle.putInt("request_target_flag", targetFlag);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 获取游戏邀请列表
     *
     * @param typeId
     * @param pageIndex
     */
    @Override
    public void facebookPullGameRequests(String typeId, int pageIndex, SDKRemoteCallback callback) {
        // With no callback there is nowhere to send the page, so the request is not made at all.
        if (callback == null) {
            return;
        }
        try {
            // Exceptions thrown while setting up the request are printed and not reported to the
            // callback.
            pullGameRequests(typeId, pageIndex, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void discordShare(Activity activity, int actionId, String text, String filePath, SDKRemoteCallback callback) {
        if (activity == null) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle params = new Bundle();
        // File path and text are stored even when null or empty; Discord shares never drop these
        // keys.
        params.putString("share_file_path", filePath);
        params.putString("share_text", text);
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_bundle", params);
        intent.putExtra("action_type", LoginType.TYPE_DISCORD_LOGIN);

        // Only 13 (video) and 10 (photo) are forwarded. Any other actionId leaves no action_id
        // extra on the Intent.
        if (actionId == 13) {
            intent.putExtra("action_id", 13);
        } else if (actionId == 10) {
            intent.putExtra("action_id", 10);
        }

        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        activity.startActivity(intent);
    }

    @Override
    public void instagramShare(Activity activity, int actionId, String filePath, SDKRemoteCallback callback) {
        if (activity == null) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle params = new Bundle();
        params.putString("share_file_path", filePath);
        // Share type 1 is the feed share; the stories path uses 2 with the same Instagram action
        // type.
        params.putInt("ins_share_type", 1);
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_bundle", params);
        intent.putExtra("action_type", LoginType.TYPE_INSTAGRAM_LOGIN);

        // Same rule as Discord: only 13 and 10 become an action_id, and other values leave it
        // unset.
        if (actionId == 13) {
            intent.putExtra("action_id", 13);
        } else if (actionId == 10) {
            intent.putExtra("action_id", 10);
        }

        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        activity.startActivity(intent);
    }

    @Override
    public void instagramShareToStories(Activity activity, String stickFilePath, String backgroundFilePath, SDKRemoteCallback callback) {
        if (activity == null) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle params = new Bundle();
        // Both file paths are stored even when null, and the action id is always the photo id 10.
        params.putString("share_background_file_path", backgroundFilePath);
        params.putString("share_stick_file_path", stickFilePath);
        params.putInt("ins_share_type", 2);
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        intent.putExtra("action_bundle", params);
        intent.putExtra("action_type", LoginType.TYPE_INSTAGRAM_LOGIN);
        intent.putExtra("action_id", 10);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        activity.startActivity(intent);
    }

    /**
     * Type 1 falls to the default branch of twitterShare: action id 11 and no file path.
     */
    @Override
    public void twitterShareText(Activity activity, String text, SDKRemoteCallback callback) {
        twitterShare(activity, 1, text, null, callback);
    }

    @Override
    public void twitterSharePhoto(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        // Type 0 maps to action id 10 with the file path.
        twitterShare(activity, 0, text, filePath, callback);
    }

    @Override
    public void twitterShareVideo(Activity activity, String text, String filePath, SDKRemoteCallback callback) {
        // Type 2 maps to action id 13 with the file path.
        twitterShare(activity, 2, text, filePath, callback);
    }

    private void twitterShare(Activity activity, int type, String text, String filePath, SDKRemoteCallback callback) {
        if (activity == null) {
            return;
        }
        String key = null;
        if (callback != null) {
            try {
                key = SDKRuntime.getInstance().registerRemoteCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(activity, ActionHandleActivity.class);
        Bundle bundle = new Bundle();
        // Any type other than 0 or 2 is treated as text-only, so an unexpected value becomes a
        // link/text post rather than an error.
        if (type == 0) {
            intent.putExtra("action_id", 10);
            bundle.putString("share_file_path", filePath);
        } else if (type == 2) {
            intent.putExtra("action_id", 13);
            bundle.putString("share_file_path", filePath);
        } else {
            intent.putExtra("action_id", 11);
        }
        intent.putExtra("action_type", LoginType.TYPE_TWITTER_LOGIN);
        if (!TextUtils.isEmpty(key)) {
            intent.putExtra("action_callback_key", key);
        }
        // Text is added for every type, even when null.
        bundle.putString("share_text", text);
        intent.putExtra("action_bundle", bundle);
        activity.startActivity(intent);
    }

    /**
     * 获取第三方用户信息
     *
     * @param loginType
     */
    @Override
    public void acquireThirdPartyUserInfo(LoginType loginType, final SDKRemoteCallback callback) {
        // A null login type returns without touching the callback, unlike the Bundle overload,
        // which reports code 3.
        if (loginType == null) {
            return;
        }
        Bundle params = new Bundle();
        // The enum travels as a Serializable under "LoginType", the key the Bundle overload reads
        // back.
        params.putSerializable("LoginType", loginType);
        try {
            acquireThirdPartyUserInfo(params, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFirebaseToken() {
        // Reads the stored token from a private preferences file. If there is no Application or no
        // stored value, the result is an empty string, never null.
        Application application = LilithSDK.getInstance().getApplication();
        if (application != null) {
            SharedPreferences sharedPreferences = application.getSharedPreferences("lilith_fireBase_Token", android.content.Context.MODE_PRIVATE);
            return sharedPreferences.getString("token", "");
        }

        return "";
    }

    /**
     * Delegates the id lookup to SDKRuntime and always reports success with code 0. Whatever
     * string arrives, including an empty one, is sent under firebase_id.
     */
    @Override
    public void getFireBaseID(SDKRemoteCallback callback) {
        try {
            SDKRuntime.getInstance().initFirebaseId(it -> {
                Bundle b = new Bundle();
                b.putString("firebase_id", it);
                try {
                    callback.onResult(true, 0, b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void queryThirdPartUserInfo() {
        try {
            // When the third-party user-info manager is not registered, the call does nothing. A
            // failed cast or query is printed and swallowed.
            QueryThirdUserInfoManager manager = (QueryThirdUserInfoManager) SDKRuntime.getInstance().getManager(ManagerCenter.THIRD_USERINFO_MANAGER);
            if (manager != null) {
                manager.queryThirdInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取第三方用户信息
     *
     * @param bundle
     * @param callback
     */
    public void acquireThirdPartyUserInfo(Bundle bundle, final SDKRemoteCallback callback) {
        LoginType loginType = null;
        // A missing key or a null value both lead to error code 3.
        if (bundle != null && bundle.containsKey("LoginType")) {
            loginType = (LoginType) bundle.getSerializable("LoginType");
        }
        if (loginType == null) {
            if (callback != null) {
                callback.onResult(false, 3, null);
            }
            return;
        }

        // Only Facebook is handled. Every other login type gets error code 3.
        switch (loginType) {
            case TYPE_FACEBOOK_LOGIN:
                final BaseManager subManager1 = SDKRuntime.getInstance().getManager(ManagerCenter.FACEBOOK_LOGIN_MANAGER);
                if (subManager1 != null) {
                    // The manager's flag, code and bundle are passed through unchanged. An
                    // exception thrown by the remote callback is caught here, so it does not reach
                    // the manager.
                    subManager1.invoke("acquireThirdPartyInfo", new Callback() {
                        @Override
                        public void onCallback(boolean flag, int errCode, Bundle params) {
                            if (callback != null) {
                                try {
                                    callback.onResult(flag, errCode, params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        // Code -1 signals that the Facebook manager is not registered, which
                        // differs from the unsupported-type code 3.
                        callback.onResult(false, -1, null);
                    }
                }
                break;
            default:
                if (callback != null) {
                    callback.onResult(false, 3, null);
                }
                break;
        }
    }

    /**
     * 主动拉取app游戏邀请列表
     *
     * @param typeId
     * @param pageIndex
     */
    public void pullGameRequests(final String typeId, final int pageIndex, final SDKRemoteCallback callback) {
        // Pages start at 1. An empty type id or a page of 0 or less is rejected synchronously with
        // code 3, before any thread hop.
        if (TextUtils.isEmpty(typeId) || pageIndex < 1) {
            callbackRemote(callback, false, 3, "Invalid parameter", null);
            return;
        }
        // The user lookup and request setup run on the short task executor, so the callback always
        // fires off the caller's thread.
        final Runnable asyncThread = new Runnable() {
            @Override
            public void run() {
                UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                User currentUser = userManager.getCurrentUser();
                // Code 4 means no logged-in user. It is checked when the task runs, not when the
                // call is made.
                if (currentUser == null) {
                    callbackRemote(callback, false, 4, "No user logged in", null);
                    return;
                }

                final Map<String, String> httpParams = new HashMap<>();
                httpParams.put("req_id", typeId);
                // Numbers are sent as decimal strings; page 2 becomes "2".
                httpParams.put("page", pageIndex + "");
                httpParams.put("app_uid", currentUser.getAppUid() + "");
                httpParams.put("app_token", currentUser.getAppToken());
                // Adds the SDK's identifier fields to this same map before it is sent, so the map
                // must be complete and mutable at this point.
                SDKRuntime.getInstance().wrapIdentifierInfoToParams(httpParams);
                final HttpsEngine.HttpRequestListener l = new HttpsEngine.HttpRequestListener() {
                    @Override
                    public void onSuccess(int statusCode, String response, Bundle bundle) {
                        // A response that cannot be parsed becomes code -1. A server-side failure
                        // forwards the server's own code and message, and success carries the
                        // parsed GameRequestResponse as a Serializable.
                        JsonResponse jsonResponse = JsonResponse.parseData(FILE_REQUEST_PULL_APP_REQUESTS, response);
                        if (jsonResponse == null) {//未知错误
                            callbackRemote(callback, false, -1, "Err unknown", null);
                            return;
                        }
                        if (!jsonResponse.isSuccess()) {
                            callbackRemote(callback, false, jsonResponse.getErrCode(), jsonResponse.getErrMsg(), null);
                            return;
                        }
                        Bundle params = new Bundle();
                        params.putSerializable("GameRequestResponse", GameRequestResponse.parse(jsonResponse.getData()));
                        callbackRemote(callback, true, 0, "Success", params);
                    }

                    @Override
                    public void onFail(int statusCode, Exception e, Bundle bundle) {
                        // Every transport failure collapses to code -2; the HTTP status and
                        // exception are not passed on.
                        callbackRemote(callback, false, -2, "Network err", null);
                    }
                };
                // The wrapper gets the same path and parameter map as the request itself, so both
                // must stay in step.
                ProxyCheckRequestListener l1 = new ProxyCheckRequestListener(l, ServerConstants.getPort(), FILE_REQUEST_PULL_APP_REQUESTS, httpParams);
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(FILE_REQUEST_PULL_APP_REQUESTS, httpParams, l1);
            }
        };
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(asyncThread);

    }

    @Override
    public void startPayWithDB(final int price, final String tradeSn, String notifyArea, final SDKRemoteCallback callback) {
        // Validation runs synchronously on the caller's thread, and only the HTTP call is moved to
        // the executor.
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        final User currentUser = userManager.getCurrentUser();
        if (currentUser == null) {
            callbackRemote(callback, false, 4, "No user infor", null);
            return;
        }

        // Checked against the locally cached balance, before the price sanity check. Example:
        // balance 100 and price 120 gives -50. A price of 0 passes this test and is then rejected
        // with -44 below.
        if (price > currentUser.userInfo.getRestPoint()) {
            callbackRemote(callback, false, -50, "not enough for pay", null);
            return;
        }

        final Map<String, String> httpParams = new HashMap<>();
        if (price <= 0 || TextUtils.isEmpty(tradeSn)) {
            //参数不合法
            callbackRemote(callback, false, -44, "Invalid parameter", null);
            return;
        }
        httpParams.put("app_uid", currentUser.getAppUid() + "");
        httpParams.put("app_token", currentUser.getAppToken());
        httpParams.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
        if (!TextUtils.isEmpty(notifyArea)) {
            httpParams.put("notify_area", notifyArea);
        }
        // device_id1 is always sent, while device_id2 is added only when the Android id is
        // non-empty.
        httpParams.put("device_id1", DeviceUtils.getGoogleAdId(SDKRuntime.getInstance().getApplicationContext()));
        String deviceId2 = DeviceUtils.getAndroidId(SDKRuntime.getInstance().getApplicationContext());
        if (!TextUtils.isEmpty(deviceId2)) {
            httpParams.put("device_id2", deviceId2);
        }
        httpParams.put("plat_type", "1");
        // The trade serial number is sent as "context" and the price as "amount", e.g. price 30
        // becomes "30".
        httpParams.put("context", tradeSn);
        httpParams.put("amount", price + "");

        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final HttpsEngine.HttpRequestListener listener = new HttpsEngine.HttpRequestListener() {
                    @Override
                    public void onSuccess(int statusCode, String response, Bundle bundle) {
                        // Same outcome scheme as the game-request call: parse failure is -1, a
                        // server error forwards its code, and network failure is -2.
                        JsonResponse jsonResponse = JsonResponse.parseData(FILE_REQUEST_PAY_DB, response);
                        if (jsonResponse == null) {
                            //未知错误
                            callbackRemote(callback, false, -1, "Err unknown", null);
                            return;
                        }
                        if (!jsonResponse.isSuccess()) {
                            callbackRemote(callback, false, jsonResponse.getErrCode(), jsonResponse.getErrMsg(), null);
                            return;
                        }
                        Bundle params = new Bundle();
                        int amount = 0;
                        try {
                            // The balance is read from the whole response JSON, not from its data
                            // part, and rest_points is parsed from its string form.
                            JSONObject temp = new JSONObject(jsonResponse.getJsonResponse());
                            amount = Integer.parseInt(temp.getString("rest_points"));
                            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                            final User user = userManager.getCurrentUser();
                            if (user != null) {
                                // Refreshes the cached balance, so the next local check uses the
                                // server's value instead of the stale one.
                                user.userInfo.setRestPoint(amount);
                            }
                            //发送广播
                            Intent it = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
                            it.putExtra("type", 11);
                            it.putExtra("price", amount);
                            SDKRuntime.getInstance().sendBroadcast(it);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If rest_points cannot be read, amount stays 0. Success is still
                        // reported, with restAmount "0".
                        params.putString("restAmount", amount + "");
                        callbackRemote(callback, true, 0, "Success", params);
                    }

                    @Override
                    public void onFail(int statusCode, Exception e, Bundle bundle) {
                        callbackRemote(callback, false, -2, "Network err", null);
                    }
                };
                final ProxyCheckRequestListener l = new ProxyCheckRequestListener(listener, ServerConstants.getPort(), FILE_REQUEST_PAY_DB, httpParams);
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(FILE_REQUEST_PAY_DB, httpParams, l);
            }

        });
    }

    @Override
    public void queryDeviceIdIsRegister(DeviceQueryCallback callback) {
        // A fresh handler is created per call. Exceptions thrown while starting the query are
        // logged and reported as false with code -1.
        try {
            QueryDeviceRegisterHandler queryDeviceRegisterHandler = new QueryDeviceRegisterHandler();
            queryDeviceRegisterHandler.queryDeviceIsRegister(callback);
        } catch (Exception e) {
            LLog.re(TAG, "queryDeviceIdIsRegister = " + e);
            if(callback!=null){
                callback.onResult(false, -1);
            }
        }
    }
}
