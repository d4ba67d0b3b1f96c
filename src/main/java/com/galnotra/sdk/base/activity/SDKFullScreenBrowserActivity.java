/*
 * Shows a web page in a BrowserView created in code and added to a container, under a header with
 * a title, back and close buttons. onCreate reads orientation, URL, title and a hide-header flag
 * from the intent. It then calls initView, initJSBridge and initBrowser in that order, because the
 * bridge and browser setup use the views that initView creates. The bridge receives those header
 * views and is exposed to JavaScript. A load error swaps in a bundled asset page, and when that
 * page finishes the page's show function is called with the game language. File-chooser requests
 * are stored and answered in onActivityResult, and onDestroy tears the web view down.
 */
package com.galnotra.sdk.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.js.JSBridgeBaseFunction;
import com.galnotra.sdk.base.web.BrowserView;
import com.galnotra.sdk.common.util.LLog;

import java.util.Locale;

public class SDKFullScreenBrowserActivity extends BaseDialogActivity {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_CUSTOM_TITLE = "extra_title";
    /**
     * When true, the header is set to GONE in initView.
     */
    public static final String EXTRA_HIDE_HEADER = "is_hide_header";
    public static final String EXTRA_ORIENTATION = "extra_orientation";

    public static final int REQUEST_SELECT_FILE = 12345;
    private static final String TAG = "SDKBrowserActivity";

    /**
     * getStringExtra replaces these defaults and returns null when an extra is missing.
     */
    private String url = "";
    private String title = "";
    private boolean is_hide_header = false;
    private int orientation = -1;

    private ProgressBar progressBar;
    private BrowserView mViewBrowserView;
    private RelativeLayout header;
    private TextView tv_title;
    private ImageView iv_return;
    private ImageView iv_close;
    private JSBridgeBaseFunction jsBridgeObject;
    private LinearLayout webViewContainer;
    private ValueCallback<Uri[]> uploadMessages;

    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        if (data != null) {
            if (data.hasExtra(EXTRA_ORIENTATION)) {
                orientation = data.getIntExtra(EXTRA_ORIENTATION, -1);
                // Only an explicit extra is applied. Otherwise the orientation from BaseActivity
                // is only recorded.
                setRequestedOrientation(orientation);
            } else {
                orientation = BaseActivity.getOrientation();
            }
            url = this.getIntent().getStringExtra(EXTRA_URL);
            title = this.getIntent().getStringExtra(EXTRA_CUSTOM_TITLE);
            is_hide_header = this.getIntent().getBooleanExtra(EXTRA_HIDE_HEADER, false);
        }

        setContentView(R.layout.lilith_sdk_new_browser);
        // The portrait variants pass 1 and the landscape variants, including reverse landscape,
        // pass 2. Any other value, such as -1 or USER, skips doNotchHandler; unlike
        // SDKBrowserActivity, USER is not treated as landscape.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            doNotchHandler(1);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            doNotchHandler(2);
        }
        initView();
        initJSBridge();
        initBrowser();

        // Loaded after initBrowser, so the WebViewClient callbacks and the bridge apply from the
        // first load.
        mViewBrowserView.loadUrl(url);

        iv_close.setOnClickListener((view) -> {
            handleClose();
        });

        iv_return.setOnClickListener((view) -> {
            handleBack();
        });
    }

    public void initJSBridge() {
        // The bridge gets the same orientation used for the notch handling.
        jsBridgeObject = new JSBridgeBaseFunction(this, orientation);
        jsBridgeObject.initWebUI(header, mViewBrowserView, iv_close, iv_return, tv_title);
    }

    public void handleClose() {
        finish();
    }

    public void handleBack() {
        // Goes back in web history if possible, otherwise closes. An exception also closes the
        // screen.
        try {
            if (mViewBrowserView != null && mViewBrowserView.canGoBack()) {
                mViewBrowserView.goBack();
            } else {
                finish();
            }
        } catch (Exception ex) {
            finish();
        }
    }

    @Override
    public boolean getIsFullScreen() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_FILE) {
            if (null != uploadMessages) {
                try {
                    // a cancelled or empty pick answers null, so the page can open the chooser again
                    uploadMessages.onReceiveValue(resultCode == RESULT_OK && data != null && data.getData() != null
                            ? new Uri[]{data.getData()} : null);
                    uploadMessages = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is used before the default back behaviour closes the activity.
        if (mViewBrowserView.canGoBack()) {
            mViewBrowserView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        header = (RelativeLayout) findViewById(R.id.common_title);
        tv_title = (TextView) findViewById(R.id.tv_common_title_context);
        iv_return = (ImageView) findViewById(R.id.iv_common_title_left_btn);
        iv_close = (ImageView) findViewById(R.id.iv_common_title_right_btn);
        if (is_hide_header) {
            header.setVisibility(View.GONE);
        }
        // A null or empty title keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        // If building or attaching the web view throws, the activity is finished.
        try {
            webViewContainer = (LinearLayout) findViewById(R.id.container_webview);
            mViewBrowserView = new BrowserView(this);
            mViewBrowserView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            webViewContainer.addView(mViewBrowserView);
            mViewBrowserView.setOnScrollTopListener((boolean scrolled) -> { });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initBrowser() {
        // On API 17 and below the bridge is not exposed. Above that, pages reach it under the name
        // parkJSBridge.
        if (Build.VERSION.SDK_INT > 17) {
            mViewBrowserView.addJavascriptInterface(getJSBridge(), "parkJSBridge");
        }

        mViewBrowserView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the default result, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The progress bar is visible from page start until page finish.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Only the bundled page gets a language. It defaults to zh_CN, otherwise it uses
                // the game locale's language code, e.g. en_US becomes javascript:show('en').
                if ("file:///android_asset/park/index.html".equals(url)) {
                    String lang = "zh_CN";
                    Locale locale = SDKRuntime.getInstance().getGameLocale();
                    if (locale != null) {
                        lang = locale.getLanguage();
                    }
                    if (mViewBrowserView != null) {
                        mViewBrowserView.loadUrl("javascript:show('" + lang + "')");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error the return button is hidden and the bundled page replaces the
                // failed one.
                if (iv_return != null) {
                    iv_return.setVisibility(View.GONE);
                }
                if (mViewBrowserView != null) {
                    mViewBrowserView.loadUrl("file:///android_asset/park/index.html");
                }
            }
        });

        mViewBrowserView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored and a chooser intent started. Returning true tells the
                // WebView the callback will be answered in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    uploadMessages = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                    return true;
                } else {
                    LLog.e(TAG, "mActivity is null");
                    return false;
                }
            }
        });
    }

    /**
     * Returns the object registered as parkJSBridge.
     */
    public Object getJSBridge() {
        return jsBridgeObject;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clear();
    }

    public void clear() {
        // Both views must exist. The web view is detached from its container before its history,
        // cache and form data are cleared and it is destroyed.
        if (mViewBrowserView != null && webViewContainer != null) {
            try {
                webViewContainer.removeAllViews();
                mViewBrowserView.clearHistory();
                mViewBrowserView.clearCache(true);
                mViewBrowserView.setTag(null);
                mViewBrowserView.clearFormData();
                mViewBrowserView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
