// Stand-in for the TikTok open SDK's Authorization: the authorize request and its answer (an auth code).
package com.bytedance.sdk.open.tiktok.authorize.model;

import com.bytedance.sdk.open.tiktok.common.model.BaseReq;
import com.bytedance.sdk.open.tiktok.common.model.BaseResp;

public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;
    }
}
