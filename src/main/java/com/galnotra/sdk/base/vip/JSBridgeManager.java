package com.galnotra.sdk.base.vip;

import java.util.HashMap;
import java.util.Map;

public class JSBridgeManager {

    /**
     * LilithVipActivity compares this URL with equals and the other four with startsWith, so only
     * those four may carry extra text after the name.
     */
    public static final String JS_CALL_BRIDGE_CLOSE = "jsbridge://lilith_vip_close";
    public static final String JS_CALL_BRIDGE_SHOW_TITLE_BAR = "jsbridge://lilith_vip_show_title_bar";
    public static final String JS_CALL_BRIDGE_HIDE_TITLE_BAR = "jsbridge://lilith_vip_hide_title_bar";
    public static final String JS_CALL_BRIDGE_SHOW_EXIT_BTN = "jsbridge://lilith_vip_show_exit_btn";
    public static final String JS_CALL_BRIDGE_HIDE_EXIT_BTN = "jsbridge://lilith_vip_hide_exit_btn";

    private Map<String, JSBridgeModel> mBridgeModels = new HashMap<>();

    private JSBridgeManager() {
    }

    public static JSBridgeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates a model whose only field set is handler, registers it under that handler and returns
     * it.
     */
    public JSBridgeModel addBridgeModel(String handler) {
        JSBridgeModel model = new JSBridgeModel();
        model.handler = handler;
        mBridgeModels.put(model.handler, model);
        return model;
    }

    public void addBridgeModel(JSBridgeModel model) {
        mBridgeModels.put(model.handler, model);
    }

    public JSBridgeModel getBridgeModel(String handler) {
        return mBridgeModels.get(handler);
    }

    /**
     * Holds the lazily created singleton
     */
    private static class SingletonHolder {
        private static final JSBridgeManager INSTANCE = new JSBridgeManager();
    }

}
