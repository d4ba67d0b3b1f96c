/*
 * Gson binding model for a user-property JSON object. Each field is filled from the snake_case key
 * named in its @SerializedName, and the three nested static classes bind the charge_limit and
 * identity objects and the elements of the lilith_bindings array. Gson reads and writes the fields
 * directly, so accessor names such as getIsReg or getNeedBindAccount play no part in the JSON
 * mapping, and renaming a field keeps the wire format only while its annotation stays. Keys absent
 * from the JSON leave primitives at 0 or false and reference fields at null.
 */
package com.galnotra.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserPropertyConversion {
    @SerializedName("app_token")
    private String appToken;
    /**
     * Both ids are long, so a value such as 3000000000 binds without overflow, which an int field
     * could not hold.
     */
    @SerializedName("uid")
    private long uid;
    @SerializedName("app_uid")
    private long appUid;
    /**
     * Raw integer codes from the bindings array; null when the key is missing.
     */
    @SerializedName("bindings")
    private List<Integer> bindings;
    @SerializedName("charge_limit")
    private ChargeLimit chargeLimit;
    @SerializedName("identity")
    private Identity identity;
    @SerializedName("ip")
    private String ip;
    /**
     * Primitive, so a response without is_reg reads as false rather than null.
     */
    @SerializedName("is_reg")
    private boolean isReg;
    @SerializedName("lilith_bindings")
    private List<LilithBindings> lilithBindings;
    @SerializedName("qq_nickname")
    private String qqNickname;
    @SerializedName("gm_openid")
    private String gmOpenid;
    @SerializedName("open_id")
    private String openId;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("region")
    private String region;
    /**
     * Boxed Integer, so a missing rest_points reads as null and can be told apart from an explicit
     * 0. A JSON number beyond the int range makes Gson throw JsonSyntaxException, which
     * JsonConverter turns into a null result for the whole object.
     */
    @SerializedName("rest_points")
    private Integer restPoints;
    /**
     * Also boxed, and the same null-when-missing and int-range rules apply as for restPoints.
     */
    @SerializedName("svr_time")
    private Integer svrTime;
    @SerializedName("wb_nickname")
    private String wbNickname;
    @SerializedName("wx_nickname")
    private String wxNickname;
    @SerializedName("pgs_nickname")
    private String pgsNickName;
    @SerializedName("sdk_region")
    private String sdkRegion;
    /**
     * Bound from need_bind_account; the is prefix belongs to the field only, and the accessors
     * drop it.
     */
    @SerializedName("need_bind_account")
    private boolean isNeedBindAccount;

    public String getPgsNickName() {
        return pgsNickName;
    }

    public void setPgsNickName(String pgsNickName) {
        this.pgsNickName = pgsNickName;
    }

    public String getGmOpenid() {
        return gmOpenid;
    }

    public void setGmOpenid(String gmOpenid) {
        this.gmOpenid = gmOpenid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public long getAppUid() {
        return appUid;
    }

    public void setAppUid(long appUid) {
        this.appUid = appUid;
    }

    public List<Integer>  getBindings() {
        return bindings;
    }

    public void setBindings(List<Integer> bindings) {
        this.bindings = bindings;
    }

    public ChargeLimit getChargeLimit() {
        return chargeLimit;
    }

    public void setChargeLimit(ChargeLimit chargeLimit) {
        this.chargeLimit = chargeLimit;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean getIsReg() {
        return isReg;
    }

    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }

    public List<LilithBindings> getLilithBindings() {
        return lilithBindings;
    }

    public void setLilithBindings(List<LilithBindings> lilithBindings) {
        this.lilithBindings = lilithBindings;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Integer getRestPoints() {
        return restPoints;
    }

    public void setRestPoints(Integer restPoints) {
        this.restPoints = restPoints;
    }

    public Integer getSvrTime() {
        return svrTime;
    }

    public void setSvrTime(Integer svrTime) {
        this.svrTime = svrTime;
    }

    public String getWbNickname() {
        return wbNickname;
    }

    public void setWbNickname(String wbNickname) {
        this.wbNickname = wbNickname;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSdkRegion() {
        return sdkRegion;
    }

    public void setSdkRegion(String sdkRegion) {
        this.sdkRegion = sdkRegion;
    }

    public boolean getNeedBindAccount() {
        return isNeedBindAccount;
    }

    public void setNeedBindAccount(boolean needBindAccount) {
        isNeedBindAccount = needBindAccount;
    }

    /**
     * Binds the charge_limit object; both values are plain ints taken as sent, default to 0 when
     * absent, and are not range-checked here.
     */
    public static class ChargeLimit{
        @SerializedName("is_safe")
        private int isSafe;
        @SerializedName("limit_devices")
        private int limitDevices;

        public int getIsSafe() {
            return isSafe;
        }

        public void setIsSafe(int safe) {
            isSafe = safe;
        }

        public int getLimitDevices() {
            return limitDevices;
        }

        public void setLimitDevices(int limitDevices) {
            this.limitDevices = limitDevices;
        }
    }

    /**
     * Binds the identity object. The three flags default to false and age_level to 0 when their
     * keys are missing, so a missing identity block and an all-false one differ only in whether
     * getIdentity returns null.
     */
    public static class Identity{
        @SerializedName("is_adult")
        private boolean isAdult;
        @SerializedName("is_rn")
        private boolean isRn;
        @SerializedName("is_auto_rn")
        private boolean isAutoRn;
        @SerializedName("age_level")
        private int ageLevel;

        public boolean getIsAdult() {
            return isAdult;
        }

        public void setIsAdult(boolean adult) {
            isAdult = adult;
        }

        public boolean getIsRn() {
            return isRn;
        }

        public void setIsRn(boolean rn) {
            isRn = rn;
        }

        /**
         * These accessors drop the Is prefix that the other two flags keep, but still read
         * is_auto_rn.
         */
        public boolean getAutoRn() {
            return isAutoRn;
        }

        public void setAutoRn(boolean autoRn) {
            isAutoRn = autoRn;
        }

        public int getAgeLevel() {
            return ageLevel;
        }

        public void setAgeLevel(int ageLevel) {
            this.ageLevel = ageLevel;
        }
    }

    /**
     * One element of the lilith_bindings array, carrying its own access_token separate from the
     * outer accessToken field.
     */
    public static class LilithBindings {
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("id")
        private String id;
        @SerializedName("lilith_id")
        private long lilithId;
        /**
         * Boxed, so an element without type yields null, and callers unboxing it into an int must
         * check first.
         */
        @SerializedName("type")
        private Integer type;
        @SerializedName("has_pass")
        private boolean hasPass;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public long getLilithId() {
            return lilithId;
        }

        public void setLilithId(long lilithId) {
            this.lilithId = lilithId;
        }

        /**
         * Named in the isX style, so with hasPass it becomes isHasPass; it reports has_pass, false
         * when absent.
         */
        public boolean isHasPass() {
            return hasPass;
        }

        public void setHasPass(boolean hasPass) {
            this.hasPass = hasPass;
        }

    }
}
