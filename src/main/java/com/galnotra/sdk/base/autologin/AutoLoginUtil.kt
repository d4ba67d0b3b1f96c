/*
 * Keeps, per app id, a short insertion-ordered list of accounts that can sign in again without
 * credentials, and drives the UI and login calls built on that list. The object's init block loads
 * a map from app id to user set out of shared preferences once; every put or delete changes the
 * current app's set in memory and then rewrites the whole map as JSON. Readers treat the set's
 * order as oldest first, so "last" means the most recently put user. A separate preferences file
 * and account database are read only by the two "Old" methods. The login hand-off, the chooser
 * dialog and the icon and name helpers all read from the same per-app set.
 */
package com.galnotra.sdk.base.autologin

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galnotra.sdk.R
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.database.AccountSQLiteHelper
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy
import com.galnotra.sdk.common.constant.Constants
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.common.util.SPUtil

object AutoLoginUtil {

    private const val TAG = "AutoLoginUtil"

    /**
     * Preference key for the on/off switch; autoLoginEnabled treats a missing value as enabled, so
     * auto-login is on until disableAutoLogin is called.
     */
    private const val SP_AUTO_LOGIN_ENABLE = "auto_login_enable"

    private const val SP_AUTO_LOGIN_USERS = "auto_login_users"
    /**
     * Set most recently returned by getAutoLoginUsers; when the current app id has no entry,
     * readers get whatever this field last held, starting with an empty set.
     */
    private var autoLoginUsers: LinkedHashSet<AutoLoginUser> = LinkedHashSet()
    /**
     * App id to users, each set ordered oldest to newest and capped at 10 by putAutoLoginUser;
     * this whole map is what gets serialized, so entries for other app ids are kept across writes.
     */
    private val autoLoginUsersByAppId: HashMap<String, LinkedHashSet<AutoLoginUser>> = HashMap()
    init {
        try {
            // An empty or missing preference leaves the map empty; malformed JSON throws, is
            // logged below, and also leaves it empty.
            val jsonString = SPUtil.getString(SP_AUTO_LOGIN_USERS, "")
            if (!jsonString.isNullOrEmpty()) {
                // A TypeToken is needed so Gson rebuilds the nested generic types as LinkedHashSet
                // values instead of plain lists or maps.
                val type = object : TypeToken<HashMap<String, LinkedHashSet<AutoLoginUser>>>() {}.type
                val loadedMap: HashMap<String, LinkedHashSet<AutoLoginUser>> =
                    Gson().fromJson(jsonString, type)
                autoLoginUsersByAppId.putAll(loadedMap)
            }
        } catch (e: Exception) {
            Log.d(TAG, "init: exception $e")
        }
    }

