package com.galnotra.sdk.base.vip;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.js.JSBridgeBaseFunction;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.AndroidBug5497Workaround;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;

public class LilithVipActivity extends BaseActivity implements LilithVipWebViewClient.Callback  {

    private static final String TAG = "LilithVipActivity";

    private ImageView mExitImg;
    private WebView mWebView;
    private View mTitleBar;
    private View mHeader;
    /**
     * Container of the title-bar buttons. The show and hide exit-button URLs toggle this view, not
     * mExitImg itself.
     */
    private View mBtnBg;
    private ProgressBar mLoadingProgress;

    /** 标记webview页面是否已开始加载(防止重复加载webview会多次调用) */
    private boolean mIsStartLoadWebPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_vip_activity);
        //tip:在setContentView之后调用
        AndroidBug5497Workaround.assistActivity(this);
        mHeader = findViewById(R.id.lilith_sdk_vip_header);
        mWebView = findViewById(R.id.lilith_sdk_vip_webview);
        mBtnBg=findViewById(R.id.lilith_sdk_vip_titlebar_buttons);
        mExitImg = findViewById(R.id.lilith_sdk_vip_exit);
        // The exit image only finishes the activity, which still triggers the refresh broadcast in
        // onDestroy.
        mExitImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar = findViewById(R.id.lilith_sdk_vip_titlebar);
        mLoadingProgress = findViewById(R.id.lilith_sdk_vip_progress);
        //set transparent statusBar
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //transparent custom cutout
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }

        //set webview debug true for debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // With no WebView in the layout, all setup is skipped and loadWebPage then returns early
        // on its null check.
        if (mWebView != null) {
            LilithVipWebViewClient webViewClient = new LilithVipWebViewClient();
            webViewClient.setCallback(this);
            mWebView.setWebViewClient(webViewClient);
            // Shows the progress bar while loading and hides it on completion. Example: progress
            // 40 makes a hidden bar visible and sets 40, while progress 100 sets 100 and hides it
            // again.
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress < 100) {
                        if (mLoadingProgress.getVisibility() == View.GONE) {
                            mLoadingProgress.setVisibility(View.VISIBLE);
                        }
                    }

                    // The animated setProgress overload exists only on API 24 and later.
                    if (Build.VERSION.SDK_INT >= 24) {
                        mLoadingProgress.setProgress(newProgress, true);
                    } else {
                        mLoadingProgress.setProgress(newProgress);
                    }

                    if (newProgress >= 100) {
                        mLoadingProgress.setVisibility(View.GONE);
                    }

                }
            };
            mWebView.setWebChromeClient(webChromeClient);
            WebSettings webSettings = mWebView.getSettings();
            // JavaScript must be on for the bridge interfaces registered below. DOM and database
            // storage are enabled for the page, while file access from the page is turned off.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片;
            webSettings.setLightTouchEnabled(false);
            webSettings.setSavePassword(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            // On API 11 to 16, the platform WebView registers these interfaces by itself. Removing
            // them leaves page scripts with only the interfaces added below. A failure is printed
            // and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                    mWebView.removeJavascriptInterface("accessibility");
                    mWebView.removeJavascriptInterface("accessibilityTraversal");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Exposes this activity to the page as LilithVipCallbackHelper, the name the
            // back-press script uses to reach getGoBackResult.
            mWebView.addJavascriptInterface(this, "LilithVipCallbackHelper");
            // The name comes from getJavaScriptName, so the script JSBridgeModel injects reaches
            // this same object.
            mWebView.addJavascriptInterface(LilithVipJavascriptCallbackHelper.getInstance(),  LilithVipJavascriptCallbackHelper.getJavaScriptName());
            // parkJSBridge is a third interface, given the WebView and exit image through
            // initWebUI before it is registered.
            JSBridgeBaseFunction jsBridge = new JSBridgeBaseFunction(this, 1);
            jsBridge.initWebUI(null, mWebView, mExitImg, null, null);
            mWebView.addJavascriptInterface(jsBridge, "parkJSBridge");
        }
        // The load starts once the clients, settings and JavaScript interfaces are attached, so
        // the first page has them too.
        loadWebPage(SDKRuntime.getInstance().getConfigParmsInfo().getVipWebViewUrl());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, whether the activity ended through the exit image, the close URL
        // or a native back press.
        SDKRuntime.getInstance().sendRefreshVipBroadcast();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Ignores the requested value and always asks for portrait, matching the orientation=portrait
     * parameter in the page URL.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Native back is not called here. The script calls the page's
     * window.lilith_native_router.goBack when both exist, returns false otherwise, and hands that
     * value to getGoBackResult. Example: a page without the router yields false, so the activity
     * goes back natively, while a router returning true keeps the activity open.
     */
    @Override
    public void onBackPressed() {
        StringBuilder goBackJs = new StringBuilder();
        goBackJs.append("javascript:LilithVipCallbackHelper.getGoBackResult(");
        goBackJs.append("(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false");
        goBackJs.append(");void(0);");
        mWebView.loadUrl(goBackJs.toString());
    }


    @Override
    public boolean isSetRequestedOrientation() {
        return true;
    }

    /**
     * Any URL starting with jsbridge returns true, so the WebView never loads it, even when it
     * matches none of the known commands. Close must match exactly, but the others match by
     * prefix, so trailing text is allowed.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean filtered = false;
        if (url != null  && url.startsWith("jsbridge")) {
            if (url.equals(JSBridgeManager.JS_CALL_BRIDGE_CLOSE)) {
                finish();
            } else if (url.startsWith(JSBridgeManager.JS_CALL_BRIDGE_SHOW_TITLE_BAR)) {
                mTitleBar.setVisibility(View.VISIBLE);
            } else if (url.startsWith(JSBridgeManager.JS_CALL_BRIDGE_HIDE_TITLE_BAR)) {
                mTitleBar.setVisibility(View.GONE);
            }else if (url.startsWith(JSBridgeManager.JS_CALL_BRIDGE_SHOW_EXIT_BTN)) {
                mBtnBg.setVisibility(View.VISIBLE);
            }else if (url.startsWith(JSBridgeManager.JS_CALL_BRIDGE_HIDE_EXIT_BTN)) {
                mBtnBg.setVisibility(View.GONE);
            }
            filtered = true;
        }

        return filtered;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished page, so each later page in this WebView also sees
        // window.lilith_native_webview set to true.
        mWebView.loadUrl("javascript:window.lilith_native_webview=true;void(0);");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 展示网页
     * @param url
     */
    private void loadWebPage(String url) {
        // The load happens at most once per activity. An empty URL, a missing WebView or an
        // earlier start all return without loading, each logging the same message.
        if (TextUtils.isEmpty(url) || mWebView == null || mIsStartLoadWebPage) { //防止重复加载网页
            LLog.e(TAG, "vip_view_host=null");
            return;
        }

        // The flag is set before the URL is built, so an exception later in this method still
        // blocks a second attempt.
        mIsStartLoadWebPage=true;
        String viewUrl = generateUrl(url);
        LLog.d(TAG, "loadWebPage: url = " + url);
        mWebView.loadUrl(viewUrl);
    }

    /**
     * Missing data falls back to defaults. Without a UserDetail, the VIP id is 0 and the token
     * empty. Without RoleInfo, the role, guild and server fields stay empty strings or 0.
     */
    private String generateUrl(String url) {
        // 获取user信息
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        UserDetail userDetail = userManager.getCurrentUserDetail();
        // 获取app信息
        String appId = SDKRuntime.getInstance().getConfigParmsInfo().getAppId();
        String sdkVersion = AppUtils.getSDKVersionName(this);
        String lilithLang;
        // sOverrideLocale, when set, takes precedence over the device default locale.
        if (sOverrideLocale != null) {
            lilithLang = DeviceUtils.getLilithLanguageCode(sOverrideLocale);
        } else {
            Locale locale = Locale.getDefault();
            lilithLang = DeviceUtils.getLilithLanguageCode(locale);
        }

        // 获取用户信息；
        long platformID = 0;
        String platformToken = "";
        String role_id = "";
        String role_name = "";
        long guid_id = 0;
        String guid_name = "";
        long server_id = 0;
        String server_name = "";
        if (userDetail != null) {
            platformID = userDetail.getPlatformID();
            platformToken = userDetail.getPlatformToken();
        }

        RoleInfo roleInfo = userManager.getRoleInfo();
        if (roleInfo != null) {
            role_id = roleInfo.getRoleId();
            role_name = roleInfo.getRoleName();
            guid_id = roleInfo.getGuidId();
            guid_name = roleInfo.getGuidName();
            server_id = roleInfo.getServerId();
            server_name = roleInfo.getServerName();
        }

        // Parameters are URL-encoded by Uri.Builder and appended after any query the base URL
        // already has. Example: a base ending in ?a=1 becomes
        // ?a=1&vip_sdk_version=…&vip_sdk_platform=android and so on, with app_id last. The
        // guild_id and guild_name keys carry the role's guid values.
        Uri webUrl= Uri.parse(url);
        Uri.Builder uriBuilder = webUrl.buildUpon();
        String str = uriBuilder.appendQueryParameter("vip_sdk_version", sdkVersion)//获取当前sdk 版本；
                .appendQueryParameter("vip_sdk_platform", "android")//告Android平台；
                .appendQueryParameter("locale", lilithLang)//告诉当前语言；
                .appendQueryParameter("orientation", "portrait")//竖屏
                .appendQueryParameter("vip_id", String.valueOf(platformID))
                .appendQueryParameter("sdk_token", platformToken)
                .appendQueryParameter("role_id", role_id)
                .appendQueryParameter("role_name", role_name)
                .appendQueryParameter("guild_id", String.valueOf(guid_id))
                .appendQueryParameter("guild_name", guid_name)
                .appendQueryParameter("server_id", String.valueOf(server_id))
                .appendQueryParameter("server_name", server_name)
                .appendQueryParameter("app_id", appId)
                .build()
                .toString();
        return str;
    }

    /**
     * Called from the page on a WebView thread. False means the page did not handle back, so
     * native back is posted to the main looper, where UI work must run; true does nothing. The
     * super call bypasses this class's onBackPressed, so the page is not asked again.
     */
    @JavascriptInterface
    public void getGoBackResult(boolean goBackResult) {
        if (!goBackResult) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LilithVipActivity.super.onBackPressed();
                }
            });
        }
    }
}
