package com.galnotra.sdk.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson beans of server response data.
 */
public class JsonRsp {

    /**
     * Data of login error 11030: the account is being cancelled until cancellation.end_time.
     */
    public static class JsonCancelAccount {
        @SerializedName("app_uid")
        private long appUid;
        @SerializedName("app_token")
        private String appToken;
        @SerializedName("cancellation")
        private Cancellation cancellation;

        public long getAppUid() {
            return appUid;
        }

        public String getAppToken() {
            return appToken;
        }

        public Cancellation getCancellation() {
            return cancellation;
        }
    }

    public static class Cancellation {
        @SerializedName("end_time")
        private long endTime;

        public long getEndTime() {
            return endTime;
        }
    }
}
