/*
 * Keeps the logged-in user's state in memory: the current User, its UserDetail, VIP and role info,
 * and a Bundle of string extras. Setting a non-null user also broadcasts its guest, identity,
 * mobile-binding and domestic flags and stores the same four flags in shared preferences.
 * UserDetail is also written to disk, so getCurrentUserDetail can restore it when the in-memory
 * copy is missing. onCreate and onDestroy are empty, so nothing here is cleared on destroy.
 */
package com.galnotra.sdk.base.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.model.VipInfo;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.ObjectSaveUtil;

public class UserManager extends BaseManager {

    private User mCurrentUser;
    private UserDetail mCurrentUserDetail;
    private VipInfo mVipInfo;
    /**
     * Starts as an empty RoleInfo rather than null, but setRoleInfo accepts null and replaces it.
     */
    private RoleInfo mRoleInfo = new RoleInfo();

    private final Bundle mExtra = new Bundle();

    @Override
    public void onCreate() {

    }

    public void setRoleInfo(RoleInfo roleInfo) {
        mRoleInfo = roleInfo;
    }

    public RoleInfo getRoleInfo() {
        return mRoleInfo;
    }

    /**
     * Null is ignored, so an earlier detail stays in memory and on disk; this setter cannot clear
     * it.
     */
    public void setCurrentUserDetail(UserDetail userDetail) {
        if (userDetail == null) {
            return;
        }
        mCurrentUserDetail = userDetail;
        ObjectSaveUtil.saveObject(SDKRuntime.getInstance().getApplicationContext(), "loginResult_detail", userDetail);
    }

    /**
     * Null clears the in-memory user but sends no broadcast and leaves the saved flags unchanged.
     * isDomestic is the inverse of the foreign-flag config value, whose default is false, so a
     * missing setting counts as domestic. The same four values go to the type-40 broadcast and to
     * preferences, and apply() writes to disk in the background.
     */
    public void setCurrentUser(User user) {
        mCurrentUser = user;
        if (mCurrentUser == null) {
            return;
        }
        boolean isForeign = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_is_foreign", false);
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
        intent.putExtra("type", 40);
        intent.putExtra("isGuest", mCurrentUser.isGuest());
        intent.putExtra("isIdentified", mCurrentUser.userInfo.isIdentified());
        intent.putExtra("isBindMobile", mCurrentUser.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN));
        intent.putExtra("isDomestic", !isForeign);
        SDKRuntime.getInstance().sendBroadcast(intent);
        SharedPreferences.Editor editor = SDKRuntime.getInstance().getApplicationContext().getSharedPreferences("com.galnotra.lilithsdk.user_bind_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isGuest", mCurrentUser.isGuest());
        editor.putBoolean("isIdentified", mCurrentUser.userInfo.isIdentified());
        editor.putBoolean("isBindMobile", mCurrentUser.userInfo.containsLoginType(LoginType.TYPE_MOBILE_LOGIN));
        editor.putBoolean("isDomestic", !isForeign);
        editor.apply();
    }

    public User getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * The saved copy is read again on each call and not cached back into mCurrentUserDetail, so
     * with no in-memory detail every call goes to disk.
     */
    public UserDetail getCurrentUserDetail() {
        if (mCurrentUserDetail != null) {
            return mCurrentUserDetail;
        }
        return (UserDetail) ObjectSaveUtil.readObject(SDKRuntime.getInstance().getApplicationContext(), "loginResult_detail");
    }

    public void setVipInfo(VipInfo vipInfo) {
        mVipInfo = vipInfo;
    }

    /**
     * Returns null until setVipInfo has been called with a value.
     */
    public VipInfo getVipInfo() {
        if (mVipInfo != null)
            return mVipInfo;
        else
            return null;
    }

    /**
     * All four extra accessors ignore null or empty keys; for such keys getStringExtra returns
     * null and containsKey returns false. A null value is still stored, so its key counts as
     * present.
     */
    public void putExtra(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            mExtra.putString(key, value);
        }
    }

    public String getStringExtra(String key) {
        if (!TextUtils.isEmpty(key)) {
            return mExtra.getString(key);
        }
        return null;
    }

    public boolean containsKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            return mExtra.containsKey(key);
        }
        return false;
    }

    public void removeKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            mExtra.remove(key);
        }
    }

    @Override
    public void onDestroy() {

    }
}
