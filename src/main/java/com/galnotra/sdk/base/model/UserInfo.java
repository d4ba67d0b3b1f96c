/*
 * Holds account details reported for a user. These include the bound login types with per-type
 * extra data, free-form extra key/value pairs, flags for new registration, identification and
 * abuse prevention, and contact and region strings. The bound types and their info are guarded by
 * this object's lock, and the extras are guarded by the extras map's own lock. The getters for
 * those collections return copies, so callers do not change the stored state through them. from
 * builds a new instance from selected fields of another, and the add and remove methods keep the
 * bound-type set and the info map in step.
 */
package com.galnotra.sdk.base.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.LoginType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserInfo implements Serializable {

    /**
     * please don't change the serialVersionUID
     */
    private static final long serialVersionUID = 2303087093890879668L;

    private boolean needBindAccount;
    private boolean hasPass;
    /**
     * 绑定的facebook账号名称
     */
    private String bindFaceBookName;
    private String bindGoogleName;
    private String bindPGSName;
    /**
     * bindPhone and bindEmail start as empty strings rather than null, so their getters return ""
     * until a setter stores something else.
     */
    private String bindPhone = "";

    private String bindEmail = "";

    private String associatePhone;

    private String associateEmail;
    private String ip;
    private String userRegion;
    /**
     * Lilith ID for different game of one user
     */
    private String lilithId = "";

    /**
     * Lilith Token for different game of one user
     */
    private String lilithToken = "";

    private String open_id;

    /**
     * 游戏对应的GM open id
     */
    private String gmOpenId;


    public static final String KEY_BOUND_ID = "bound_id";

    /**
     * 余额
     */
    private int restPoint;
    private int ageLevel;

    private boolean bNewReg = false; // whether that user is new registered user or not.
    private boolean bIdentified = false; // 用户是否已经实名认证
    /**
     * Starts as on, while bNewReg and bIdentified start as off; only setAbusePrevented(false)
     * turns it off.
     */
    private boolean bAbusePrevented = true; // 防沉迷相关标志位, 默认是开启状态

    /**
     * boundTypes and boundInfoMap change together under this object's lock, so every type in the
     * set is a key in the info map and every key in the map is in the set.
     */
    private final HashSet<LoginType> boundTypes = new HashSet<LoginType>();
    /**
     * userExtra is guarded by locking the map itself, not this object.
     */
    private final HashMap<String, String> userExtra = new HashMap<String, String>();

    private final HashMap<LoginType, HashMap<String, String>> boundInfoMap = new HashMap<LoginType, HashMap<String, String>>();

    /**
     * SDK服务器区域
     */
    private String sdkServerRegion;


    /**
     * Null input gives null. Fields that are not assigned below keep their initial values in the
     * new instance.
     */
    public static final UserInfo from(UserInfo from) {

        if (from == null) {
            return null;
        }

        UserInfo to = new UserInfo();

        to.associatePhone = from.associatePhone;
        to.associateEmail = from.associateEmail;
        to.bNewReg = from.bNewReg;
        to.bIdentified = from.bIdentified;
        to.bAbusePrevented = from.bAbusePrevented;
        to.boundTypes.addAll(from.boundTypes);
        to.boundInfoMap.putAll(from.boundInfoMap);
        to.userExtra.putAll(from.userExtra);
        to.restPoint = from.restPoint;
        to.ip = from.ip;
        to.open_id = from.open_id;
        to.gmOpenId = from.gmOpenId;
        to.userRegion = from.userRegion;
        to.hasPass = from.hasPass;
        to.needBindAccount = from.needBindAccount;
        to.sdkServerRegion = from.sdkServerRegion;
        return to;
    }


    public int getAgeLevel() {
        return ageLevel;
    }

    public void setAgeLevel(int ageLevel) {
        this.ageLevel = ageLevel;
    }

    public boolean isNeedBindAccount() {
        return needBindAccount;
    }

    public void setNeedBindAccount(boolean needBindAccount) {
        this.needBindAccount = needBindAccount;
    }

    public String getAssociatePhone() {
        return associatePhone;
    }

    public void setAssociatePhone(String associatePhone) {
        this.associatePhone = associatePhone;
    }

    public String getAssociateEmail() {
        return associateEmail;
    }

    public void setAssociateEmail(String associateEmail) {
        this.associateEmail = associateEmail;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public void setUserRegion(String userRegion) {
        this.userRegion = userRegion;
    }

    public int getRestPoint() {
        return restPoint;
    }

    public void setRestPoint(int restPoint) {
        this.restPoint = restPoint;
    }


    public void addBoundLoginType(LoginType type) {
        // Passes an empty map, so a newly bound type gets an empty info entry.
        addBoundLoginType(type, new HashMap<String, String>());
    }

    public void addBoundLoginType(LoginType type, Map<String, String> extraInfo) {

        // Null and TYPE_NONE are never recorded as bound.
        if (type == null || type == LoginType.TYPE_NONE) {
            return;
        }

        synchronized (this) {
            boundTypes.add(type);

            // add into bind info map, if only being added for the first time.
            if (!boundInfoMap.containsKey(type)) {

                HashMap<String, String> map;
                // The map is copied, so later changes to extraInfo do not reach the stored entry;
                // null gives an empty entry.
                if (extraInfo != null) {
                    map = new HashMap<String, String>(extraInfo);
                } else {
                    map = new HashMap<String, String>();
                }

                // Re-adding a type that is already bound skips this block, so adding a type with
                // {a=1} and then with {a=2} keeps {a=1}. Remove the type first to replace its
                // entry.
                boundInfoMap.put(type, map);
            }
        }
    }

    public void addBoundLoginTypes(Collection<LoginType> types) {
        // Each type gets an empty info entry; null or TYPE_NONE elements are skipped by the
        // single-type add.
        if (types == null || types.isEmpty()) {
            return;
        }
        for (LoginType type : types) {
            addBoundLoginType(type);
        }
    }

    public void addBoundLoginTypes(Map<LoginType, Map<String, String>> boundInfos) {
        if (boundInfos == null || boundInfos.isEmpty()) {
            return;
        }
        // Each entry's map becomes that type's info only if the type is not already bound.
        for (LoginType type : boundInfos.keySet()) {
            addBoundLoginType(type, boundInfos.get(type));
        }
    }

    public void removeBoundLoginType(LoginType type) {
        if (type == null) {
            return;
        }

        // Removing from both collections under one lock keeps them in step; removing a type that
        // is not bound does nothing.
        synchronized (this) {
            boundTypes.remove(type);
            boundInfoMap.remove(type);
        }
    }

    public Set<LoginType> getBoundLoginTypes() {
        synchronized (this) {
            // Returns a copy, so callers may change it freely, and it does not reflect later adds
            // or removes.
            return new HashSet<LoginType>(boundTypes);
        }
    }



    /**
     * True when at least one of these four types is bound; all other types are ignored.
     */
    public boolean domesticHasBindAnyOne() {
        return boundTypes.contains(LoginType.TYPE_MOBILE_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_QQ_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_WECHAT_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_WEIBO_LOGIN);
    }

    /**
     * True when at least one of these nine types is bound; all other types are ignored.
     */
    public boolean aboradHasBindAnyOne() {
        return boundTypes.contains(LoginType.TYPE_EMAIL_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_LILITH_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_FACEBOOK_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_TIKTOK_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_TWITTER_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_STEAM_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_LINE_LOGIN) ||
                boundTypes.contains(LoginType.TYPE_GOOGLE_LOGIN);
    }

    public Map<LoginType, Map<String, String>> getBoundInfoMap() {
        synchronized (this) {
            // The outer map is copied, but each inner per-type map is the stored instance, so
            // changing one of those changes this object's data.
            return new HashMap<LoginType, Map<String, String>>(boundInfoMap);
        }
    }

    public boolean containsLoginType(LoginType loginType){
        return boundTypes.contains(loginType);
    }

    public Map<String, String> getLoginTypeInfo(LoginType type) {
        synchronized (this) {
            // A type that is not bound gives null. A bound type gives a copy of its entry, so
            // changes to the result are not stored.
            if (!boundInfoMap.containsKey(type)) {
                return null;
            }
            return new HashMap<String, String>(boundInfoMap.get(type));
        }
    }

    public void putUserExtra(String key, String value) {
        // Overwrites any value already stored under the key.
        synchronized (userExtra) {
            userExtra.put(key, value);
        }
    }

    public void putUserExtra(Map<String, String> extras) {

        // Null or empty input changes nothing; otherwise keys already present are overwritten.
        if (extras == null || extras.isEmpty()) {
            return;
        }

        synchronized (userExtra) {
            userExtra.putAll(extras);
        }
    }

    public void putUserExtra(Bundle extras) {

        if (extras == null || extras.isEmpty()) {
            return;
        }

        synchronized (userExtra) {
            Set<String> keySet = extras.keySet();
            for (String skey : keySet) {

                // Null or empty keys are skipped. Values are stored as their toString form, so an
                // Integer 5 becomes "5". Null values are skipped and leave any existing value in
                // place.
                if (TextUtils.isEmpty(skey)) {
                    continue;
                }

                Object obj = extras.get(skey);
                if (obj != null) {
                    userExtra.put(skey, obj.toString());
                }
            }
        }
    }

    public String getUserExtraValue(String key) {
        // Returns null both when the key is absent and when it was stored with a null value.
        return userExtra.get(key);
    }

    public Map<String, String> getUserExtra() {
        synchronized (userExtra) {
            // Returns a copy, so the result does not change as extras are added later.
            return new HashMap<String, String>(userExtra);
        }
    }

    public boolean isNewReg() {
        return bNewReg;
    }

    public void setNewReg(boolean bNewReg) {
        this.bNewReg = bNewReg;
    }

    public boolean isIdentified() {
        return bIdentified;
    }

    public boolean isAbusePrevented() {
        return bAbusePrevented;
    }

    public void setIdentified(boolean bIdentified) {
        this.bIdentified = bIdentified;
    }

    public void setAbusePrevented(boolean bAbusePrevented) {
        this.bAbusePrevented = bAbusePrevented;
    }


    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
    }

    public String getGmOpenId() {
        return gmOpenId;
    }

    public void setGmOpenId(String gmOpenId) {
        this.gmOpenId = gmOpenId;
    }

    public String getBindFaceBookName() {
        return bindFaceBookName;
    }

    public void setBindFaceBookName(String bindFaceBookName) {
        this.bindFaceBookName = bindFaceBookName;
    }

    public boolean isHasPass() {
        return hasPass;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    public String getBindGoogleName() {
        return bindGoogleName;
    }

    public void setBindGoogleName(String bindGoogleName) {
        this.bindGoogleName = bindGoogleName;
    }

    public String getBindPhone() {
        return bindPhone;
    }


    public String getIp() {
        return ip;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }


    public String getBindEmail() {
        return bindEmail;
    }

    public void setBindEmail(String bindEmail) {
        this.bindEmail = bindEmail;
    }

    public String getLilithId() {
        return lilithId;
    }

    public void setLilithId(String lilithId) {
        this.lilithId = lilithId;
    }

    public String getLilithToken() {
        return lilithToken;
    }

    public void setLilithToken(String lilithToken) {
        this.lilithToken = lilithToken;
    }

    public String getBindPGSName() {
        return bindPGSName;
    }

    public void setBindPGSName(String bindPGSName) {
        this.bindPGSName = bindPGSName;
    }

    public String getSdkServerRegion() {
        return sdkServerRegion;
    }

    public void setSdkServerRegion(String sdkServerRegion) {
        this.sdkServerRegion = sdkServerRegion;
    }

    @Override
    public String toString() {
        // Only some fields appear here; the contact strings, the region, the ip and the other ID
        // and token strings are left out.
        return "{openid='" + open_id + '\'' +
                ", gmOpenId=" + gmOpenId +
                ", restPoint=" + restPoint +
                ", bNewReg=" + bNewReg +
                ", bIdentified=" + bIdentified +
                ", bAbusePrevented=" + bAbusePrevented +
                ", boundTypes=" + boundTypes +
                ", boundInfoMap=" + boundInfoMap +
                ", lilithId=" + lilithId +
                ", hasPass=" + hasPass +
                ", needBindAccount=" + needBindAccount +
                ", bindPGSName=" + bindPGSName +
                '}';
    }
}
