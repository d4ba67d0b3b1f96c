/*
 * Builds a browser screen from a layout the caller supplies. It finds the header, title, error and
 * progress views by id, creates a BrowserView inside the webview container and wires its
 * callbacks. The clients set in initBrowser become proxies behind BrowserView's own clients, so
 * they update the progress bar, title and error view while BrowserView keeps its navigation rules.
 * mCurrentUrl, mHasError and bCleanHistory are shared between the load methods, the retry button
 * and these callbacks. File uploads are handed to the caller through onUploadMessageCallback, and
 * clear() destroys the WebView once the screen is done.
 */
package com.galnotra.sdk.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LLog;

/**
 * 文件描述：WebView封装
 */
public class SDKBrowser {

    private static final String TAG = "SDKBrowser";

    private ProgressBar mViewLoadingProgress;

    private View mLayoutHeader;
    private View mLayoutError;
    private BrowserView mViewBrowserView;

    private TextView mTvTitle;
    private TextView mTvErrorMsg;
    private LinearLayout webViewContainer;

    /**
     * Set by onReceivedError and reset at each page start; while it is true, onPageFinished leaves
     * the error view showing.
     */
    private boolean mHasError;

    // 当前URL;
    private String mCurrentUrl;

    private boolean bHideAnimating = false;
    private boolean bShowAnimating = false;
    private boolean bCleanHistory = false;

    // 自定义的标题
    private String mCustomTitle = "";

    /**
     * Null when the constructor received a context that is not an Activity, which turns off the
     * file chooser.
     */
    public Activity mActivity;
    public onUploadMessageCallback uploadMessageCallback;
    public OnWebViewLifecycleCallback webViewLifecycleCallback;

    public SDKBrowser(Context context, View rootView) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

        mLayoutHeader = rootView.findViewById(R.id.layout_header);
        mLayoutError = rootView.findViewById(R.id.layout_error);

        mTvErrorMsg = mLayoutError.findViewById(R.id.tv_error_msg);
        Button btnRetry = mLayoutError.findViewById(R.id.btn_retry);

