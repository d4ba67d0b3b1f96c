package sh.lilith.lilithpsp;

import android.webkit.WebView;

import com.galnotra.sdk.base.vip.JSBridgeModel;

import org.json.JSONObject;

/**
 * A page handler of the customer-service page: the VIP page's JSBridgeModel under the name the
 * PSP code uses (handle = getParams, sendToJs = postMessage).
 */
public class JsHandler extends JSBridgeModel {

    public String handlerName;

    public JsHandler(String handlerName) {
        this.handler = handlerName;
        this.handlerName = handlerName;
    }

    /** Asks the page for this handler's parameters; the JSON text comes back to callback. */
    public void handle(WebView webView, final JsHandlerCallback callback) {
        getParams(webView, (params, bridge) -> callback.onData(params, JsHandler.this));
    }

    /** Posts data to the page's Bridge.postMessage. */
    public void sendToJs(WebView webView, JSONObject data) {
        if (webView != null) {
            postMessage(webView, data);
        }
    }

    public interface JsHandlerCallback {
        void onData(String json, JsHandler jsHandler);
    }
}
