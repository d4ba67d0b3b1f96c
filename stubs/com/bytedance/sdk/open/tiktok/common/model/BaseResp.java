// Stand-in for the TikTok open SDK's BaseResp: an answer from the TikTok app (errorCode 0 = success).
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseResp {

    public int errorCode;

    public String errorMsg;
}
