// Stand-in for the TikTok open SDK's BaseReq: a request to the TikTok app.
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {

    public String callerLocalEntry;
}
