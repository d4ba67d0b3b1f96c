/*
 * Runs Facebook login as a pre-login step and also carries out Facebook actions that doAction
 * requests: photo, link and video shares, a like, an app invite, a game request and a token query.
 * The constructor initializes the Facebook SDK when needed and creates one CallbackManager that
 * login and every dialog register on. It also installs an activity observer that feeds
 * onActivityResult into that manager and collects image-picker results. Login moves through
 * doPreLogin, an optional permission prompt and executePreLogin, and the FacebookCallback methods
 * then pass the outcome to notifyPreLoginFinish. Action outcomes go to the ActionListener from the
 * latest doAction call.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.callback.CommonDialogCallback;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.ParkDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * facebook 登录授权回调
 */

public class FacebookLoginStrategy extends BaseLoginStrategy implements FacebookCallback<LoginResult> {
    private static final String TAG = "FacebookLoginStrategy";
    /**
     * Read permissions asked for by every login that executePreLogin starts.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email");
    /**
     * Request code given to the image picker. The observer's onActivityResult matches it to decode
     * the picked image and share it.
     */
    private static final int REQUEST_FACEBOOK_SHARE_PHOTO = 1001;
    private static final int REQUEST_FACEBOOK_SHARE_VIDEO = 1002;
    /**
     * Holds login info merged in from the caller and, after a successful login, player_id and
     * pass. getLoginInfo returns this same map, and it is passed to each notifyPreLoginFinish
     * call.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * Shared by the login callback and every share, like, invite and request dialog. Their
     * callbacks fire only when the observer forwards activity results into it, so it stays null
     * when the strategy is built without an activity.
     */
    private CallbackManager mCallbackManager;
    /**
     * Replaced on every doAction call. Any dialog callback that fires later reports to whichever
     * listener was stored last.
     */
    private ActionListener mActionListener;
    /**
     * Set only when getFacebookToken falls back to a full login. doAction clears it, and
     * loginWithToken clears it once the token bundle has been sent, so one token request yields at
     * most one result.
     */
    private boolean mTokenRequestPending;
    /**
     * Hashtag text chosen by facebookSharePhoto and read later on the main thread by
     * shareBitmapToFacebook. An empty value means no hashtag is attached.
     */
    private String sharePhotoText = "";

