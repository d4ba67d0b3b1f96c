/*
 * Exposes an IPv6 lookup as a manager whose lifecycle hooks do nothing. queryIPv6 logs the call
 * and passes the callback to the handler registered under IPV6_HANDLER.
 */
package com.galnotra.sdk.base.manager;

import com.galnotra.sdk.CommonResultCallback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.IPv6Handler;
import com.galnotra.sdk.common.util.LLog;

public class IPv6Manager extends BaseManager {
    private static final String TAG = "IPv6Manager";

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * queryIPv6, 获取 ipv6
     *
     * @param cb 回调
     */
    public void queryIPv6(CommonResultCallback cb) {
        // The cast throws ClassCastException if the handler under that id is not an IPv6Handler.
        LLog.d(TAG, "queryIPV6");

        ((IPv6Handler) SDKRuntime.getInstance().getHandler(HandlerCenter.IPV6_HANDLER))
                .queryIPv6(cb);
    }
}
