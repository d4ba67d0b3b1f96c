/*
 * Gathers app, device and SDK facts for the rest of the SDK. Package facts come from
 * PackageManager or from the APK file itself, and every config lookup ends in AndroidResConfig.
 * The install id, quick-login id and GPU model are computed once and then stored via SPUtil under
 * fixed keys, which is the only state these methods share. The put*ToConfig helpers copy or
 * convert values into a Bundle and hand the bundle back. Most methods take a nullable Context and
 * answer null, empty text, false or a default instead of throwing.
 */
package com.galnotra.sdk.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.base.GPUProbe
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.config.AndroidResConfig
import com.galnotra.sdk.base.manager.ManagerCenter
import com.galnotra.sdk.base.manager.UserManager
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.network.HttpsEngine
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.RandomAccessFile
import java.util.HashMap
import java.util.Locale
import java.util.Properties
import java.util.UUID
import java.util.regex.Pattern

object AppUtils {

    /**
     * Keys under which getInstallId and getQuickLoginUUID keep their generated values in SPUtil;
     * changing them makes every device generate fresh ids.
     */
    private const val INSTALL_ID = "install_id"
    private const val QUICK_LOGIN_UUID = "quick_login_uuid"

    /**
     * Returns 0 when context is null or the lookup throws. From Android P on, the long version
     * code is read; earlier releases widen the int versionCode.
     */
    @JvmStatic
    fun getVersionCode(context: Context?): Long {
        var versionCode: Long = 0
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = context
                        ?.packageManager
                        ?.getPackageInfo(context.packageName, 64) // PackageManager.GET_SIGNATURES
                versionCode = packageInfo?.longVersionCode ?: 0
            } else {
                val packageInfo = context
                        ?.packageManager
                        ?.getPackageInfo(context.packageName, 64) // PackageManager.GET_SIGNATURES
                versionCode = (packageInfo?.versionCode ?: 0).toLong()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * A null context gives null and an unknown package gives an empty string; only
     * NameNotFoundException is caught, so other failures reach the caller.
     */
    @JvmStatic
    fun getVersionName(context: Context?): String? {
        var versionName: String? = null
        try {
            versionName = context
                    ?.packageManager
                    ?.getPackageInfo(context.packageName, 64) // PackageManager.GET_SIGNATURES
                    ?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }
        return versionName
    }

    /**
     * Like the next two getters, this reads a fixed config key through the generic getConfigValue;
     * version code falls back to 0, version name to null, env id to the caller's default.
     */
    @JvmStatic
    fun getSDKVersionCode(context: Context?): Int? {
        return getConfigValue(context, "lilith_sdk_version_code", Int::class.java, 0)
    }

    @JvmStatic
    fun getSDKVersionName(context: Context?): String? {
        return getConfigValue(context, "lilith_sdk_version_name", String::class.java, null)
    }

    @JvmStatic
    fun getSDKDefaultEnvId(context: Context?, defaultVal: String): String? {
        return getConfigValue(context, "lilith_sdk_env_id", String::class.java, defaultVal)
    }

    /**
     * The String, Boolean and Int overloads only pin the class argument so callers need not pass
     * it; each one ends in AndroidResConfig.getConfigValue.
     */
    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: String?): String? {
        return getConfigValue(context, key, String::class.java, defaultVal)
    }

    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: Boolean): Boolean? {
        return getConfigValue(context, key, Boolean::class.java, defaultVal)
    }

    @JvmStatic
    fun getConfigValue(context: Context?, key: String?, defaultVal: Int): Int? {
        return getConfigValue(context, key, Int::class.java, defaultVal)
    }

    @JvmStatic
    fun <T> getConfigValue(context: Context?, key: String?, clazz: Class<T>?, defaultVal: T?): T? {
        return AndroidResConfig.getConfigValue(context, key, clazz, defaultVal)
    }

    /**
     * Maps a requested class to a resource type name: String gives "string", Int or Long gives
     * "integer", Boolean gives "bool", and anything else or null gives null.
     */
    private fun <T> getValueType(clazz: Class<T>?): String? {
        var valueType: String? = null
        if (clazz != null) {
            if (clazz.isAssignableFrom(String::class.java)) {
                valueType = "string"
            } else if (clazz.isAssignableFrom(Int::class.java) || clazz.isAssignableFrom(Long::class.java)) {
                valueType = "integer"
            } else if (clazz.isAssignableFrom(Boolean::class.java)) {
                valueType = "bool"
            }
        }
        return valueType
    }

    /**
     * Reads one entry from the app's manifest meta-data. A null context, an empty key, a missing
     * bundle or entry, or an unknown package all return defaultVal.
     */
    @JvmStatic
    fun <T> getMetaValue(context: Context?, key: String?, clazz: Class<T>?, defaultVal: T): T {
        var value = defaultVal
        if (context != null && !key.isNullOrEmpty()) {
            try {
                val metaData = context
                        .packageManager
                        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                        .metaData
                metaData?.get(key)?.let {
                    // The cast is unchecked because of erasure, so asking for a type other than
                    // the stored one does not fail here but where the caller uses the value.
                    value = it as T
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return value
    }

    /**
     * Returns the label shown for the app, or null when the context is null or the package cannot
     * be found.
     */
    @JvmStatic
    fun getAppName(context: Context?): String? {
        var applicationName: String? = null
        try {
            val applicationInfo = context?.packageManager?.getApplicationInfo(context.packageName, 0)
            if (applicationInfo != null) {
                applicationName = context?.packageManager?.getApplicationLabel(applicationInfo).toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            applicationName = null
        }
        return applicationName
    }

    /**
     * Null arguments are logged and give null; any failure while opening or reading the asset also
     * gives null, without logging.
     */
    @JvmStatic
    fun readStringFromAssets(context: Context?, fileName: String?): String? {
        if (context == null || fileName == null) {
            LLog.e("LilithSDK", "readStringFromAssets context null")
            return null
        }
        return try {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null context returns null before either channel source is checked.
     */
    @JvmStatic
    fun getChannelID(context: Context?): String? {
        if (context == null) {
            return null
        }
        // The channel from the runtime config wins; only when it is null or empty is
        // lilith.uni.channel read from the bundled properties asset, and a missing asset or key
        // leaves null.
        var channelId: String? = SDKRuntime.getInstance().configParmsInfo.channelId
        if(channelId.isNullOrEmpty()){
            try {
                context.assets.open("lilith_uni_channel.properties").use { inputStream ->
                    val properties = Properties()
                    properties.load(inputStream)
                    channelId = properties.getProperty("lilith.uni.channel", null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return channelId
    }

    /**
     * Reads the game id from the runtime config; the context argument is not used.
     */
    @JvmStatic
    fun getGameID(context: Context?): String {
        return SDKRuntime.getInstance().configParmsInfo.gameId
    }

    /**
     * Falls back to the JVM default locale when there is no context or configuration.
     */
    @JvmStatic
    fun getAppLocale(context: Context?): Locale {
        var locale = context
                ?.resources
                ?.configuration
                ?.locale
        if (locale == null) {
            locale = Locale.getDefault()
        }
        return locale
    }

    /**
     * Returns the first of this package's MAIN/LAUNCHER activities as PackageManager lists them,
     * or null when there is none.
     */
    @JvmStatic
    fun getMainActivityInfo(context: Context?): ActivityInfo? {
        if (context == null) {
            return null
        }

        val resolveInfoList = context.packageManager.queryIntentActivities(Intent().apply {
            `package` = context.packageName
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
        }, 0)

        return if (resolveInfoList.isNotEmpty()) {
            val activityInfo = resolveInfoList[0].activityInfo
            activityInfo
        } else {
            null
        }
    }

    /**
     * apk文件的注释
     */
    @JvmStatic
    fun getApkComment(context: Context?): String? {
        var retStr: String? = null
        val codePath = context?.packageCodePath
        if (codePath.isNullOrEmpty()) {
            return null
        }
        try {
            RandomAccessFile(codePath, "r").use { file ->
                val fileLen = file.length()
                // The APK is a ZIP whose comment ends in a two-byte payload length n, stored
                // little-endian, hence reverseBytes. When n is not positive, which includes values
                // above 32767 that read as negative, nothing is extracted.
                file.seek(fileLen - 2)
                val reverseBytes = java.lang.Short.reverseBytes(file.readShort())
                if (reverseBytes > 0) {
                    // The ZIP end record's comment-length field sits just before the comment, so
                    // it must equal n plus the 2 trailing length bytes. Example: n = 10 puts the
                    // field at fileLen - 14 holding 12; after reading it the pointer is at fileLen
                    // - 12, so the next read takes the 10 payload bytes and leaves the trailing
                    // length out.
                    file.seek(file.length() - reverseBytes - 2 - 2)
                    val magic = java.lang.Short.reverseBytes(file.readShort())
                    if (magic.toInt() == reverseBytes + 2) {
                        val comment = ByteArray(reverseBytes.toInt())
                        file.read(comment)
                        retStr = String(comment, Charsets.UTF_8)
                    }
                }
            }
        } catch (e: Exception) {
            // Any I/O failure leaves null, as does a field that does not match.
            e.printStackTrace()
        }
        return retStr
    }

    /**
     * Checks FLAG_DEBUGGABLE on the app's ApplicationInfo; a null context gives false.
     */
    @JvmStatic
    fun isDebuggable(context: Context?): Boolean {
        var ret = false
        val info = context?.applicationInfo
        if (info != null && info.flags and ApplicationInfo.FLAG_DEBUGGABLE == ApplicationInfo.FLAG_DEBUGGABLE) {
            ret = true
        }
        return ret
    }

    /**
     * A package counts as installed when PackageManager returns info for it. A null name or
     * context, or a lookup that throws, gives false, and the exception message is logged at debug
     * level.
     */
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }
        try {
            val info = context?.packageManager?.getPackageInfo(packageName, 64)
            if (info != null) {
                return true
            }
        } catch (e: Exception) {
            LLog.d("AppUtils", "$packageName isPackageInstalled: false ${e.message}")
        }
        return false
    }

    @JvmStatic
    fun getRunningProcessName(context: Context?): String? {
        // Reads the name from /proc first. On IOException or empty content it scans
        // ActivityManager's running processes for this pid, and the result stays null if neither
        // source matches.
        val pid = android.os.Process.myPid()
        var processName: String? = null
        val file = File("/proc/$pid/cmdline")
        try {
            processName = BufferedReader(FileReader(file)).use { reader ->
                val sb = StringBuilder()
                // cmdline is NUL-terminated, so stop at the first 0 or at end of stream
                var c = reader.read()
                while (c > 0) {
                    sb.append(c.toChar())
                    c = reader.read()
                }
                return@use if (sb.isNotEmpty()) sb.toString() else null
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (processName == null && context != null) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val pids = am.runningAppProcesses
            if (!pids.isNullOrEmpty()) {
                for (process in pids) {
                    if (process != null && process.pid == pid) {
                        processName = process.processName
                        break
                    }
                }
            }
        }
        return processName
    }


    /**
     * Joins appId and the current user's appUid with "-". With no current user the suffix is the
     * text null, because a null string is concatenated as "null". The context is not used.
     */
    @JvmStatic
    fun getOpenId(context: Context?): String {
        val user = LilithSDK.getInstance().queryCurrentUser()
        val openId = user?.appUid?.toString()
        return SDKRuntime.getInstance().configParmsInfo.appId + "-" + openId
    }

    @JvmStatic
    fun getEncryptString(enCodeString: String): String {
        // TODO: 添加加密算法
        return if (enCodeString.isEmpty()) "" else {
            // Example: "ab" becomes 8 random hex characters followed by "YWI_". A reader must drop
            // the first 8 characters before calling base64DecodeToString. Empty input returns an
            // empty string.
            getStringRandom(8) + base64EncodeToString(enCodeString)
        }
    }

    /**
     * A UUID without dashes has exactly 32 hex characters, so lengths above 32 return an empty
     * string. A negative length makes substring throw, and the current time in milliseconds is
     * returned instead.
     */
    @JvmStatic
    fun getStringRandom(length: Int): String {
        if (length > 32) {
            return ""
        }
        return try {
            UUID.randomUUID().toString().replace("-".toRegex(), "").substring(0, length)
        } catch (e: Exception) {
            e.printStackTrace()
            System.currentTimeMillis().toString()
        }
    }

    /**
     * 快速登录 uuid
     */
    @JvmStatic
    fun getQuickLoginUUID(): String? {
        // Returns the stored value when it is non-empty; otherwise it creates 32 hex characters
        // and stores them, so later calls see the same value for as long as SPUtil keeps it.
        return SPUtil.getString(QUICK_LOGIN_UUID, "").takeIf { !it.isNullOrEmpty() } ?: getStringRandom(32).apply {
            SPUtil.put(QUICK_LOGIN_UUID, this)
        }
    }

    /**
     * 安装id
     */
    @JvmStatic
    fun getInstallId(): String? {
        // Follows the same create-once pattern as getQuickLoginUUID, but a new id is 32 hex
        // characters, an underscore and the creation time in epoch seconds.
        return SPUtil.getString(INSTALL_ID, "").takeIf { !it.isNullOrEmpty() } ?: getStringRandom(32).run {
            "${this}_${System.currentTimeMillis() / 1000}"
        }.apply {
            SPUtil.put(INSTALL_ID, this)
        }
    }

    @JvmStatic
    fun base64EncodeToString(str: String): String {
        return try {
            // Encodes the UTF-8 bytes without line breaks and turns '=' padding into '_': "ab"
            // gives "YWI=", which is returned as "YWI_". base64DecodeToString reverses this, which
            // works because '_' is not in the standard Base64 alphabet.
            Base64.encodeToString(
                    str.toByteArray(),
                    Base64.NO_WRAP
            ).replace("=", "_")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @JvmStatic
    fun base64DecodeToString(str: String): String {
        return try {
            val encodeToString = str.replace("_", "=")
            // Malformed input makes Base64.decode throw, and the caller gets an empty string.
            String(Base64.decode(encodeToString.toByteArray(), Base64.NO_WRAP), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper().thread == Thread.currentThread()
    }


    /**
     * Splits each &-separated part on '=' and keeps only the first two pieces, so "a=b=c" maps a
     * to b and "a" maps a to "". A repeated key keeps its last value, and null or empty input
     * gives an empty map.
     */
    @JvmStatic
    fun getStringToMap(parameter: String?): MutableMap<*, *> {
        val result = HashMap<String, String>(16)
        if (!parameter.isNullOrEmpty()) {
            try {
                parameter.split("&").forEach {
                    val value = it.split("=")
                    if (value.size > 1) {
                        result[value[0]] = value[1]
                    } else {
                        result[value[0]] = ""
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        return result
    }

    @JvmStatic
    fun putStringValueToConfig(context: Context?, bundle: Bundle?, key: String?): Bundle? {
        if (context != null && bundle != null && !key.isNullOrEmpty()) {
            val value = getConfigValue(context, key, null)
            if (!value.isNullOrEmpty()) {
                bundle.putString(key, value)
            }
        }
        return bundle
    }

    /**
     * Always writes the key, storing an empty string for a null or empty value; it returns null
     * only for a null bundle.
     */
    @JvmStatic
    fun putStringValueToConfig(bundle: Bundle?, key: String?, value: String?): Bundle? {
        if (bundle == null) {
            return null
        }
        bundle.putString(key, value.takeIf { !it.isNullOrEmpty() } ?: "")
        return bundle
    }

    /**
     * Stores true only when value is exactly 1; 0, 2 or any negative number stores false.
     */
    @JvmStatic
    fun putBoolValueToConfig(bundle: Bundle?, key: String?, value: Int): Bundle? {
        if (bundle == null) {
            return null
        }
        bundle.putBoolean(key, value == 1)
        return bundle
    }

    /**
     * Reads the boolean config value with a default of false and stores it whenever the lookup
     * returns non-null.
     */
    @JvmStatic
    fun putBoolValueToConfig(context: Context?, bundle: Bundle?, key: String?): Bundle? {
        if (context != null && bundle != null && !key.isNullOrEmpty()) {
            getConfigValue(context, key, false)?.let {
                bundle.putBoolean(key, it)
            }
        }
        return bundle
    }

    /**
     * Only positive values are stored; 0 or a negative value leaves the key absent rather than
     * written.
     */
    @JvmStatic
    fun putIntValueToConfig(bundle: Bundle?, key: String?, value: Int): Bundle? {
        if (bundle == null) {
            return null
        }
        if (value > 0) {
            bundle.putInt(key, value)
        }
        return bundle
    }

    @JvmStatic
    fun getGPUInfo(): String{
        LLog.d("AppUtils", "=== getGPUInfo === ")
        var gpuModel = ""
        try {
            // The GPU model is cached under GPU_MODEL. An empty probe result is still stored, but
            // it fails the non-empty check, so the probe runs again on the next call; any
            // exception returns an empty string.
            gpuModel = SPUtil.getString("GPU_MODEL", "").takeIf { !it.isNullOrEmpty() } ?: getGPUModel().apply {
                SPUtil.put("GPU_MODEL", this);
            }
        } catch (e: Exception) {
//            do nothing
        }
        return gpuModel
    }

    /**
     * Creates a GPUProbe on the application and calls initialize, model and terminate in that
     * order. The model text, or an empty string when there is no application or the probe throws,
     * is also sent through LLog.reportTraceLog.
     */
    private fun getGPUModel(): String {
        LLog.d("AppUtils", "=== getGPUModel === ")
        var gpuModel = "";
        try {
            val context: Context? = LilithSDK.getInstance().getApplication()
            context?.let {
                val gpuProbe = GPUProbe(context)
                gpuProbe.initialize()
                gpuModel = gpuProbe.model()
                gpuProbe.terminate()
            }
        } catch (e: Exception) {
            LLog.e("AppUtils",e.toString())
        }

        LLog.reportTraceLog("getGPUModel", "get gpu info : $gpuModel")
        return gpuModel;
    }

    /**
     * Tries ro.board.platform, then ro.hardware, then ro.boot.hardware, and returns the first
     * non-empty output. A later command only runs when the earlier output was empty, so an
     * exception returns an empty string.
     */
    @JvmStatic
    fun getSocInfo(): String{
        var line = ""
        try {
            line = CommandUtils.execute("getprop ro.board.platform")
            if (TextUtils.isEmpty(line)) {
                line = CommandUtils.execute("getprop ro.hardware")
                if (TextUtils.isEmpty(line)) {
                    line = CommandUtils.execute("getprop ro.boot.hardware")
                }
            }
        } catch (e: Exception) {
//            do nothing
        }
        return line
    }

    @JvmStatic
    fun isNumeric(str: String): Boolean{
        if(TextUtils.isEmpty(str)){
            return false
        }
        // The pattern alone would accept "", so the empty check means at least one ASCII digit is
        // required; "123" passes, while "-1", "1.5" and "12a" fail.
        val pattern = Pattern.compile("\\d*")
        return pattern.matcher(str).matches()
    }

    /**
     * Builds a multi-line "key:value" report of SDK, account, network, install, attribution, role
     * and device fields. The account line joins appId and the passed app_uid with "-", the same
     * shape getOpenId builds, and a missing adid or afid entry appears as empty text.
     */
    @JvmStatic
    fun getSDKInfo( sdkVersion:String?, app_uid: String?): String{
    val sb = StringBuilder()
    try {
        val applicationContext = LilithSDK.getInstance().getApplication().getApplicationContext()
            val account = SDKRuntime.getInstance().configParmsInfo.appId
        val host   =  HttpsEngine.getFinalHostUrl()
            val userManager = SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER) as UserManager
        val roleInfo: RoleInfo = userManager.getRoleInfo()
        val serverIdId  = roleInfo.getServerId()
        val roleId: String  = roleInfo.getRoleId()
        val adjustSp = applicationContext.getSharedPreferences("lilith_adjust_adid", Context.MODE_PRIVATE)
            val adid = adjustSp.getString("adid", "")
        val appsFlyerSp = applicationContext.getSharedPreferences("apps_flyer", Context.MODE_PRIVATE)
            val afid = appsFlyerSp.getString("apps_flyer_uid","" )
        sb.append("sdk_version").append(":").append(sdkVersion).append("\n")
            .append("account").append(":").append(account).append("-").append(app_uid).append("\n")
            .append("env_id").append(":").append( SDKRuntime.getInstance().getParkWayEnvId()).append("\n")
            .append("host").append(":").append(host).append("\n")
            .append("network_type").append(":").append(DeviceUtils.getNetworkType(applicationContext)).append("\n")
            .append("install_id").append(":").append(getInstallId()).append("\n")
            .append("log_session_id").append(":").append(LilithSDK.getInstance().getLogSessionId()).append("\n")
            .append("adid").append(":").append(adid).append("\n")
            .append("afid").append(":").append(afid).append("\n")
            .append("server_id").append(":").append(serverIdId).append("\n")
            .append("role_id").append(":").append(roleId).append("\n")
            .append("device_model").append(":").append(DeviceUtils.getDeviceModel()).append("\n")
            .append("android_id").append(":").append(DeviceUtils.getAndroidId(applicationContext)).append("\n")
            .append("google_aid").append(":").append(DeviceUtils.getGoogleAdId(applicationContext)).append("\n")
            .append("os_version").append(":").append(DeviceUtils.getOSVersion()).append("\n")
    } catch (e: Exception) {
        // The report is one chained append, so an exception partway through returns only the lines
        // appended before it, possibly an empty string.
        e.printStackTrace()
    }

    return sb.toString();
}

    /**
     * Turns null into an empty string and passes any other value through unchanged.
     */
    @JvmStatic
    fun stringCheckNull(str: String?): String {
        return str ?: ""
    }

}
