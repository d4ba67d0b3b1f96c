/*
 * Links one named handler between native code and the page. getParams asks the page's
 * Bridge.getParam for the handler's data and delivers the string to a Callback. postMessage passes
 * a JSON object to Bridge.postMessage. The reply comes back through
 * LilithVipJavascriptCallbackHelper, where getParams registers a one-shot listener keyed by
 * handler before injecting the script.
 */
package com.galnotra.sdk.base.vip;

import android.webkit.WebView;

import org.json.JSONObject;

public class JSBridgeModel {
    public String handler;
    private Callback mCallback;
    public JSONObject params;

    public void getParams(final WebView webView, final Callback callback) {
        if (callback == null) {
            return;
        }

        // A missing handler or WebView answers at once with null params, and no script is run.
        if (handler == null || webView == null) {
            callback.getParams(null, this);
            return;
        }
        LilithVipJavascriptCallbackHelper.getInstance().addCallback(handler, new LilithVipJavascriptCallbackHelper.Callback() {
            @Override
            public void onStringReturn(String result, String handler) {
                // The helper delivers every reply to every listener, so this check drops replies
                // for other handlers. The listener removes itself after its first match.
                if (handler.equals(JSBridgeModel.this.handler)) {
                    callback.getParams(result, JSBridgeModel.this);
                    LilithVipJavascriptCallbackHelper.getInstance().removeCallback(handler);
                }
            }
        });

        String getCallbackParam = "Bridge.getParam(" + handler + ")";
        String javaScriptName = LilithVipJavascriptCallbackHelper.getJavaScriptName();
        // JSONObject.quote turns the handler into a JS string literal. The page passes that
        // literal back as the second argument, where it is matched in the listener above.
        webView.loadUrl("javascript:" + javaScriptName + ".getParamString(" + getCallbackParam + ", " + JSONObject.quote(handler) + ");void(0);");
    }

    public void postMessage(WebView webView, JSONObject params) {
        // A null params sends nothing.
        if (params != null) {
            String sendMessageParam = "Bridge.postMessage(" + params.toString() + ")";
            webView.loadUrl("javascript:" + sendMessageParam + ";void(0);");
        }
    }

    public interface Callback {

        void getParams(String params, JSBridgeModel bridge);
    }

}
