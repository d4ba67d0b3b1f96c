package sh.lilith.lilithpsp;

import com.galnotra.sdk.base.vip.JSBridgeManager;
import com.galnotra.sdk.base.vip.JSBridgeModel;

/**
 * The handlers of the customer-service page, kept in the VIP page's JSBridgeManager; a handler is
 * made the first time the page names it.
 */
public class JsBridgeRegistry {

    private static final JsBridgeRegistry INSTANCE = new JsBridgeRegistry();

    public static JsBridgeRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized JsHandler getHandler(String handlerName) {
        JSBridgeModel model = JSBridgeManager.getInstance().getBridgeModel(handlerName);
        if (model instanceof JsHandler) {
            return (JsHandler) model;
        }
        JsHandler handler = new JsHandler(handlerName);
        JSBridgeManager.getInstance().addBridgeModel(handler);
        return handler;
    }
}
