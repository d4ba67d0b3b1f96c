package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.callback.DeviceQueryCallback;
import com.galnotra.sdk.common.util.UiThreadKt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks whether an account was made on this device (cmd 334). One instance per query; the answer
 * reaches the callback on the main thread: (registered, 0) or (false, error code).
 */
public class QueryDeviceRegisterHandler extends BaseProtoHandler {

    private DeviceQueryCallback callback;

    public void queryDeviceIsRegister(DeviceQueryCallback callback) {
        this.callback = callback;
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        sendHttpsRequest(334, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> reqParams, Bundle params, boolean bSuccess, int errCode, JSONObject data) {
        if (cmd != 334 || callback == null) {
            return;
        }
        final DeviceQueryCallback cb = callback;
        final boolean registered = bSuccess && data != null && data.optBoolean("is_register", false);
        final int code = bSuccess ? 0 : errCode;
        UiThreadKt.runOnUiThread(() -> cb.onResult(registered, code));
    }
}