        mTvTitle = rootView.findViewById(R.id.tv_title);
        try {
            // WebView 动态创建并加入容器
            webViewContainer = rootView.findViewById(R.id.container_webview);
            // The WebView is created in code rather than inflated, and it fills the container in
            // both directions.
            mViewBrowserView = new BrowserView(context);
            mViewBrowserView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webViewContainer.addView(mViewBrowserView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mViewLoadingProgress = rootView.findViewById(R.id.view_loading_progress);
        mViewLoadingProgress.setMax(100);

        // The text comes from one of two string resource names, chosen by whether the runtime
        // reports a foreign setup.
        mTvErrorMsg.setText(CommonWidgetUtils.getLocalStringResource(context,
                SDKRuntime.getInstance().isForeign(),
                "lilith_sdk_abroad_err_connection", "lilith_sdk_domestic_err_connection"));

        btnRetry.setText(CommonWidgetUtils.getLocalStringResource(context,
                SDKRuntime.getInstance().isForeign(),
                "lilith_sdk_abroad_retry", "lilith_sdk_domestic_retry"));

        mViewBrowserView.setOnScrollTopListener(new BrowserView.OnScrollTopListener() {

            @Override
            public void onTop(boolean isTop) {
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no URL loaded there is nothing to reload, so the error view stays shown.
                // Otherwise it is hidden before the reload, so onPageFinished or a new error
                // decides its final state.
                if (mCurrentUrl == null) {
                    // 文档只加载了出错标记，却没有设置URL
                    setErrorViewVisibility(View.VISIBLE);
                } else {
                    // 重新加载出错文档
                    setErrorViewVisibility(View.GONE);
                    mViewBrowserView.reload();
                }
            }
        });

        initBrowser();

    }

    /**
     * A null or empty title is ignored and the previous title stays in place.
     */
    public void setCustomTitle(String customTitle) {
        if (!TextUtils.isEmpty(customTitle)) {
            mTvTitle.setText(customTitle);
            mCustomTitle = customTitle;
        }
    }

    /**
     * A null URL is ignored; otherwise the URL is recorded for retry and getUrl before it loads.
     */
    public void loadUrl(String url) {
        if (url != null) {
            mCurrentUrl = url;
            mViewBrowserView.loadUrl(url);
        }
    }

    /**
     * 加载Url
     */
    public void loadUrlPrivacy(boolean cleanHistory, String url) {
        if (url != null) {
            try {
                bCleanHistory = cleanHistory;
                mCurrentUrl = url;
                mViewBrowserView.loadUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initBrowser() {
        // This goes through BrowserView.setWebViewClient, so this client becomes the proxy of
        // CustomWebViewClient and only sees what that class forwards.
        mViewBrowserView.setWebViewClient(new WebViewClient() {

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LLog.d(TAG, "shouldOverrideUrlLoading: url = " + url);
                if (webViewLifecycleCallback != null) {
                    webViewLifecycleCallback.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Bundled asset pages also arrive here, but they leave mCurrentUrl, and so getUrl,
                // on the last http or https address.
                if (url.startsWith("http")) {
                    mCurrentUrl = url;
                }

                // 开始加载清空已加载的进度条
                mViewLoadingProgress.setProgress(0);
                mViewLoadingProgress.setVisibility(View.VISIBLE);
                mHasError = false;
                bHideAnimating = false;
                bShowAnimating = false;
                if (bCleanHistory) {
                    mViewBrowserView.clearHistory();
                    bCleanHistory = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 如果没有错误则隐藏错误视图
                if (!mHasError) {
                    setErrorViewVisibility(View.GONE);
                }

                // 加载完毕隐藏进度条
                if (mViewLoadingProgress != null) {
                    mViewLoadingProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // INVISIBLE keeps the bar's layout space, unlike the GONE used when a page
                // finishes.
                mViewLoadingProgress.setVisibility(View.INVISIBLE);
                mHasError = true;
                setErrorViewVisibility(View.VISIBLE);
            }

        });

        mViewBrowserView.setWebChromeClient(new WebChromeClient() {

            /**
             * 加载进度改变
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mViewLoadingProgress.setProgress(newProgress);
            }

            /**
             * 获取页面标题
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the header unless a custom title was set. On an error
                // page it replaces the header even then and also becomes the error message.
                // Example: with a custom title set, a failed load shows the error page's title in
                // both the header and the error text.
                if (mHasError || TextUtils.isEmpty(mCustomTitle)) {
                    mTvTitle.setText(title);
                }

                if (mHasError) {
                    mTvErrorMsg.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Starting the chooser needs API 21 and an Activity; otherwise false goes back
                // through CustomWebChromeClient to WebView.
                if (Build.VERSION.SDK_INT < 21 || mActivity == null) {
                    LLog.e(TAG, "mActivity is null");
                    return false;
                }

                if (uploadMessageCallback != null) {
                    // The caller keeps filePathCallback and must complete it with the chosen Uris
                    // when the activity result for request code 12345 arrives.
                    uploadMessageCallback.onCallbackFile(filePathCallback);
                } else {
                    LLog.e(TAG, "uploadMessageCallback is null");
                    return false;
                }

                Intent intent = fileChooserParams.createIntent();
                mActivity.startActivityForResult(intent, 12345);
                return true;
            }
        });
    }

    private void setErrorViewVisibility(int visibility) {
        mLayoutError.setVisibility(visibility);
    }

    /**
     * Returns true when it stepped back in the WebView history, or false when there is no history,
     * so the caller can handle Back itself.
     */
    public boolean handleBackPressed() {
        if (mViewBrowserView.canGoBack()) {
            mViewBrowserView.goBack();
            return true;
        }
        return false;
    }

    public BrowserView getWebView() {
        return mViewBrowserView;
    }

    public String getUrl() {
        return mCurrentUrl;
    }

    /**
     * Returns only the custom title, which is empty if none was set, never the page title.
     */
    public String getTitle() {
        return mCustomTitle;
    }

    /**
     * Detaches the view from its container before clearing and destroying it; after this the
     * WebView cannot load pages again.
     */
    public void clear() {
        if (mViewBrowserView == null) {
            return;
        }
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

    public void setOnUploadMessageCallback(onUploadMessageCallback listener) {
        uploadMessageCallback = listener;
    }

    public void setOnWebViewLifecycleCallback(OnWebViewLifecycleCallback listener) {
        webViewLifecycleCallback = listener;
    }

    public interface OnWebViewLifecycleCallback {

        void shouldOverrideUrlLoading(WebView view, String url);
    }

    public interface onUploadMessageCallback {

        void onCallbackFile(ValueCallback<Uri[]> filePathCallback);
    }
}
