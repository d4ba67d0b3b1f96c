package com.galnotra.sdk;

import android.webkit.ValueCallback;

/**
 * Types through which a game's own web view hosts the SDK's JS interfaces.
 */
public final class LilithSDKWebApi {

    private LilithSDKWebApi() {
    }

    /**
     * A web view the SDK's JS interfaces answer into; android.webkit.WebView already has this
     * method, so a WebView subclass implements it as is.
     */
    public interface ILilithWebView {
        void evaluateJavascript(String script, ValueCallback<String> resultCallback);
    }
}