    protected FacebookLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);

        // Without an activity, no SDK setup, callback manager or observer is created.
        if (activity != null) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(SDKRuntime.getInstance().getApplicationContext());
            }
            mCallbackManager = CallbackManager.Factory.create();

            // Observer tied to the host activity's class name. It routes results for both login
            // and dialogs, and for picked images.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
                    if (mCallbackManager != null) {
                        // Dispatch failures are logged under the login type's name and swallowed,
                        // so the photo-pick branch below still runs.
                        try {
                            mCallbackManager.onActivityResult(requestCode, resultCode, data);
                        } catch (Exception e) {
                            if (mType != null) {
                                LLog.re(mType.name(), "callback handle failed...", e);
                            }
                        }
                    }

                    // The picked image is decoded on the short-task executor, off the main thread.
                    // shareBitmapToFacebook posts the dialog back to the main thread.
                    if (requestCode == REQUEST_FACEBOOK_SHARE_PHOTO) {
                        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapUtils.handleImagePickResult(FacebookLoginStrategy.this.getActivity(), data);
                                shareBitmapToFacebook(bitmap);
                            }
                        });
                    }
                }

                @Override
                protected void onDestroy() {
                    // The observer removes itself when the host activity is destroyed.
                    if (mActivityLifeCycleObserver != null) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        }
    }

    @Override
    public Map<String, String> getLoginInfo() {
        return mLocalLoginInfo;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        if (loginInfo != null) {
            mLocalLoginInfo.putAll(loginInfo);
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isNeedsLogin = false;
        if (accessToken == null) {
            isNeedsLogin = true;
        } else {
            // Logging out here discards the cached session before the version check, so the
            // following login cannot reuse it.
            LoginManager.getInstance().logOut();
        }

        // Android 5.0 or higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Android 5.0 only a toast is shown and login does not start.
            CommonToast.makeCommonText(getActivity(), R.string.lilith_sdk_facebook_login_facebook_version_limit, Toast.LENGTH_SHORT).showAtCenter();
            return;
        }

        // Without-UI version skips the permission dialog
        if (LilithSDK.getInstance().isWithoutUIVersion()) {
            // The without-UI build never shows the prompt, so login starts directly even when no
            // token exists.
            isNeedsLogin = false;
        }

        // 是否需要引导供手机读取权限， 若需要则先进行引导授权
        if (isNeedsLogin) {
            // The dialog is built on the main looper because doPreLogin may be called from another
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        new ParkDialog(activity)
                                .setMessage(R.string.lilith_sdk_facebook_login_permission_request)
                                .setCancelable(true)
                                .setPositiveBtn(activity.getResources().getString(R.string.lilith_sdk_dialog_confirm), new CommonDialogCallback() {
                                    @Override
                                    public void onResult(AlertDialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }

                                        // Confirming dismisses the prompt first, then starts the
                                        // real Facebook login.
                                        executePreLogin();
                                    }
                                })
                                .setNegativeBtn(activity.getResources().getString(R.string.lilith_sdk_hint_cancel), new CommonDialogCallback() {
                                    @Override
                                    public void onResult(AlertDialog dialog) {
                                        if (dialog != null) {
                                            // cancel(), not dismiss(), is used so the
                                            // OnCancelListener below fires and reports a -20
                                            // cancel.
                                            dialog.cancel();
                                        }
                                    }
                                }).show()
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        LLog.d(TAG, "run: onCancel");
                                        // Reached through the negative button or, since the dialog
                                        // is cancelable, through back-press or an outside tap.
                                        // Each of these reports a failed pre-login with -20, which
                                        // notifyPreLoginFinish shows no error for.
                                        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                                    }
                                });
                    }
                }
            });
        } else {
            executePreLogin();
        }
    }

    /**
     * Used by the token fallback with true, so any stale session is cleared before the login
     * starts.
     */
    private void executePreLogin(boolean isClearToken) {
        if (isClearToken) {
            LoginManager.getInstance().logOut();
        }
        executePreLogin();
    }

    private void executePreLogin() {
        // The callback is registered before the login is posted, so it is in place when the login
        // activity result comes back through mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    // If the activity is gone by the time the post runs, no login starts and
                    // nothing is reported.
                    LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
                }
            }
        });
    }

    @Override
    public void doAction(int type, Bundle params, ActionListener listener) {
        if (type == 5) {
            mStrategyType = -1;
        }

        mActionListener = listener;
        // Cleared on every action so that only a type-5 fallback started by this call can receive
        // the token in loginWithToken.
        mTokenRequestPending = false;

        switch (type) {
            case 10:
                facebookSharePhoto(params);
                break;

            case 11:
                facebookShareLink(params);
                break;

            case 1:
                facebookLike(params);
                break;

            case 2:
                facebookAppInvite(params);
                break;

            case 3:
                facebookGameRequest(params);
                break;

            case 5:
                getFacebookToken();
                break;

            case 13:
                facebookShareVideo(params);
                break;

            default:
                if (listener != null) {
                    // Unknown action types fail at once with -1.
                    listener.onResult(false, -1, null);
                }
                break;
        }
    }

    private void getFacebookToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A usable token is returned at once with its token, application id, user id and graph
        // domain, and no login is started.
        if (accessToken != null && !accessToken.isDataAccessExpired()) {
            Bundle loginResult = new Bundle();
            loginResult.putString("token", accessToken.getToken());
            loginResult.putString("application_id", accessToken.getApplicationId());
            loginResult.putString("user_id", accessToken.getUserId());
            loginResult.putString("graph_domain", accessToken.getGraphDomain());
            if (mActionListener != null) {
                mActionListener.onResult(true, 0, loginResult);
            }
        } else {
            // With no current token, or one whose data access has expired, the token request falls
            // back to a full login with the token cleared. The token then reaches mActionListener
            // through loginWithToken.
            mTokenRequestPending = true;
            executePreLogin(true);
        }
    }

    private void facebookShareVideo(final Bundle params) {
        // Shares a local video file through ShareDialog. Success, cancel and error are reported by
        // the callback in createShareDialog.
        final Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        // When the installed Facebook client cannot show video content, a toast asks for an update
        // and the action fails with -1.
        if (ShareDialog.canShow(ShareVideoContent.class)) {
            final String filePath = params.getString("share_file_path");
            if (!TextUtils.isEmpty(filePath)) {
                final File fileInfo = new File(filePath);
                // The path must name an existing regular file. A directory or a missing file fails
                // with -1.
                if (fileInfo.exists() && !fileInfo.isDirectory()) {
                    ShareVideoContent content = new ShareVideoContent.Builder()
                            .setVideo((new ShareVideo.Builder()
                                    .setLocalUrl(Uri.fromFile(fileInfo)))
                                    .build())
                            .build();
                    createShareDialog().show(content);
                } else {
                    if (mActionListener != null) {
                        mActionListener.onResult(false, -1, null);
                    }
                }
            } else {
                Log.e(TAG, "facebookShareVideo: FilePath is empty");
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
            }
        } else {
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).showAtCenter();
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }


    @Override
    protected void onActionReAuth(boolean isSuccess, int errorCode, int actionType, Bundle params) {
        super.onActionReAuth(isSuccess, errorCode, actionType, params);

        String callbackKey = params != null ? params.getString("action_callback_key") : null;
        if (actionType == 1) {
            if (isSuccess) {
                FacebookLoginManager manager = (FacebookLoginManager) SDKRuntime.getInstance().getManager(ManagerCenter.FACEBOOK_LOGIN_MANAGER);
                manager.queryFriends(SDKRuntime.getInstance().popRemoteCallback(callbackKey));
            } else {
                SDKRuntime.getInstance().callbackRemote(callbackKey, false, errorCode, new Bundle());
            }
        }
    }

    /**
     * Reports a page like either by opening the URL in the SDK browser or through Facebook's
     * LikeDialog. A missing activity, a missing or empty like_url, or an unavailable dialog each
     * fail with -1.
     */
    private void facebookLike(final Bundle params) {
        Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        if (params == null || !params.containsKey("like_url")) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        } else {
            final String likeUrl = params.getString("like_url");
            if (TextUtils.isEmpty(likeUrl)) {
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
            } else {
                boolean opWithBrower = params.getBoolean("with_browser", false);
                if (opWithBrower) {
                    // With with_browser set, the URL opens in SDKBrowserActivity and success is
                    // reported at once, whatever the user then does on the page.
                    Intent browserIntent = new Intent(activity, SDKBrowserActivity.class);
                    browserIntent.putExtra("extra_url", likeUrl);
                    browserIntent.putExtra("extra_orientation", 1);
                    activity.startActivity(browserIntent);

                    if (mActionListener != null) {
                        mActionListener.onResult(true, 0, null);
                    }
                } else {
                    // The like dialog is used when either the native dialog or its web fallback is
                    // available. Otherwise a toast asks for an update.
                    if (LikeDialog.canShowNativeDialog() || LikeDialog.canShowWebFallback()) {
                        LikeDialog likeDialog = new LikeDialog(activity);
                        LikeContent likeContent = new LikeContent.Builder()
                                .setObjectId(Utility.coerceValueIfNullOrEmpty(likeUrl, ""))
                                .setObjectType(LikeView.ObjectType.PAGE.toString())
                                .build();
                        likeDialog.registerCallback(mCallbackManager, new FacebookCallback<LikeDialog.Result>() {
                            @Override
                            public void onSuccess(LikeDialog.Result result) {
                                // With a null result nothing is reported. Success requires
                                // object_is_liked in the result data. like_total_count comes from
                                // like_count and reads 0 if that key is absent. A result without
                                // the key reports -1.
                                if (result != null) {
                                    boolean isSuccess = false;
                                    if (mActionListener != null) {
                                        Bundle data = result.getData();
                                        if (data != null && data.containsKey("object_is_liked")) {
                                            isSuccess = true;
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("like_is_liked", data.getBoolean("object_is_liked"));
                                            bundle.putInt("like_total_count", data.getInt("like_count"));

                                            mActionListener.onResult(true, 0, bundle);
                                        }
                                    }

                                    if (!isSuccess && mActionListener != null) {
                                        mActionListener.onResult(false, -1, null);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (mActionListener != null) {
                                    // A user cancel uses -20, the same code login uses for a
                                    // cancel.
                                    mActionListener.onResult(false, -20, null);
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                if (mType != null) {
                                    // The error goes to the local log and to the third-party error
                                    // report under share_facebook.
                                    LLog.re(mType.name(), "fb like error...", error);
                                    LLog.reportThirdErrorLog("share_facebook",
                                            String.valueOf(10026200),
                                            error != null ? error.getMessage() : "");
                                }

                                if (mActionListener != null) {
                                    mActionListener.onResult(false, -1, null);
                                }
                            }
                        });

                        likeDialog.show(likeContent);
                    } else {
                        CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).showAtCenter();

                        if (mActionListener != null) {
                            mActionListener.onResult(false, -1, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh ShareDialog for each share and registers it on the shared callback manager.
     * Success reports true with no bundle. Cancel reports -20 with error_msg set to "User
     * canceled". Error reports -1 and adds error_msg only when the exception has a non-empty
     * localized message.
     */
    private ShareDialog createShareDialog() {
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (mActionListener != null) {
                    mActionListener.onResult(true, 0, null);
                }
            }

            @Override
            public void onCancel() {
                Log.w(TAG, "onCancel: ");
                if (mActionListener != null) {
                    Bundle params = new Bundle();
                    params.putString("error_msg", "User canceled");
                    mActionListener.onResult(false, -20, params);
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (error != null) {
                    Log.e(TAG, "onError: " + error);
                    LLog.re("Fb_Share_e", error.toString());
                    LLog.reportThirdErrorLog("share_facebook",
                            String.valueOf(10026200),
                            error.getMessage());
                }

                if (mActionListener != null) {
                    Bundle params = new Bundle();
                    String localizedMessage = error.getLocalizedMessage();
                    if (!TextUtils.isEmpty(localizedMessage)) {
                        params.putString("error_msg", localizedMessage);
                    }
                    mActionListener.onResult(false, -1, params);
                }
            }
        });

        return shareDialog;
    }

    private void shareBitmapToFacebook(final Bitmap bitmap) {
        // A null bitmap reports -20, the cancel code. This covers a picker that returned nothing
        // and a decode that failed.
        if (bitmap == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
        } else {
            // Callers run on the short-task executor, so building and showing the dialog is posted
            // to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    SharePhotoContent.Builder builder = new SharePhotoContent.Builder().addPhoto(photo);
                    // The stored share_text is attached as a hashtag only when non-empty.
                    if (!TextUtils.isEmpty(sharePhotoText)) {
                        ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag(sharePhotoText).build();
                        builder.setShareHashtag(hashtag);
                    }
                    SharePhotoContent content = builder.build();
                    ShareDialog shareDialog = createShareDialog();
                    shareDialog.show(content);

                    bitmap.recycle();
                }
            });
        }
    }

    /**
     * Shares a photo either from share_file_path or, with no path, from an image the user picks.
     * Both paths end in shareBitmapToFacebook, and the dialog callback reports the result.
     */
    private void facebookSharePhoto(final Bundle params) {
        final Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }

            return;
        }

        // Reset on every call so hashtag text from an earlier share never carries over.
        if (params.containsKey("share_text")) {
            sharePhotoText = params.getString("share_text");
        } else {
            sharePhotoText = "";
        }

        if (ShareDialog.canShow(SharePhotoContent.class)) {
            final String filePath = params.getString("share_file_path");
            if (!TextUtils.isEmpty(filePath)) {
                File fileInfo = new File(filePath);
                if (fileInfo.exists() && !fileInfo.isDirectory()) {
                    // The scaled bitmap is decoded off the main thread, since reading the file can
                    // be slow.
                    SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtils.getScaledBitmapSafely(filePath, getActivity());
                            shareBitmapToFacebook(bitmap);
                        }
                    });
                } else {
                    if (mActionListener != null) {
                        mActionListener.onResult(false, -1, null);
                    }
                }
            } else {
                // With no path, the picker starts with REQUEST_FACEBOOK_SHARE_PHOTO. The result
                // comes back through the observer's onActivityResult, so nothing is reported here.
                BitmapUtils.startImagePicker(activity, REQUEST_FACEBOOK_SHARE_PHOTO);
            }
        } else {
            Log.e(TAG, "facebookSharePhoto: can't share");
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).showAtCenter();
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    /**
     * Shares a link with an optional preview image, title and description. Only share_url is
     * required, and a missing activity or null params fail at once with -1.
     */
    private void facebookShareLink(Bundle params) {
        final Activity activity = getActivity();
        if (activity == null || params == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }

            return;
        }

        Uri shareUrl = null;
        if (params.containsKey("share_url")) {
            try {
                // A parse failure, including a null string, is logged and treated as a missing
                // URL.
                shareUrl = Uri.parse(params.getString("share_url"));
            } catch (Exception e) {
                LLog.w(TAG, "facebookShareLink:", e);
            }
        }

        // With no usable share_url the action fails with -1 before any dialog check.
        if (shareUrl == null) {
            // has no share content
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
            return;
        }

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder().setContentUrl(shareUrl);

            // 判断是否有预览图
            Uri previewUrl = null;
            // preview_url is optional. If it fails to parse, the link is shared without an image.
            if (params.containsKey("preview_url")) {
                try {
                    previewUrl = Uri.parse(params.getString("preview_url"));
                } catch (Exception e) {
                    LLog.w(TAG, "facebookShareLink:", e);
                }
            }

            String sharetitle = null;
            if (params.containsKey("share_title")) {
                sharetitle = params.getString("share_title");
            }

            String shareDes = null;
            if (params.containsKey("share_desc")) {
                shareDes = params.getString("share_desc");
            }

            if (previewUrl != null) {
                builder.setImageUrl(previewUrl);
            }

            // An empty or absent title or description is left unset, so the dialog keeps its own
            // defaults.
            if (!TextUtils.isEmpty(sharetitle)) {
                builder.setContentTitle(sharetitle);
            }

            if (!TextUtils.isEmpty(shareDes)) {
                builder.setContentDescription(shareDes);
            }

            ShareDialog shareDialog = createShareDialog();
            // Show Share
            shareDialog.show(builder.build());
        } else {
            // The client cannot show link content: a toast asks for an update and the action fails
            // with -1.
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).showAtCenter();
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    /**
     * Sends an app invite that pairs the configured app-link URL with the caller's preview_url.
     * Without preview_url, with an unavailable dialog, or with either URL empty, the action fails
     * with -1.
     */
    private void facebookAppInvite(Bundle params) {
        Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }

            return;
        }

        if (params != null && params.containsKey("preview_url")) {
            if (!AppInviteDialog.canShow()) {
                CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).showAtCenter();
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
            } else {
                // The app link comes from the SDK's config, not from the caller's params.
                String appLink = SDKRuntime.getInstance().getConfigParmsInfo().getFacebookAppInviteUrl();
                String previewImageUrl = params.getString("preview_url");
                if (!TextUtils.isEmpty(appLink) && !TextUtils.isEmpty(previewImageUrl)) {
                    AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLink).setPreviewImageUrl(previewImageUrl).build();
                    AppInviteDialog appInviteDialog = new AppInviteDialog(getActivity());
                    appInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            boolean isSuccess = false;
                            if (result != null && mActionListener != null) {
                                Bundle params = new Bundle();
                                Bundle data = result.getData();
                                if (data != null && data.containsKey("didComplete")) {
                                    isSuccess = true;
                                    // didComplete is a boolean: share_target_count is 1 for a
                                    // completed invite. The invite succeeds only when that key is
                                    // present.
                                    params.putInt("share_target_count", data.getBoolean("didComplete") ? 1 : 0);
                                    mActionListener.onResult(true, 0, params);
                                }
                            }

                            // Covers a null result, a result without didComplete, and a missing
                            // listener. The failure is reported only when a listener exists.
                            if (!isSuccess && mActionListener != null) {
                                mActionListener.onResult(false, -1, null);
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (mActionListener != null) {
                                mActionListener.onResult(false, -20, null);
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (mType != null) {
                                LLog.re(mType.name(), "fb app invite error...", error);
                            }

                            if (mActionListener != null) {
                                mActionListener.onResult(false, -1, null);
                            }
                        }
                    });
                    appInviteDialog.show(content);
                } else {
                    if (mActionListener != null) {
                        mActionListener.onResult(false, -1, null);
                    }
                }
            }
        } else {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }
    }

    /**
     * Sends a game request whose data payload is JSON built from the params. isSuccess here means
     * the dialog was shown, and the final check reports one -1 for every path that did not show
     * it.
     */
    private void facebookGameRequest(Bundle params) {
        final Activity activity = getActivity();
        if (activity == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }

            return;
        }

        boolean isSuccess = false;

        if (params != null) {
            if (!GameRequestDialog.canShow()) {
                // Only a toast is shown here. The -1 report comes from the isSuccess check at the
                // end.
                CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).showAtCenter();
            } else if (params.containsKey("request_type_id")) {
                // The payload carries req_id, an optional ext and the identifier info added by
                // wrapIdentifierInfoToParams. A JSONException is only printed, and the dialog is
                // still shown with whatever fields were added.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("req_id", params.getString("request_type_id"));
                    if (params.containsKey("request_ext")) {
                        jsonObject.put("ext", params.getString("request_ext"));
                    }
                    SDKRuntime.getInstance().wrapIdentifierInfoToParams(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                GameRequestContent.Builder builder = new GameRequestContent.Builder().setData(jsonObject.toString());

                // request_target_flag is a bit mask. 3 sets both bits and clears the filter, 1
                // gives APP_USERS and 2 gives APP_NON_USERS. An absent key reads 0, and 0 or 4 set
                // neither bit and fail.
                int targetFlag = 0;
                if (params.containsKey("request_target_flag")) {
                    targetFlag = params.getInt("request_target_flag");
                }

                // bit 1: users who installed the app, bit 2: users who did not
                boolean hasInstalledTarget = (targetFlag & 1) == 1;
                boolean hasNotInstalledTarget = (targetFlag & 2) == 2;
                if (hasInstalledTarget && hasNotInstalledTarget) {
                    //filter is null, the user will see a standard Request Dialog that will allow targeting of all users and non-users.
                    builder.setFilters(null);
                } else if (hasInstalledTarget) {
                    builder.setFilters(GameRequestContent.Filters.APP_USERS);
                } else if (hasNotInstalledTarget) {
                    builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                } else {
                    // has no target
                    if (mActionListener != null) {
                        // This return bypasses the final isSuccess check, so the failure is
                        // reported exactly once.
                        mActionListener.onResult(false, -1, null);
                    }

                    return;
                }

                // Title and message are set whenever their keys exist, even if the value is empty.
                if (params.containsKey("share_title")) {
                    builder.setTitle(params.getString("share_title"));
                }

                if (params.containsKey("share_desc")) {
                    builder.setMessage(params.getString("share_desc"));
                }

                GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
                gameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        if (result != null && mActionListener != null) {
                            List<String> requstRecipients = result.getRequestRecipients();
                            // share_target_count is the number of recipients returned, 0 when the
                            // list is null.
                            int targetCount = requstRecipients != null ? requstRecipients.size() : 0;
                            Bundle params = new Bundle();
                            params.putInt("share_target_count", targetCount);
                            mActionListener.onResult(true, 0, params);
                        } else {
                            if (mActionListener != null) {
                                mActionListener.onResult(false, -1, null);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mActionListener != null) {
                            mActionListener.onResult(false, -20, null);
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (mType != null) {
                            LLog.re(mType.name(), "fb game request error...", error);
                        }

                        LLog.reportThirdErrorLog("share_facebook",
                                String.valueOf(10026200),
                                error != null ? error.getMessage() : "");

                        if (mActionListener != null) {
                            mActionListener.onResult(false, -1, null);
                        }
                    }
                });
                gameRequestDialog.show(builder.build());

                // Marks the dialog as shown so the fallback below stays silent. The outcome then
                // arrives through the callback above.
                isSuccess = true;
            }
        }

        if (!isSuccess && mActionListener != null) {
            mActionListener.onResult(false, -1, null);
        }
    }

    @Override
    public String getLoginName() {
        // Returns null when the strategy has no activity.
        Activity activity = getActivity();
        return activity != null ? activity.getString(R.string.lilith_sdk_facebook_login_name) : null;
    }

    /**
     * Turns a Facebook token into SDK login info: the user id becomes player_id and the token
     * becomes pass, and both are copied into mExtraInfo as third-party open id and token. It then
     * reports pre-login success and starts a Graph request for token_for_business.
     */
    private void loginWithToken(AccessToken accessToken) {
        if (accessToken != null) {
            String openid = accessToken.getUserId();
            String accessTokenStr = accessToken.getToken();
            mLocalLoginInfo.put("player_id", openid);
            mLocalLoginInfo.put("pass", accessTokenStr);
            mExtraInfo.putString("third_party_open_id", openid);
            mExtraInfo.putString("third_party_access_token", accessTokenStr);

            // Success is reported before the Graph request, so pre-login never waits on it.
            notifyPreLoginFinish(true, 0, mLocalLoginInfo);

            // 获取business token,非业务不用关心
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    try {
                        if (object != null && object.has("token_for_business")) {
                            String businessToken = object.getString("token_for_business");
                            LLog.re("sdk_business", businessToken);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,token_for_business,email");
            request.setParameters(parameters);
            // Runs asynchronously. Its result does not affect login or the action listener.
            request.executeAsync();

            // Only a token request (type 5) that fell through to login receives the token fields
            // here. A plain login skips this.
            if (mTokenRequestPending && mActionListener != null) {
                // Cleared before the token bundle is sent so a later login does not send it again.
                mTokenRequestPending = false;
                Bundle loginResult = new Bundle();
                loginResult.putString("token", accessToken.getToken());
                loginResult.putString("application_id", accessToken.getApplicationId());
                loginResult.putString("user_id", accessToken.getUserId());
                loginResult.putString("graph_domain", accessToken.getGraphDomain());
                mActionListener.onResult(true, 0, loginResult);
            }
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        boolean isSuccess = false;
        if (loginResult != null) {
            AccessToken accessToken = loginResult.getAccessToken();
            if (accessToken != null) {
                isSuccess = true;
                loginWithToken(accessToken);
            }
        }

        if (!isSuccess) {
            notifyPreLoginFinish(false, 10026201, mLocalLoginInfo);
        }
    }

    @Override
    public void onCancel() {
        // A Facebook login cancel is reported as -20, which suppresses the error UI in
        // notifyPreLoginFinish.
        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
    }

    @Override
    public void onError(FacebookException error) {
        if (error != null) {
            // The message goes to the local log and to the third-party error report under
            // login_facebook. The failure is reported with 10026200 even when error is null.
            LLog.re("FB_Login_err", "errorCode = " + error.getLocalizedMessage());
            LLog.reportThirdErrorLog("login_facebook",
                    String.valueOf(10026200),
                    error.getMessage());
        }
        notifyPreLoginFinish(false, 10026200, mLocalLoginInfo);
    }

    @Override
    protected void notifyPreLoginFinish(boolean isSuccess, final int errCode, Map<String, String> loginInfo) {
        if (!isSuccess && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        switch (errCode) {
                            case 114:
                            case 12006:
                                String loginName = getLoginName();
                                CommonWidgetUtils.handleCommonError(activity, errCode, activity.getString(R.string.lilith_sdk_abroad_err_login_bound, loginName, loginName));
                                break;

                            case -20:
                                break;
                            default:
                                CommonWidgetUtils.handleCommonError(activity, errCode);
                                break;
                        }
                    }
                }
            });
        }

        // After this, activity results are no longer forwarded into mCallbackManager through this
        // observer.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);

        super.notifyPreLoginFinish(isSuccess, errCode, loginInfo);
    }
}
