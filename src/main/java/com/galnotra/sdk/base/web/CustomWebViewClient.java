package com.galnotra.sdk.base.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnotra.sdk.common.util.LLog;

import java.net.URISyntaxException;

public class CustomWebViewClient extends WebViewClient {
    private WebViewClient mProxy;
    private static final String TAG = CustomWebViewClient.class.getSimpleName();

    public WebViewClient getProxy() {
        return mProxy;
    }

    public void setProxy(WebViewClient mProxy) {
        this.mProxy = mProxy;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Only the proxy sees history updates; the superclass method is not called.
        if (mProxy != null) {
            mProxy.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mProxy != null) {
            // The proxy is told about the URL, but its return value is not used; the checks below
            // make the decision.
            mProxy.shouldOverrideUrlLoading(view, url);
        }

        // The prefix match covers both http and https; returning false lets WebView load the page
        // itself.
        if (url != null && url.startsWith("http")) {
            return false;
        }

        // intent:// 链接：有可处理的应用则启动，否则加载 browser_fallback_url
        if (url != null && url.startsWith("intent://")) {
            try {
                Context context = view.getContext();
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Adding BROWSABLE and clearing the component and selector means the intent
                    // resolves only by its action, data and categories, not by a named target.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    view.stopLoading();

                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        // Starting an activity from a context that is not an Activity requires the
                        // new-task flag.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    } else {
                        // When no app can handle the intent, the WebView loads the URL from the
                        // browser_fallback_url extra instead.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        view.loadUrl(fallbackUrl);
                    }
                    return true;
                }
            } catch (URISyntaxException e) {
                // A malformed intent URI falls through to return false.
                e.printStackTrace();
            }
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProxy != null) {
            mProxy.onPageFinished(view, url);
        }
        // API 21 and above flush cookies through CookieManager, and older versions sync through
        // CookieSyncManager, so cookies set by the page are written to storage after each load.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Page starts for URLs other than http(s) and the bundled assets are stopped, and the proxy
        // is never told about them.
        if (url != null && (url.startsWith("http") || url.startsWith("file:///android_asset/"))) {
            super.onPageStarted(view, url, favicon);
            if (mProxy != null) {
                mProxy.onPageStarted(view, url, favicon);
            }
        } else {
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mProxy != null) {
            mProxy.onReceivedError(view, errorCode, description, failingUrl);
        }
        LLog.e(TAG, "received error: " + errorCode + ", desc: " + description);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // A proxy that returns true consumes the key; otherwise the default decision applies.
        if (mProxy != null && mProxy.shouldOverrideKeyEvent(view, event)) {
            return true;
        } else {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }
}