    fun disableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, false)
    }

    fun enableAutoLogin() {
        SPUtil.put(SP_AUTO_LOGIN_ENABLE, true)
    }

    fun autoLoginEnabled(): Boolean {
        return SPUtil.getBoolean(SP_AUTO_LOGIN_ENABLE, true)
    }

    fun getOldAutoLoginUser(): User? {
        try {
            // Looks up the last account id in its own preferences file and resolves it through
            // database helper 0; the id 0 default is never used because contains is checked first.
            val sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)
            if (sharedPreferences != null && sharedPreferences.contains("last_login_ID")) {
                val lastAppUID = sharedPreferences.getLong("last_login_ID", 0)
                return (SDKRuntime.getInstance().getDBHelper(0) as AccountSQLiteHelper).queryAccountByAppUID(lastAppUID)
            }
        } catch (e :Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun deleteOldAutoLoginUser(appUid: Long) {
        try {
            val sharedPreferences = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE)
            // Only when the last-account key exists are both the key and the database row removed;
            // the row deleted is the one for the given appUid, not necessarily the id that was
            // stored under the key.
            if (sharedPreferences != null && sharedPreferences.contains("last_login_ID")) {
                sharedPreferences.edit().remove("last_login_ID").apply()
                (SDKRuntime.getInstance().getDBHelper(0) as AccountSQLiteHelper).deleteAccountByAppUID(appUid)
            }
        } catch (e :Exception) {
            e.printStackTrace()
        }
    }

    fun getLastAutoLoginUser(): AutoLoginUser? {
        return getAutoLoginUsers().lastOrNull()
    }

    fun getLastUserFilterNotAutoLoginType(): AutoLoginUser? {
        // Newest user whose login type is set and is not the auto-login type, so the result names
        // a real provider.
        return getAutoLoginUsers().lastOrNull { it.loginType != LoginType.TYPE_AUTO_LOGIN && it.loginType != null }
    }

    fun putAutoLoginUser(user: AutoLoginUser?) {
        if (user == null) {
            return
        }
        try {
            // This is the live set held in the map, not a copy, so the edits below change memory
            // before anything is saved.
            val tempAutoLoginUser = getAutoLoginUsers()
            // Removing first and re-adding moves an existing equal user to the end, making it the
            // newest.
            tempAutoLoginUser.remove(user)
            // Evicts the oldest entry to keep at most 10. Example: with 10 users and a new one,
            // size is 10 after the remove, the first is dropped and the new user becomes the
            // tenth; re-putting a user already present brings size to 9, so nothing is evicted.
            if (tempAutoLoginUser.size == 10) {
                tempAutoLoginUser.remove(tempAutoLoginUser.first())
            }
            tempAutoLoginUser.add(user)
            // Storing the set under the current app id matters when it came from the fallback
            // field and had no map entry yet.
            autoLoginUsersByAppId[SDKRuntime.getInstance().appId] = tempAutoLoginUser
            // The whole map is rewritten on every change, which keeps the persisted JSON in step
            // with memory.
            SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
        } catch (e :Exception) {
            e.printStackTrace()
        }
    }

    fun deleteAutoLoginUser(autoLoginUser: AutoLoginUser?) {
        if (autoLoginUser == null) {
            return
        }
        try {
            val tempAutoLoginUser = getAutoLoginUsers()
            tempAutoLoginUser.remove(autoLoginUser)
            autoLoginUsersByAppId[SDKRuntime.getInstance().appId] = tempAutoLoginUser
            SPUtil.put(SP_AUTO_LOGIN_USERS, Gson().toJson(autoLoginUsersByAppId))
        } catch (e :Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the current app's set when present, otherwise the set cached in autoLoginUsers;
     * callers mutate the result and rely on putAutoLoginUser or deleteAutoLoginUser to store it.
     */
    private fun getAutoLoginUsers(): LinkedHashSet<AutoLoginUser> {
        try {
            if (autoLoginUsersByAppId[SDKRuntime.getInstance().appId] != null) {
                autoLoginUsers = autoLoginUsersByAppId[SDKRuntime.getInstance().appId]!!
            }
            return autoLoginUsers
        } catch( e: Exception) {
            e.printStackTrace()
        }
        return LinkedHashSet()
    }

    fun getAutoLoginUser(appUid: Long?): AutoLoginUser? {
        if (appUid == null) {
            return null
        }
        try {
            if (autoLoginUsersByAppId[SDKRuntime.getInstance().appId] != null) {
                autoLoginUsers = autoLoginUsersByAppId[SDKRuntime.getInstance().appId]!!
            }
            // Matches on appUid alone and returns the stored object itself, so changing it changes
            // the cached set.
            return autoLoginUsers.find { it.appUid == appUid }
        } catch( e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns 0 once the strategy's login has been started, or a distinct non-zero code for a null
     * user, a null strategy, or an exception while building or starting the request.
     */
    fun doAutoLogin(user: User?, strategy: BaseLoginStrategy?,
                    sessionId: Int, addInfo: HashMap<String, String>?): Int {
        if (user == null) {
            return 10020002
        }
        try {
            // requestData goes to the strategy as login info, while the Bundle res is passed to
            // startLogin; both carry player_id and session_id.
            val requestData = HashMap<String, String>()
            requestData["player_id"] = user.appUid.toString()
            requestData["pass"] = user.appToken
            requestData["session_id"] = sessionId.toString()
            val res = Bundle()
            val loginType = user.loginType
            if (loginType != null) {
                // A value of -1 marks an unset type, so those keys are left out of the bundle
                // rather than sent as "-1".
                if (loginType.loginType != -1) {
                    res.putString("type", "" + loginType.loginType)
                }
                if (loginType.authType != -1) {
                    res.putString("auth_type", "" + loginType.authType)
                }
            }
            res.putString("user_name", user.name)
            res.putString("player_id", user.appUid.toString())
            res.putString("session_id", sessionId.toString())
            if (addInfo != null) {
                // Merged after the base keys, so entries in addInfo replace player_id, pass or
                // session_id when they share a key.
                requestData.putAll(addInfo)
            }
            // The null strategy is checked only after the maps are built, so this case returns its
            // own code without starting a login.
            if (strategy == null) {
                return 10020003
            }
            strategy.setLoginInfo(requestData)
                .startLogin(res)
        } catch (e: Exception) {
            LLog.re(TAG, "doAutoLogin: $e")
            return 10020001
        }
        return 0
    }

    fun getReversedAutoLoginUsers(): ArrayList<AutoLoginUser> {
        return try {
            // Same filter as getLastUserFilterNotAutoLoginType, reversed so index 0 is the newest
            // user, which is the order the chooser dialog receives.
            ArrayList(getAutoLoginUsers().filter { it.loginType != LoginType.TYPE_AUTO_LOGIN && it.loginType != null }.reversed())
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }

    fun showAutoLoginDialog(
        activity: Activity,
        title: String,
        canClose: Boolean,
        listener: onAutoLoginResultListener)
        : ParkSelectedAutoLoginDialog? {
        try {
            val tempAutoLoginUsers = getReversedAutoLoginUsers()
            // The chooser is shown only for more than one candidate; with zero or one, onFail is
            // called so the caller can handle that case itself.
            if (tempAutoLoginUsers.size > 1) {
                return ParkSelectedAutoLoginDialog(activity, tempAutoLoginUsers)
                    .setTitle(title)
                    .setCancelable(false)
                    .setClosable(canClose)
                    .setNegativeBtn(activity.getString(R.string.lilith_sdk_sp_uiless_switch_or_link_switch_content)){
                        // The negative button asks the caller to run a normal login instead of
                        // picking a listed account.
                        listener.shouldLogin()
                    }
                    .setPositiveBtn(activity.getString(R.string.lilith_sdk_new_login)){ autoLoginUser->
                        if (autoLoginUser == null || autoLoginUser.isEmpty()) {
                            LLog.d(TAG, "showAutoLoginDialog: autoLoginUser nullOrEmpty")
                            listener.shouldLogin()
                        } else {
                            listener.onSuccess(autoLoginUser)
                        }
                    }
                    .show()

            } else {
                LLog.d(TAG, "showAutoLoginDialog: autoLoginUsers <= 1")
                listener.onFail()
            }
        } catch (e: Exception) {
            LLog.d(TAG, "showAutoLoginDialog: fail $e")
            listener.onFail()
        }
        // Reached after onFail, or when the dialog branch finishes without returning from show.
        return null
    }

    fun getFinalName(context: Context?, name: String?, loginType: LoginType?): String {
        if (context == null) {
            return name ?: ""
        }
        // A null context returns the raw name, or an empty string; otherwise a null or blank name
        // falls back to a per-provider default.
        return name.takeIf { !it.isNullOrBlank() }
            ?: getDefaultName(context, loginType)
    }

    fun getDefaultName(context: Context, loginType: LoginType?): String {
        return when (loginType) {
            LoginType.TYPE_QUICK_LOGIN -> {
                // Quick login uses a literal chosen by SDKConfig.isForeign instead of a string
                // resource; the other providers read resources, and unlisted types give an empty
                // string.
                if (SDKConfig.isForeign) {
                    "Player"
                } else {
                    "玩家"
                }
            }
            LoginType.TYPE_QQ_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_qq_nick_name)
            }
            LoginType.TYPE_WECHAT_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_wechat_nick_name)
            }
            LoginType.TYPE_WEIBO_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_weibo_nick_name)
            }
            LoginType.TYPE_GOOGLE_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_google_nick_name)
            }
            LoginType.TYPE_FACEBOOK_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_facebook_nick_name)
            }
            LoginType.TYPE_STEAM_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_steam_nick_name)
            }
            LoginType.TYPE_TWITTER_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_twitter_nick_name)
            }
            LoginType.TYPE_TIKTOK_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_tiktok_nick_name)
            }
            LoginType.TYPE_LINE_LOGIN -> {
                context.resources.getString(R.string.lilith_sdk_auto_login_line_nick_name)
            }
            LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> {
                "Google Play Games"
            }
            else -> ""
        }
    }

    fun refreshAutoLoginIconAndName(
        context: Context?,
        ivIcon: ImageView?,
        tvName: TextView?,
        autoLoginUser: AutoLoginUser?) {
        // A null ImageView or TextView is allowed and simply skipped; a null context or user
        // leaves both views untouched.
        if (context == null || autoLoginUser == null) {
            return
        }
        when (autoLoginUser.loginType) {
            LoginType.TYPE_QUICK_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_visitor, null))
            }
            LoginType.TYPE_QQ_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_auto_login_qq, null))
            }
            LoginType.TYPE_WECHAT_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_auto_login_wechat, null))
            }
            LoginType.TYPE_WEIBO_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_auto_login_weibo, null))
            }
            LoginType.TYPE_GOOGLE_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_new_use_google, null))
            }
            LoginType.TYPE_FACEBOOK_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_new_use_facebook, null))
            }
            LoginType.TYPE_STEAM_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_icon_steam, null))
            }
            LoginType.TYPE_TWITTER_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_icon_twitter, null))
            }
            LoginType.TYPE_TIKTOK_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_new_use_tiktok, null))
            }
            LoginType.TYPE_LINE_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_new_use_line, null))
            }
            LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_sp_uiless_google_play_games, null))
            }
            LoginType.TYPE_MOBILE_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_auto_login_mobile, null))
            }
            // Email and TYPE_LILITH_LOGIN share one icon; unlisted types keep whatever image the
            // view already had.
            LoginType.TYPE_EMAIL_LOGIN, LoginType.TYPE_LILITH_LOGIN -> {
                ivIcon?.setImageDrawable(ResourcesCompat.getDrawable(context.resources,
                    R.drawable.lilith_sdk_auto_login_email, null))
            }
            else -> {
                // do nothing
            }
        }
        // The name is set for every login type, including those with no icon branch, using the
        // same fallback as getFinalName.
        tvName?.text = getFinalName(context, autoLoginUser.name, autoLoginUser.loginType)
    }

    fun refreshAutoLoginUserToken(appUid: Long?, token: String?) {
        if (appUid == null || token == null) {
            return
        }
        try {
            // Changes the token on the stored object, then putAutoLoginUser moves that user to the
            // newest position and saves the map.
            val tempAutoLoginUser = getAutoLoginUser(appUid)
            if (tempAutoLoginUser != null) {
                tempAutoLoginUser.appToken = token
                putAutoLoginUser(tempAutoLoginUser)
            }
        } catch( e: Exception) {
            e.printStackTrace()
        }
    }

    fun refreshAutoLoginUserName(name: String?) {
        if (name.isNullOrBlank()) {
            return
        }
        // Always renames the newest user, on the assumption that it is the one currently signed
        // in; a null or blank name changes nothing.
        val lastAutoLoginUser = getLastAutoLoginUser()
        if (lastAutoLoginUser != null) {
            lastAutoLoginUser.name = name
            putAutoLoginUser(lastAutoLoginUser)
        }
    }

    /**
     * Callback for showAutoLoginDialog: onSuccess carries the chosen non-empty user, onFail means
     * no dialog was shown, and shouldLogin asks for a normal login.
     */
    interface onAutoLoginResultListener {
        fun onSuccess(autoLoginUser: AutoLoginUser)
        fun onFail()
        fun shouldLogin()
    }
}
