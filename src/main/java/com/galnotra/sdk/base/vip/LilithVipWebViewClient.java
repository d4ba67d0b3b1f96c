/*
 * Forwards URL interception and page-finished events to one Callback, which LilithVipActivity
 * implements.
 */
package com.galnotra.sdk.base.vip;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LilithVipWebViewClient extends WebViewClient {

    private Callback mCallback;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String s) {
        // Without a callback it returns false, so the WebView loads every URL itself and nothing
        // is intercepted.
        if (mCallback != null) {
            return mCallback.shouldOverrideUrlLoading(webView, s);
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        if (mCallback != null) {
            mCallback.onPageFinished(webView, s);
        }
    }

    public interface Callback {

        boolean shouldOverrideUrlLoading(WebView webView, String s);

        void onPageFinished(WebView webView, String s);
    }
}
