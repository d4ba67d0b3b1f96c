package sh.lilith.lilithpsp.common;

import com.galnotra.sdk.base.vip.LilithVipJavascriptCallbackHelper;

/**
 * The object through which the page hands handler parameters back: the same one the VIP page
 * uses, so JsHandler (a JSBridgeModel) hears its replies.
 */
public final class LilithPSPJavascriptCallbackHelper {

    private LilithPSPJavascriptCallbackHelper() {
    }

    public static LilithVipJavascriptCallbackHelper getInstance() {
        return LilithVipJavascriptCallbackHelper.getInstance();
    }

    public static String getJavaScriptName() {
        return LilithVipJavascriptCallbackHelper.getJavaScriptName();
    }
}
