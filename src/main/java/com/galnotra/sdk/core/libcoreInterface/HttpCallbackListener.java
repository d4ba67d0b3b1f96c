/*
 * A request's outcome is either a JSON reply on success or an error code string.
 */
package com.galnotra.sdk.core.libcoreInterface;

import org.json.JSONObject;

public interface HttpCallbackListener {
    void success(JSONObject response);

    void fail(String errorCode);
}
