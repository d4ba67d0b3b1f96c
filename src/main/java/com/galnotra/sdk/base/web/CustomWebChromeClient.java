/*
 * A WebChromeClient that runs the default handling and then forwards each overridden callback to
 * an optional proxy client, which BrowserView sets when a caller calls setWebChromeClient.
 * Callbacks not overridden here never reach the proxy.
 */
package com.galnotra.sdk.base.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {
    /**
     * Null until a proxy is set; each callback checks it before forwarding.
     */
    private WebChromeClient mWebChromeClientProxy;

    /**
     * Returns the client passed to setWebChromeClientProxy, or null if none was set.
     */
    public WebChromeClient getWebChromeClientProxy() {
        return mWebChromeClientProxy;
    }

    public void setWebChromeClientProxy(WebChromeClient mWebChromeClientProxy) {
        this.mWebChromeClientProxy = mWebChromeClientProxy;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress is passed through unchanged on WebView's 0 to 100 scale, so the proxy can drive
        // a progress bar directly.
        super.onProgressChanged(view, newProgress);

        if (mWebChromeClientProxy != null) {
            mWebChromeClientProxy.onProgressChanged(view, newProgress);

        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (mWebChromeClientProxy != null) {
            mWebChromeClientProxy.onReceivedTitle(view, title);
        }

    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);

        if (mWebChromeClientProxy != null) {
            mWebChromeClientProxy.onReceivedIcon(view, icon);
        }

    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);

        if (mWebChromeClientProxy != null) {
            mWebChromeClientProxy.onReceivedTouchIconUrl(view, url, precomposed);
        }

    }

    /**
     * Returns the proxy's result when a proxy is set, so WebView expects filePathCallback to be
     * completed on the proxy side only when the proxy handles it. With no proxy, false lets WebView treat
     * the chooser as cancelled.
     */
    @Override public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The superclass result is discarded; only the proxy's answer, or false, is returned.
        super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        if (mWebChromeClientProxy != null) {
            return mWebChromeClientProxy.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return false;
    }
}
