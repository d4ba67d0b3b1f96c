/*
 * Exposes native functions to JavaScript running in a WebView. Each @JavascriptInterface method
 * takes a JSON string, is checked by checkParaValid, does its work (often posted to the UI
 * handler), and replies by loading "javascript:parkJSBridgeCallback(...)" with the calling "func"
 * and code 0 or -1, plus "data" where there is any. initWebUI supplies the WebView and the header
 * views. Until it is called, every reply is dropped, and the navigation bar and button methods do
 * nothing. The orientation given to the constructor is reported to the page and reused when
 * opening another full-screen browser.
 */
package com.galnotra.sdk.base.js;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.account.AccountServiceFactory;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.minipro.MiniProReq;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.NotchUtils;
import com.galnotra.sdk.gamekit.miniprogram.MiniProgramManager;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 构建基本的Jsbridge映射方法
 */
public class JSBridgeBaseFunction {
    private static final String TAG = "JSBridgeUtils";

    /**
     * Request code for the camera intent. The hosting activity's onActivityResult receives the
     * photo under this value.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 12346;

    private Activity mActivity;
    /**
     * An ActivityInfo screen orientation constant. getSystemInfo maps it to "portrait" or
     * "landscape".
     */
    private int orientation;
    /**
     * Target for all callbacks. It stays null until initWebUI, and each reply checks it before
     * loading.
     */
    private WebView mViewBrowserView;

    /**
     * These four views are also set only by initWebUI. A method whose view is null returns
     * silently and sends no reply at all.
     */
    private RelativeLayout header;
    private ImageView iv_close;
    private ImageView iv_return;
    private TextView tv_title;

    public JSBridgeBaseFunction(Activity activity, int orientation) {
        this.mActivity = activity;
        this.orientation = orientation;
    }

    public void initWebUI(RelativeLayout header, WebView view, ImageView iv_close, ImageView iv_return, TextView tv_title) {
        this.header = header;
        this.mViewBrowserView = view;
        this.iv_close = iv_close;
        this.iv_return = iv_return;
        this.tv_title = tv_title;
    }

    @JavascriptInterface
    public void close(String param) {
        Log.d(TAG, "close: ");
        // The parameter is ignored. The activity is finished and no callback is sent, because the
        // page is going away.
        mActivity.finish();
    }

    @JavascriptInterface
    public void closePage(String param) {
        Log.d(TAG, "closePage: ");
        mActivity.finish();
    }

