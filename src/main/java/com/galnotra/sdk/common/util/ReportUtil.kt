/*
 * Stores and fetches advertising and attribution ids in separate SharedPreferences files, and maps
 * report event names to the names each reporting channel expects. The id getters check an
 * in-memory cache first, then the stored value. If both are empty, they register a preference
 * listener that answers the callback once a matching put call writes the key; waitingListeners
 * keeps those listeners reachable until then. Other helpers query an installed app's
 * install-referrer provider, reach a domestic proxy class by reflection, and record whether an
 * extra device id was already reported for the current Android id.
 */
package com.galnotra.sdk.common.util

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.LilithSDKInterface
import com.galnotra.sdk.LilithSDKProxy
import com.galnotra.sdk.base.model.ConfigParmsInfo
import java.util.Collections
import java.util.Locale
import org.json.JSONObject

object ReportUtil {
    private const val TAG = "ReportUtil"

    private const val OAID_SP_NAME = "oaid"
    private const val FIREBASE_SP_NAME = "lilith_fireBase_Token"
    private const val ADJUST_SP_NAME = "lilith_adjust_adid"

    private const val FIREBASE_TOKEN_KEY = "token"
    private const val OAID_ID_KEY = "msa_oaid"
    private const val FIREBASE_ID_KEY = "firebase_id"
    private const val ADJUST_ID_KEY = "adid"
    private const val PURCHASE = "purchase"


    /**
     * In-memory copies of the ids. Empty means not yet known, so the getters reread the stored
     * value on each call while they stay empty; a cached id is never reread.
     */
    private var oaId = ""
    private var firebaseId = ""
    /**
     * Set only after a provider row is parsed. A blank result is never returned from here, so a
     * later call queries the provider again.
     */
    private var facebookAttributionInfo: String = ""
    var ipV6 = MutableLiveData<String>()

    // SharedPreferences holds its change listeners weakly: a listener still waiting for an id is
    // kept here until it fires.
    private val waitingListeners: MutableSet<SharedPreferences.OnSharedPreferenceChangeListener> =
        Collections.synchronizedSet(HashSet())

    private fun getFirebaseSp(context: Context): SharedPreferences =
        context.getSharedPreferences(FIREBASE_SP_NAME, Context.MODE_PRIVATE)

    private fun getOaIdSp(context: Context): SharedPreferences =
        context.getSharedPreferences(OAID_SP_NAME, Context.MODE_PRIVATE)

    fun getOaIdFromSp(context: Context?): String =
        context?.let {
            getOaIdSp(it).getString(OAID_ID_KEY, "") ?: ""
        } ?: ""


    /**
     * A null context writes nothing. The write notifies any listener getOaId left waiting on this
     * file, which then answers its callback.
     */
    fun putOaId(context: Context?, oaId: String?) {
        context?.let {
            getOaIdSp(it).edit().putString(OAID_ID_KEY, oaId).apply()
        }
    }

    fun getFirebaseIdFromSp(context: Context?): String =
        context?.let { getFirebaseSp(it).getString(FIREBASE_ID_KEY, "") ?: "" } ?: ""

    /**
     * The id and the token share one file under different keys. Writing the token changes the
     * file, but getFirebaseId's listener ignores every key except the id.
     */
    fun putFirebaseId(context: Context?, firebaseId: String?) {
        context?.let { getFirebaseSp(it).edit().putString(FIREBASE_ID_KEY, firebaseId).apply() }
    }

    fun putFirebaseToken(context: Context?, token: String?) {
        context?.let { getFirebaseSp(it).edit().putString(FIREBASE_TOKEN_KEY, token).apply() }
    }

    fun putAdId(context: Context?, adId: String?) {
        // A null context short-circuits the safe-call chain, so nothing is written. The value goes
        // to its own file, apart from the other ids.
        context?.getSharedPreferences(ADJUST_SP_NAME, Context.MODE_PRIVATE)?.edit()?.putString(ADJUST_ID_KEY, adId)?.apply()
    }

