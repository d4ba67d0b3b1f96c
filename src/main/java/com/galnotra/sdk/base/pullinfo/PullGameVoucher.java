package com.galnotra.sdk.base.pullinfo;

/**
 * Runtime component for pulled game vouchers. SDKRuntime creates it with the other components;
 * this build pulls nothing at start.
 */
public class PullGameVoucher {

    public PullGameVoucher() {
    }

    public void onCreate() {
    }
}