    @JavascriptInterface
    public void getUserInfo(String str) {
        if (!checkParaValid("getUserInfo", str)) {
            return;
        }
        String func = "";
        try {
            JSONObject paramsJson = new JSONObject(str);
            // "func" is echoed back so the page can match the reply. If it is missing, getString
            // throws and the failure reply carries func "".
            func = paramsJson.getString("func");
            User user = LilithSDK.getInstance().queryCurrentUser();
            // No logged-in user means a code -1 reply with no data.
            if (user == null) {
                sendFailMsgToJS(func);
                return;
            }
            // 成功则返回 : {"func":"getUserInfo","code":0, "data":{"appId", "appUid", "appToken", "lilithId", "account"}}
            // 失败则返回 : {"func":"getUserInfo","code":-1}
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("func", func);
            callbackJson.put("code", 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appId", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
            jsonObject.put("appUid", user.getAppUid());
            jsonObject.put("appToken", user.getAppToken());
            jsonObject.put("lilithId", LilithSDK.getInstance().queryLilithId());
            jsonObject.put("account", AccountServiceFactory.getInstance().getLilithBindAccount());
            callbackJson.put("data", jsonObject);
            sendSuccessMsgToJS(callbackJson);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailMsgToJS(func);
        }
    }

    @JavascriptInterface
    public void getSystemInfo(String str) {
        if (!checkParaValid("getSystemInfo", str)) {
            return;
        }
        String func = "";
        try {
            Locale locale = SDKRuntime.getInstance().getGameLocale();
            String lang = "zh_CN";
            // Only the language code is sent, so an English (US) locale gives "en". The fallback
            // "zh_CN" includes a country part.
            if (locale != null) {
                lang = locale.getLanguage();
            }
            JSONObject paramsJson = new JSONObject(str);
            func = paramsJson.getString("func");
            // 成功则返回 : {"func":"getSystemInfo","code":0, "data":{"gameName", "packageName", "gameId", "lang", "envId",
            //   "appVersion", "sdkVersion", "statusBarHeight", "brand", "model", "osType": "Android", "osVersion",
            //   "deviceOrientation":"portrait/landscape"}}
            // 失败则返回 : {"func":"getSystemInfo","code":-1}
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("func", func);
            callbackJson.put("code", 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameName", mActivity.getString(R.string.app_name));
            jsonObject.put("packageName", mActivity.getPackageName());
            jsonObject.put("gameId", SDKRuntime.getInstance().getConfigParmsInfo().getGameId());
            jsonObject.put("lang", lang);
            jsonObject.put("envId", SDKRuntime.getInstance().getParkWayEnvId());
            jsonObject.put("appVersion", AppUtils.getVersionCode(mActivity));
            jsonObject.put("sdkVersion", AppUtils.getSDKVersionName(mActivity));
            jsonObject.put("statusBarHeight", NotchUtils.getStatusBarHeight(mActivity));
            jsonObject.put("brand", Build.BRAND);//手机品牌
            jsonObject.put("model", Build.MODEL);//手机型号
            jsonObject.put("osType", "Android");
            jsonObject.put("osVersion", Build.VERSION.SDK_INT);
            // Any orientation not listed, such as unspecified or sensor, falls through to
            // "portrait".
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    jsonObject.put("deviceOrientation", "portrait");
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    jsonObject.put("deviceOrientation", "landscape");
                    break;
                default:
                    jsonObject.put("deviceOrientation", "portrait");
            }
            callbackJson.put("data", jsonObject);
            sendSuccessMsgToJS(callbackJson);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailMsgToJS(func);
        }
    }

    @JavascriptInterface
    public void getCommonInfo(String str) {
        if (!checkParaValid("getCommonInfo", str)) {
            return;
        }
        String func = "";
        try {
            JSONObject paramsJson = new JSONObject(str);
            func = paramsJson.getString("func");
            // 成功则返回 : {"func":"getCommonInfo","code":0, "data":{公共请求参数}}
            // 失败则返回 : {"func":"getCommonInfo","code":-1}
            Map<String, String> commonParams = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(null);
            JSONObject callbackJson = new JSONObject();
            callbackJson.put("func", func);
            callbackJson.put("code", 0);

            JSONObject jsonObject = new JSONObject(commonParams);
            callbackJson.put("data", jsonObject);
            sendSuccessMsgToJS(callbackJson);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailMsgToJS(func);
        }
    }

    @JavascriptInterface
    public void openExternalBrowser(String str) {
        if (!checkParaValid("openExternalBrowser", str)) {
            return;
        }
        Handler mainHandler = ThreadManager.getUIHandler();
        // Activities are started from the UI thread, not the WebView's bridge thread. A missing
        // "url" throws a JSONException. If no app can handle the URL, startActivity throws. Either
        // way the page gets a failure reply.
        mainHandler.post(() -> {
            String url = "";
            try {
                JSONObject paramsJson = new JSONObject(str);
                url = paramsJson.getString("url");
                Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                urlIntent.setData(Uri.parse(url));
                mActivity.startActivity(urlIntent);
                sendSuccessSimpleMsgToJS("openExternalBrowser");
            } catch (Exception e) {
                e.printStackTrace();
                sendFailMsgToJS("openExternalBrowser");
            }
        });
    }

    @JavascriptInterface
    public void openWebview(String str) {
        if (!checkParaValid("openWebview", str)) {
            return;
        }
        Handler mainHandler = ThreadManager.getUIHandler();
        mainHandler.post(() -> {
            String url = "";
            try {
                JSONObject paramsJson = new JSONObject(str);
                url = paramsJson.getString("url");
                // The new browser opens with this page's orientation. Success is reported as soon
                // as the call returns.
                LilithSDK.getInstance().startFullScreenBrowserActivity(mActivity, url, orientation);
                sendSuccessSimpleMsgToJS("openWebview");
            } catch (Exception e) {
                e.printStackTrace();
                sendFailMsgToJS("openWebview");
            }
        });
    }

    @JavascriptInterface
    public void setNavigationBar(String str) {
        if (!checkParaValid("setNavigationBar", str)) {
            return;
        }
        // With no header view, the call returns and no reply of any kind is sent.
        if (header != null) {
            Handler mainHandler = ThreadManager.getUIHandler();
            mainHandler.post(() -> {
                try {
                    JSONObject paramsJson = new JSONObject(str);
                    String title = paramsJson.optString("title");
                    String titleColor = paramsJson.optString("titleColor");
                    String bgColor = paramsJson.optString("bgColor");
                    // optString gives "" for absent fields, so the title is always replaced,
                    // possibly with an empty string. An unparseable color throws inside
                    // parseColor. The page then gets a failure reply even though the header is
                    // already visible and the title already set.
                    if (header != null && tv_title != null) {
                        header.setVisibility(View.VISIBLE);
                        tv_title.setText(title);
                        if (!TextUtils.isEmpty(titleColor)) {
                            tv_title.setTextColor(Color.parseColor(titleColor));
                        }
                        if (!TextUtils.isEmpty(bgColor)) {
                            header.setBackgroundColor(Color.parseColor(bgColor));
                        }
                    }
                    sendSuccessSimpleMsgToJS("setNavigationBar");
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailMsgToJS("setNavigationBar");
                }
            });
        }
    }

    @JavascriptInterface
    public void hideNavigationBar(String str) {
        LLog.d(TAG, "hideNavigationBar: " + str);
        if (header != null) {
            Handler mainHandler = ThreadManager.getUIHandler();
            // The visibility change is posted, and success is reported without waiting for it to
            // run.
            mainHandler.post(() -> header.setVisibility(View.GONE));
            sendSuccessSimpleMsgToJS("hideNavigationBar");
        }
    }

    @JavascriptInterface
    public void showNavigationBar(String str) {
        LLog.d(TAG, "showNavigationBar: " + str);
        if (header != null) {
            Log.d(TAG, "showNavigationBar: " + header);
            Handler mainHandler = ThreadManager.getUIHandler();
            // Same pattern as hideNavigationBar. It only posts the change and does not check the
            // header's current state.
            mainHandler.post(() -> header.setVisibility(View.VISIBLE));
            sendSuccessSimpleMsgToJS("showNavigationBar");
        }
    }

    @JavascriptInterface
    public void hideBackBtn(String str) {
        LLog.d(TAG, "hideCloseBtn: " + str);
        if (iv_return != null) {
            Handler mainHandler = ThreadManager.getUIHandler();
            // This method and the three below it act on one button each. Each sends nothing if its
            // view was never supplied.
            mainHandler.post(() -> iv_return.setVisibility(View.GONE));
            sendSuccessSimpleMsgToJS("hideBackBtn");
        }
    }

    @JavascriptInterface
    public void showBackBtn(String str) {
        LLog.d(TAG, "showCloseBtn: " + str);
        if (iv_return != null) {
            Handler mainHandler = ThreadManager.getUIHandler();
            mainHandler.post(() -> iv_return.setVisibility(View.VISIBLE));
            sendSuccessSimpleMsgToJS("showBackBtn");
        }
    }

    @JavascriptInterface
    public void hideCloseBtn(String str) {
        LLog.d(TAG, "hideCloseBtn: " + str);
        if (iv_close != null) {
            Handler mainHandler = ThreadManager.getUIHandler();
            mainHandler.post(() -> iv_close.setVisibility(View.GONE));
            sendSuccessSimpleMsgToJS("hideCloseBtn");
        }
    }

    @JavascriptInterface
    public void showCloseBtn(String str) {
        LLog.d(TAG, "showCloseBtn: " + str);
        if (iv_close != null) {
            Handler mainHandler = ThreadManager.getUIHandler();
            mainHandler.post(() -> iv_close.setVisibility(View.VISIBLE));
            sendSuccessSimpleMsgToJS("showCloseBtn");
        }
    }

    @JavascriptInterface
    public void showCamera(String str) {
        LLog.d(TAG, "showCamera: " + str);
        // Without camera permission, the permission is requested with code 10023457 and failure is
        // replied at once. The page must call again after the user grants it, since no permission
        // result is handled here.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 10023457);
            sendFailMsgToJS("showCamera");
            return;
        }
        Handler mainHandler = ThreadManager.getUIHandler();
        mainHandler.post(() -> {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app can take a picture. That case is
            // reported as a failure instead of letting startActivityForResult throw.
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                sendSuccessSimpleMsgToJS("showCamera");
            } else {
                sendFailMsgToJS("showCamera");
            }
        });
    }

    /**
     * 参数格式 / method: {"mp_id","url","mp_state"}
     * @param str
     */
    @JavascriptInterface
    public void redirect2MP(String str) {
        if (!checkParaValid("redirect2MP", str)) {
            return;
        }
        Handler mainHandler = ThreadManager.getUIHandler();
        mainHandler.post(() -> {
            try {
                JSONObject paramsJson = new JSONObject(str);
                String mp_id = paramsJson.optString("mp_id");
                String url = paramsJson.optString("url");
                String mp_State = paramsJson.optString("mp_state");
                MiniProReq request = new MiniProReq(mp_id, url, mp_State);
                // The completion callback only logs extraData. Success below means the mini
                // program launch was requested, not that it finished.
                MiniProgramManager.INSTANCE.startMiniProgram(request, extraData -> {
                    LLog.d(TAG, "redirect2MP extraData = " + extraData);
                });
                sendSuccessSimpleMsgToJS("redirect2MP");
            } catch (Exception e) {
                e.printStackTrace();
                sendFailMsgToJS("redirect2MP");
            }
        });
    }


    public boolean checkParaValid(String func, String data) {
        LLog.d(TAG, func + ", " + data);
        // Null, empty and the literal text "undefined" are rejected. Rejected calls are only
        // logged, with no reply to the page.
        if (TextUtils.isEmpty(data) || "undefined".equals(data)) {
            LLog.e(TAG, func + ", str invalid " + data);
            return false;
        }
        return true;
    }

    public void sendSuccessSimpleMsgToJS(String func) {
        // WebView.loadUrl must run on the main thread, so each reply is posted to a Handler on the
        // main looper. A call from the bridge thread is therefore safe to make. The object's JSON
        // text becomes a JavaScript literal, for example
        // parkJSBridgeCallback({"func":"openWebview","code":0}).
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("func", func);
                jsonObject.put("code", 0);
                String returnJs = "javascript:parkJSBridgeCallback(" + jsonObject + ")";
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl(returnJs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The caller must already have put "func", "code" and any "data" into jsonObject. It is sent
     * exactly as given.
     */
    public void sendSuccessMsgToJS(JSONObject jsonObject) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                String returnJs = "javascript:parkJSBridgeCallback(" + jsonObject + ")";
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl(returnJs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void sendFailMsgToJS(String func) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("func", func);
                // A code of -1 marks failure, matching the failure formats noted in getUserInfo
                // and getSystemInfo.
                jsonObject.put("code", -1);
                String returnJs = "javascript:parkJSBridgeCallback(" + jsonObject + ")";
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl(returnJs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