    @JvmStatic
    fun getFirebaseId(context: Context?, callback: CommonResultCallback?) {
        if (context == null) {
            callback?.onCallback("")
            return
        }
        if (firebaseId.isEmpty()) {
            firebaseId = getFirebaseIdFromSp(context)
        }
        LLog.d(TAG, "get firebaseId = $firebaseId")
        if (firebaseId.isEmpty()) {
            try {
                getFirebaseSp(context).registerOnSharedPreferenceChangeListener(object :
                    SharedPreferences.OnSharedPreferenceChangeListener {
                    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
                        if (FIREBASE_ID_KEY == key) {
                            firebaseId = sp.getString(FIREBASE_ID_KEY, "") ?: ""
                            LLog.d(TAG, "onSPChanged: firebaseId = $firebaseId")
                            callback?.onCallback(firebaseId)
                            // After answering, the listener unregisters itself and leaves the set,
                            // so a later write to the key does not call back again.
                            sp.unregisterOnSharedPreferenceChangeListener(this)
                            waitingListeners.remove(this)
                        }
                    }
                }.also { waitingListeners.add(it) })
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onCallback("")
            }
        } else {
            callback?.onCallback(firebaseId)
        }
    }

    // 获取oaid
    @JvmStatic
    fun getOaId(context: Context?, callback: CommonResultCallback?) {
        if (context == null) {
            callback?.onCallback("")
            return
        }
        if (oaId.isEmpty()) {
            oaId = getOaIdFromSp(context)
        }
        LLog.d(TAG, "get oaId = $oaId")
        if (oaId.isEmpty()) {
            try {

                getOaIdSp(context).registerOnSharedPreferenceChangeListener(object :
                    SharedPreferences.OnSharedPreferenceChangeListener {
                    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
                        if (OAID_ID_KEY == key) {
                            oaId = sp.getString(OAID_ID_KEY, "") ?: ""
                            LLog.d(TAG, "onSPChanged: oaId = $oaId")
                            callback?.onCallback(oaId)
                            sp.unregisterOnSharedPreferenceChangeListener(this)
                            waitingListeners.remove(this)
                        }
                    }
                }.also { waitingListeners.add(it) })
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onCallback("")
            }
        } else {
            callback?.onCallback(oaId)
        }
    }


    /**
     * 获取Facebook归因数据
     * <p> 依次向Facebook App或Instagram App的InstallReferrerProvider查询安装referrer，
     * 取其中utm_content的data字段
     */
    fun getFacebookAttributionInfo(context: Context): String {
        // The whole body sits in one try: a missing column, a bad query or unparsable JSON is
        // logged and gives "" through the final return.
        LLog.d(TAG, "getFacebookAttributionInfo: start")
        try {
            // 已获取不再获取直接返回
            if (facebookAttributionInfo.isNotBlank()) {
                return facebookAttributionInfo
            }

            val columns = arrayOf("install_referrer", "is_ct", "actual_timestamp")
            val configValue = AppUtils.getConfigValue(
                context,
                "lilith_sdk_facebook_app_id",
                ""
            )
            // The first provider that resolves wins, and the Facebook app is checked before
            // Instagram. If neither is installed, the method returns "" without querying. The
            // configured app id, which defaults to "", is appended as the last path segment.
            val uri = when {
                (context.packageManager.resolveContentProvider(
                    "com.facebook.katana.provider.InstallReferrerProvider",
                    0
                ) != null)
                -> {
                    Uri.parse("content://com.facebook.katana.provider.InstallReferrerProvider/" + configValue)
                }
                (context.packageManager.resolveContentProvider(
                    "com.instagram.contentprovider.InstallReferrerProvider",
                    0
                ) != null)
                -> {
                    Uri.parse("content://com.instagram.contentprovider.InstallReferrerProvider/" + configValue)
                }
                else -> {
                    return ""
                }
            }
            LLog.d(TAG, "getFacebookAttributionInfo: providerUri = $uri")
            // A null cursor skips the block and falls through to the final return of "". Only the
            // first row is read.
            context.contentResolver.query(uri, columns, null, null, null)
                ?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // 从Cursor中提取安装referrer数据
                        val referrer =
                            cursor.getString(cursor.getColumnIndex("install_referrer"))
                        LLog.d(TAG, "getFacebookAttributionInfo: install referrer $referrer")

                        // 提取utm_content中的data
                        val utms = JSONObject(referrer).optJSONObject("utm_content")
                        facebookAttributionInfo = utms?.optString("data") ?: ""
                        LLog.d(TAG, "getFacebookAttributionInfo: $facebookAttributionInfo")
                    } else {
                        LLog.d(TAG, "getFacebookAttributionInfo: empty cursor")
                        return ""
                    }

                    return facebookAttributionInfo
                }

        } catch (e: Exception) {
            LLog.d(TAG, "queryFacebookAttributionInfo: fail", e)
        }

        return ""
    }

    /**
     * 非海外版本通过反射创建LilithSDKDomesticProxy获取DAP信息
     */
    @JvmStatic
    fun getDapInfo(context: Context?): Map<String, String>? {
        try {
            // Only non-foreign builds try the proxy; foreign builds go straight to null. A missing
            // class, a failed instantiation or a failed cast is caught and also yields null.
            if (LilithSDK.getInstance().isForeign.not()) {
                val clazz = Class.forName("com.galnotra.sdk.domestic.LilithSDKDomesticProxy")
                if (LilithSDKInterface::class.java.isAssignableFrom(clazz)) {
                    return (clazz.newInstance() as LilithSDKProxy).getDapInfo(context)
                }
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getDapInfo: ", e)
        }
        return null
    }

    @JvmStatic
    fun getForceUpdateUrl(version: String): String {
        return try {
            // Uses the same reflective lookup as getDapInfo. Foreign builds, a class that fails
            // the check, or any exception all give "".
            if (LilithSDK.getInstance().isForeign.not()) {
                val clazz = Class.forName("com.galnotra.sdk.domestic.LilithSDKDomesticProxy")
                if (LilithSDKInterface::class.java.isAssignableFrom(clazz)) {
                    val forceUpdateUrl = (clazz.newInstance() as LilithSDKProxy).getForceUpdateUrl(version)
                    LLog.d(TAG, "getForceUpdateUrl: $forceUpdateUrl")
                    return forceUpdateUrl
                } else {
                    ""
                }
            } else {
                ""
            }
        } catch (e: Exception) {
            LLog.w(TAG, "getForceUpdateUrl: ", e)
            ""
        }
    }

    @JvmStatic
    fun saveChannelInfo(context: Context, channel: String) {
        // commit writes synchronously, so the channel is stored when this returns.
        // getDAPChannelInfo reads the same file and key.
        context.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE).edit().putString("channel", channel).commit()
    }

    @JvmStatic
    fun getDAPChannelInfo(application: Context?): String? {
        // A null context gives "" rather than null. A missing entry also gives "" through the
        // default.
        if (application == null) return ""
        val channel = application.getSharedPreferences("lilith_dap_channel", Context.MODE_PRIVATE).getString("channel", "")
        LLog.d(TAG, "getDAPChannelInfo = $channel")
        return channel
    }

    @JvmStatic
    fun getRealName(
        configParmInfo: ConfigParmsInfo?,
        reportName: String,
        type: Int
    ): Pair<String, String> {
        // Returns a pair of event name and token for a channel type. Only type 2 fills the token.
        // A type not handled below returns (reportName, ""), and an exception returns ("", "").
        try {
            var realName: String = reportName
            var token: String = ""
            when (type) {
                // Adjust
                2 -> {
                    // A purchase name matches its config key case-insensitively, so "Purchase"
                    // finds a config stored under "purchase"; any other name needs an exact key.
                    // With no matching config, both the alias and the token become "".
                    val resultConfig = if (reportName.equals(ReportUtil.PURCHASE, true)) {
                        getFirstValueIgnoreCase(configParmInfo?.adjustReportJsonInfoMap, reportName, null)
                    } else {
                        configParmInfo?.adjustReportJsonInfoMap?.get(reportName)
                    }
                    realName = if (resultConfig != null) resultConfig["alias"].toString() else ""
                    token = if (resultConfig != null) resultConfig["token"].toString() else ""
                    LLog.d("ReportCenter", "adjust eventName ${realName}, token ${token}")
                }

                // AppsFlyer
                3 -> {
                    // An unmapped name gives "" for type 3, while types 4 and 10 fall back to the
                    // report name itself.
                    realName = getEventName(configParmInfo?.appFlyerReportMap, reportName, "")
                    LLog.d("ReportCenter", "appsflyer eventName ${realName}, token ${token}")
                }
                // Firebase
                4 -> {
                    realName = getEventName(configParmInfo?.fireBaseReportJsonInfoMap, reportName, reportName)
                    LLog.d("ReportCenter", "firebase eventName ${realName}, token ${token}")
                }
                // 快手
                10 -> {
                    realName = getEventName(configParmInfo?.kuaishouReportMap, reportName, reportName)
                    LLog.d("ReportCenter", "kuaishou eventName ${realName}, token ${token}")
                }
            }
            return Pair(realName, token)
        } catch (e: Exception) {
            LLog.re("ReportCenter", "getRealName fail $e")
        }
        return Pair("", "")
    }

    /**
     * Example: reportName "PURCHASE" with the map {"purchase" to "buy"} gives "buy". "login" with
     * no entry gives defaultVal.
     */
    private fun getEventName(map: Map<String, String>?, reportName: String, defaultVal: String): String {
        return if (reportName.equals(ReportUtil.PURCHASE, true)) {
            getFirstValueIgnoreCase(map, reportName, defaultVal) ?: defaultVal
        } else {
            map?.get(reportName) ?: defaultVal
        }
    }

    private fun <T> getFirstValueIgnoreCase(map: Map<String, T>?, key: String, defaultVal: T?): T? {
        // filter keeps the map's iteration order, so when several keys differ only in case, the
        // first one iterated wins. A null map, no match, or a matched null value returns
        // defaultVal.
        val matches = map?.filter { it.key.equals(key, true) }?.toList()
        return matches?.firstOrNull()?.second ?: defaultVal
    }

    @JvmStatic
    fun isExtraIdReportNeeded(context: Context?): Boolean {
        if (context == null) return true
        try {
            // The file name is the package name plus a fixed suffix, the same one
            // writeExtraIdReportedRecord builds, so both methods use one file.
            val sp = context.getSharedPreferences(
                String.format(
                    Locale.US,
                    "%s.lilith.alilogger.extra",
                    context.packageName
                ), Context.MODE_PRIVATE
            )
            if (sp.contains("llhsls_android_id")) {
                val idInSp = sp.getString("llhsls_android_id", "")
                val id = DeviceUtils.getAndroidId(context)
                if (!TextUtils.isEmpty(idInSp) && idInSp == id) {
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @JvmStatic
    fun writeExtraIdReportedRecord(context: Context?) {
        if (context == null) return
        val sp = context.getSharedPreferences(
            String.format(
                Locale.US,
                "%s.lilith.alilogger.extra",
                context.packageName
            ), Context.MODE_PRIVATE
        )
        // apply writes asynchronously. The next isExtraIdReportedNeeded call returns false as long
        // as the Android id stays the same.
        sp.edit().putString("llhsls_android_id", DeviceUtils.getAndroidId(context)).apply()
    }

}
