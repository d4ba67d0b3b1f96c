/*
 * Eager singleton exposed to the page as a JavaScript interface under getJavaScriptName. It routes
 * each getParamString reply to listeners registered per handler.
 */
package com.galnotra.sdk.base.vip;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LilithVipJavascriptCallbackHelper {

    private static final LilithVipJavascriptCallbackHelper mInstance = new LilithVipJavascriptCallbackHelper();

    private Map<String, Callback> mCallbacks = new HashMap<>();

    public static LilithVipJavascriptCallbackHelper getInstance() {
        return mInstance;
    }

    /**
     * A second listener for the same handler replaces the first.
     */
    public void addCallback(String handler, Callback callback) {
        mCallbacks.put(handler, callback);
    }

    public void  removeCallback(String handler) {
        mCallbacks.remove(handler);
    }

    /**
     * Called by the page on a WebView thread. Every listener sees every reply and filters by the
     * uri argument, which carries the handler.
     */
    @JavascriptInterface
    public void getParamString(String params, String uri) {
        // iterate over a copy, callbacks may remove themselves
        for (String key : new ArrayList<>(mCallbacks.keySet())) {
            Callback callback = mCallbacks.get(key);
            if (callback != null) {
                callback.onStringReturn(params, uri);
            }
        }
    }

    /**
     * Both the interface registration in LilithVipActivity and the script built in JSBridgeModel
     * read this name, so one change here keeps them in step.
     */
    public static String getJavaScriptName() {
        return "LilithVipJavascriptCallbackHelper";
    }


    public interface Callback {

        void onStringReturn(String value, String handler);
    }
}
