/*
 * Sends page load errors to a second kind of callback that extends the VIP client's callback.
 * setCallback stores the one object both in the parent and here. onReceivedError passes on the
 * view, code and description, but not the failing URL.
 */
package sh.lilith.lilithpsp.webview;

import android.webkit.WebView;

import com.galnotra.sdk.base.vip.LilithVipWebViewClient;

/**
 * The VIP page's client plus load errors, for the customer-service page.
 */
public class LilithPSPWebViewClient extends LilithVipWebViewClient {

    private Callback2 mCallback2;

    public void setCallback(Callback2 callback) {
        super.setCallback(callback);
        mCallback2 = callback;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // When setCallback was never called, the error is dropped here.
        if (mCallback2 != null) {
            mCallback2.onReceivedError(view, errorCode, description);
        }
    }

    public interface Callback2 extends LilithVipWebViewClient.Callback {
        void onReceivedError(WebView view, int errorCode, String description);
    }
}
