package com.galnotra.sdk.logalihelper.logInterface;

import org.json.JSONObject;

/**
 * Result of the log service's credentials request: the credentials object, or a failure.
 */
public interface HttpCallbackListener {
    void initSuccess(JSONObject jsonObject);

    void initFail();
}
