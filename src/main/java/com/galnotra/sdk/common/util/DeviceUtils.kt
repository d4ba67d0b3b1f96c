/*
 * Collects device identifiers and environment facts for the SDK: phone, SIM, Android, advertising
 * and DRM ids, MAC address, network, language codes, CPU, memory and ABI data, plus an emulator
 * check. Most getters run a platform or file lookup once, pass the text through replaceChar to
 * drop surrounding whitespace and embedded tabs and line breaks, and keep the result in a private
 * field for later calls. CPU, memory and ABI values come from parsing /proc files and getprop
 * output, and isEmulator combines them with the build model. getEmulatorCompatUniqueId and
 * getQuickLoginPlayerID chain these sources into one fallback identifier, persisting generated ids
 * to shared preferences and a properties file.
 */
package com.galnotra.sdk.common.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaDrm
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.Formatter
import androidx.core.content.ContextCompat
import com.galnotra.sdk.CommonResultCallback
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.base.ext.safeLet
import com.galnotra.sdk.base.manager.ThreadManager
import com.galnotra.sdk.check.lib.LilithProtectorCheck
import com.galnotra.sdk.common.callback.DeviceCheckCallback
import com.galnotra.sdk.common.constant.Constants
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.InputStreamReader
import java.io.Reader
import java.lang.reflect.Method
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.Properties
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executor
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The cache fields below are plain vars filled on the first call, with no locking. Once a value is
 * stored, including an empty string written after a failure or a missing permission, it is
 * returned for the rest of the process and the lookup is not retried.
 */
object DeviceUtils {
    private const val TAG = "DeviceUtils"

    /**
     * Full-match regexes applied to the CPU model string in isEmulator. A model such as "Intel(R)
     * Core(TM) i7" matches the second entry and marks the device as an emulator.
     */
    private val DESKTOP_CPU_PATTERNS = arrayOf(
        "^Genuine.*$", "^Intel\\(R\\)\\s+Core\\(TM\\).*$"
    )

    /**
     * Compared with Build.MODEL ignoring case, so "Virtual Machine" also matches the first entry.
     */
    private val EMULATOR_MODELS = arrayOf(
        "virtual machine", "Shouyoudao"
    )

    /**
     * Only indices 0 to 15 are ever read, because byteToHexString masks each nibble with 15.
     */
    private val UPPER_CASE_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
        'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
        'W', 'X', 'Y', 'Z'
    )

    private val RANDOM_SEED = SecureRandom()

    private const val EMULATOR_UUID_KEY = "emulator_uuid"

    private const val ODD_DEVICE_UUID_KEY = "odd_device_uuid"

    /**
     * Matches one tab, carriage return or line feed. replaceChar removes every occurrence, not
     * only those at the ends.
     */
    private val REPLACE_BLANK = Pattern.compile("\\t|\\r|\\n")

    @JvmStatic
    fun replaceChar(source: String?): String {
        // Falls back to source itself, so a null input reaches the final elvis and yields "".
        var dest = source
        try {
            if (source != null && source.isNotEmpty()) {
                // The trimmed text is stored first, so it is the result when no tab or line break
                // remains to remove.
                source.trim().also { dest = it }
                // Example: " ab\tc\n" trims to "ab\tc", the matcher finds the tab and replaceAll
                // returns "abc".
                source.trim().let { REPLACE_BLANK.matcher(it) }.let { m ->
                    if (m.find()) {
                        dest = m.replaceAll("")
                    }
                }
            }
        } catch (e: Exception) {
            LLog.e(TAG, "replaceChar", e)
        }
        return dest ?: ""
    }


    private var deviceIdCache: String? = null

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context?): String {
        // Without READ_PHONE_STATE the cache becomes "", and a permission granted later is not
        // picked up in this process.
        if (deviceIdCache == null) {
            deviceIdCache = if (context != null && ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                try {
                    replaceChar((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId)
                } catch (exception: Exception) {
                    LLog.d("DeviceUtils", "getDeviceId: fail ${exception.message}")
                    ""
                }
            } else {
                ""
            }
        }
        return deviceIdCache ?: ""
    }

    private var androidIdCache: String? = null

    @JvmStatic
    fun getAndroidId(context: Context?): String {
        // A null context returns "" without touching the cache, so a later call with a real
        // context still performs the lookup.
        if (context == null) {
            return ""
        }
        return try {
            if (androidIdCache == null) {
                // Settings.Secure.getString may give null; replaceChar turns that into "", which
                // is then cached.
                androidIdCache = replaceChar(
                    Settings.Secure.getString(
                        context.contentResolver, Settings.Secure.ANDROID_ID
                    )
                )
            }
            androidIdCache
        } catch (exception: Exception) {
            LLog.e("getAndroidId", exception.toString())
            // Caches "" so a failing lookup is not repeated on later calls.
            androidIdCache = ""
            ""
        } ?: ""
    }

    /**
     * Google advertising id, or the DRM id when that is empty.
     */
    @JvmStatic
    fun getMustDeviceId(context: Context?): String? {
        // A null context gives null, while an exception inside the lookup gives "", so callers
        // must handle both empty forms.
        if (context == null) {
            return null
        }
        return try {
            var mUniqueId: String? = getGoogleAdId(context)
            if (TextUtils.isEmpty(mUniqueId)) {
                // TextUtils.isEmpty treats both null and "" as empty, so the DRM id is used
                // whenever no advertising id is available.
                mUniqueId = getDRMId()
            }
            mUniqueId
        } catch (exception: Exception) {
            LLog.e("getMustDeviceId", exception.toString())
            ""
        }
    }

    @JvmStatic
    fun deviceCheck(context: Context?, callback: DeviceCheckCallback?) {
        // The score stays 0 unless the check invokes the lambda before check() returns. A score
        // delivered later is not seen by the callback or the trace log.
        var checkScore = 0
        if (context != null) {
            try {
                LilithProtectorCheck.check(context.applicationContext) { score -> checkScore = score }
            } catch (exception: Exception) {
                exception.printStackTrace()
                LLog.re("deviceCheck", "checkScore: $exception")
            }
        }
        // The callback runs even when the context is null or the check threw, and then receives 0.
        callback?.checkScore(checkScore)
        LLog.reportTraceLog("deviceCheck", "checkScore: $checkScore")
    }

    private var googleAdIdCache: String? = null

    private var dRMIdCache: String? = null

    @JvmStatic
    fun getDRMId(): String {
        if (dRMIdCache == null) {
            dRMIdCache = try {
                // The DRM session is released in the finally block before hashing, whether or not
                // reading the property succeeded.
                val mediaDrm = MediaDrm(UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L))
                val byte = try {
                    mediaDrm.getPropertyByteArray(
                        MediaDrm.PROPERTY_DEVICE_UNIQUE_ID
                    )
                } finally {
                    mediaDrm.release()
                }
                // SHA-256 yields 32 bytes, which bytesToHex turns into 64 uppercase hex
                // characters. Any failure caches "" for the rest of the process.
                val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
                digest.update(byte)
                bytesToHex(digest.digest())
            } catch (exception: Exception) {
                LLog.d("DeviceUtils", "get dRMId fail", exception)
                ""
            }
        }
        return dRMIdCache ?: ""
    }

    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
        // Each byte becomes two characters, so the output is always twice the input length, and an
        // empty array gives "".
        val hexChars = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking with 0xFF maps a negative byte such as -1 to 255 before the nibble split,
            // giving "FF" rather than a negative index.
            val v = bytes[i].toInt() and 0xFF
            hexChars[i * 2] = "0123456789ABCDEF".toCharArray()[v ushr 4]
            hexChars[i * 2 + 1] = "0123456789ABCDEF".toCharArray()[v and 0x0F]
        }
        return String(hexChars)
    }

    @JvmStatic
    fun getGoogleAdId(context: Context?): String {
        if (context == null) {
            return ""
        }
        // Uses a private preference file named after the package plus ".device_info"; the mode 0
        // equals MODE_PRIVATE.
        val sharedPref = context.getSharedPreferences(context.packageName + ".device_info", 0)
        val googleAdId = sharedPref.run {
            // The stored value is used only when the key exists. Otherwise the id is fetched live
            // and saved only if it is non-blank, so a blank result is fetched again on a later
            // call.
            if (contains("google_aid")) {
                this
            } else {
                null
            }
        }?.getString("google_aid", null)
            ?: getGoogleAdIdInstantly(context).also {
                if (it != null && it.isNotBlank()) {
                    // save it
                    sharedPref.edit().putString("google_aid", it).apply()
                }
            }
        // Stored or fetched, the id is trimmed and cleaned. A null from both paths becomes "".
        return replaceChar(googleAdId?.trim() ?: "")
    }

    @JvmStatic
    fun getGoogleAdIdAsync(context: Context?, callback: CommonResultCallback?) {
        // The lookup runs on the shared executor, and the callback is invoked on that executor's
        // thread, not the caller's.
        val executor: Executor = ThreadManager.getExecutor()
        executor.execute {
            val googleAdId = getGoogleAdId(context)
            if (callback != null) {
                callback.onCallback(googleAdId)
            }
        }
    }

    private fun getGoogleAdIdInstantly(context: Context?): String? {
        if (context == null) {
            return null
        }
        return try {
            // The in-memory cache is consulted only after the shared preference miss in
            // getGoogleAdId. A null from the client leaves the cache null, so the next call
            // queries again.
            if (googleAdIdCache == null) {
                googleAdIdCache = GooglePlayServicesClient.getGooglePlayServicesInfo(context)?.gpsAdid?.trim()
                LLog.d("DeviceUtils", "getGoogleAdIdInstantly: $googleAdIdCache")
            }
            googleAdIdCache
        } catch (e: Exception) {
            LLog.d("DeviceUtils", "getGoogleAdIdInstantly fail ${e.message}")
            // Caches "" on failure, which stops further live queries in this process;
            // getGoogleAdId does not persist this value because it is blank.
            googleAdIdCache = ""
            ""
        }
    }

    /**
     * Get Lilith language code
     */
    @JvmStatic
    fun getLilithLanguageCode(locale: Locale): String {
        // Lowercased locale text is searched for script tags, so "zh_CN_#Hans" is detected through
        // "hans".
        val localString = locale.toString().lowercase()
        var language = locale.language
        if (locale.language == "zh") {
            // Any Chinese locale other than exactly "zh_CN" starts as "zh_TW". For example "zh_HK"
            // stays "zh_TW", while "zh_CN_#Hans" first becomes "zh_TW" and then "zh_CN" below.
            language = if (locale.toString() == "zh_CN") locale.toString() else "zh_TW"
            if (localString.contains("hans")) {
                language = "zh_CN"
            }
            // Checked after "hans", so a locale string containing both tags ends as "zh_TW".
            if (localString.contains("hant")) {
                language = "zh_TW"
            }
        }
        if (locale.language == "fr" && locale.toString() == "fr_FR") {
            language = "fr"
        }
        // "pt_BR" is the only regional Portuguese code; "pt_PT" returns plain "pt".
        if (locale.language == "pt" && locale.getCountry() == "BR") {
            language = "pt_BR"
        }
        // A locale whose language is reported as "in" is mapped to "id".
        if ("in" == locale.language) {
            language = "id"
        }
        LLog.d("lilith", "System language $language")
        return language
    }


    @JvmStatic
    fun isLimitAdTrackingEnabled(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        try {
            // Returns the isTrackingEnabled field of the client info. It is false for a null
            // context, missing info or any exception.
            return GooglePlayServicesClient.getGooglePlayServicesInfo(context)?.isTrackingEnabled ?: false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    private var simSerialNumberCache: String? = null

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getSerialNumber(context: Context?): String {
        return try {
            if (simSerialNumberCache == null) {
                // Unlike the carrier and IMSI getters, the SIM serial is not passed through
                // replaceChar. A missing permission, a missing TelephonyManager or a null serial
                // all cache "".
                simSerialNumberCache = (if (context != null && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) context.getSystemService(Context.TELEPHONY_SERVICE) else null) .let { it as? TelephonyManager }?.simSerialNumber ?: ""
            }
            simSerialNumberCache.orEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
            simSerialNumberCache = ""
            ""
        }
    }


    private var networkOperatorNameCache: String? = null

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceCarrier(context: Context?): String {
        return try {
            if (networkOperatorNameCache == null) {
                // The operator name is cleaned by replaceChar. Without the phone-state permission
                // the name is never read and "" is cached.
                networkOperatorNameCache = replaceChar(((if (context != null && ContextCompat.checkSelfPermission(
                        context, Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) context.getSystemService(Context.TELEPHONY_SERVICE) else null) .let { it as? TelephonyManager }?.networkOperatorName ?: ""))
            }
            networkOperatorNameCache.orEmpty()
        } catch (e: Exception) {
            e.printStackTrace()
            networkOperatorNameCache = ""
            ""
        }
    }

    private var macCache: String? = null

    @JvmStatic
    fun getMacAddress(context: Context?): String {
        try {
            if (macCache == null) {
                // Lookup order is the wlan0 sysfs file, then eth0, then WifiManager. A file that
                // reads successfully but is blank gives "" after trim, which is not null and so
                // ends the chain.
                macCache = loadAddress("wlan0")?.trim() ?: loadAddress("eth0")?.trim() ?: context?.let {
                    // The cast throws if no WifiManager is returned; the catch then caches "".
                    val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    wifiManager.connectionInfo?.macAddress?.trim()
                }.orEmpty()
            }
            return macCache.orEmpty()
        } catch (e: Exception) {
            LLog.d("DeviceUtils", "getMac fail ${e.message}")
            macCache = ""
            return ""
        }
    }

    @Suppress("SameParameterValue")
    private fun loadAddress(interfaceName: String) = try {
        File(
            "/sys/class/net/$interfaceName/address"
        ).readText()
    } catch (e: Exception) {
        LLog.d("DeviceUtils", "loadAddress fail ${e.message}")
        null
    }

    @JvmStatic
    fun getNetworkType(context: Context?) = getNetworkInfo(context)?.typeName

    @JvmStatic
    fun getNetworkInfo(context: Context?): NetworkInfo? = try {
        context?.let { context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }?.activeNetworkInfo
    } catch (e: Exception) {
        LLog.e("DeviceUtils", "getNetworkInfo fail ${e.message}")
        null
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getIMSI(context: Context?): String? {
        // Not cached: every call repeats the permission check and the TelephonyManager query.
        return try {
            (if (context != null && ContextCompat.checkSelfPermission(
                    context, Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                context.getSystemService(
                    Context.TELEPHONY_SERVICE
                )
            } else {
                // A missing permission or a null subscriber id both give "" through replaceChar,
                // and an exception also returns "".
                null
            }).let { it as? TelephonyManager }.let { replaceChar(it?.subscriberId ?: "") }
        } catch (e: Exception) {
            LLog.e("DeviceUtils", "getIMSI fail ${e.message}")
            ""
        }
    }

    @JvmStatic
    fun getDeviceType(context: Context?): String? {
        if (context == null) {
            return null
        }
        // Only the size bits of screenLayout are compared. SMALL and NORMAL map to "phone", LARGE
        // and XLARGE map to "tablet", and an undefined size returns null.
        when (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_SMALL, Configuration.SCREENLAYOUT_SIZE_NORMAL -> return "phone"
            Configuration.SCREENLAYOUT_SIZE_LARGE, Configuration.SCREENLAYOUT_SIZE_XLARGE -> return "tablet"
        }
        return null
    }

    /**
     * 获取设备品牌
     *
     * @return 返回品牌
     */
    @JvmStatic
    val deviceBrand: String
        get() = replaceChar(Build.BRAND)

    private var modelCache: String? = null

    @JvmStatic
    fun getDeviceModel(): String? {
        // Build.MODEL never changes while the process runs, so a single read suffices.
        if (modelCache == null) {
            modelCache = replaceChar(Build.MODEL)
        }
        return modelCache ?: ""
    }

    @JvmStatic
    fun getLocal(context: Context?): Locale? {
        // Returns the configuration locale, or null if any link in the chain is null.
        return context?.resources?.configuration?.locale
    }

    @JvmStatic
    fun getLocalLanguage(context: Context?) = getLocal(context)?.language.orEmpty()

    /**
     * 获取系统语言代码
     */
    @JvmStatic
    val systemLanguage: String
        get() {
            // Uses the JVM default locale rather than a context configuration, and follows the
            // same Chinese, Portuguese and "in" rules as getLilithLanguageCode. It has no French
            // case, but "fr_FR" still yields "fr" because the language code is already "fr".
            val locate = Locale.getDefault()
            val localString = locate.toString().lowercase()
            var channelChar = locate.language
            channelChar = when (locate.language) {
                "zh" -> {
                    channelChar = if ("zh_CN" == locate.toString()) locate.toString() else "zh_TW"
                    if (localString.contains("hans")) {
                        channelChar = "zh_CN"
                    }
                    if (localString.contains("hant")) {
                        channelChar = "zh_TW"
                    }
                    channelChar
                }
                "pt" -> {
                    if (locate.country == "BR") {
                        channelChar = "pt_BR"
                    }
                    channelChar
                }
                "in" -> {
                    channelChar = "id"
                    channelChar
                }
                else -> {
                    channelChar
                }
            }
            LLog.d("lilith", "System language ${channelChar.orEmpty()}")
            return channelChar ?: ""
        }

    /**
     * 获取Android 系统版本 3.2,4.0
     */
    @JvmStatic
    fun getOSVersion() = replaceChar(Build.VERSION.RELEASE)

    /**
     * 获取时区名称
     */
    @JvmStatic
    fun getTimezoneName(): String? = TimeZone.getDefault()?.displayName


    private fun readCPUHardWareFromReader(reader: Reader?): String? {
        reader?.let {
            try {
                BufferedReader(reader).use { br ->
                    var line = br.readLine()
                    while (line != null) {
                        // The whole line must match, ignoring case on the key. For example
                        // "Hardware : abc" yields "abc"; the first matching line wins and the
                        // reader is closed by use.
                        Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)")
                            .matcher(line).let {
                                if (it.matches()) {
                                    return it.group(1)
                                }
                            }
                        line = br.readLine()
                    }
                }
            } catch (e: Exception) {
                LLog.e("DeviceUtils", "readCPUHardWareFromReader fail ${e.message}")
                return null
            }
        } ?: return null
        return null
    }

    private fun readCPUModelFromReader(reader: Reader?): String? {
        reader?.let {
            try {
                BufferedReader(reader).use { br ->
                    var line = br.readLine()
                    while (line != null) {
                        // Each line is tried against Hardware, then "model name", then a
                        // case-sensitive "Processor". The first line in the file that matches any
                        // of them wins, so line order matters more than pattern order.
                        Pattern.compile("[hH][aA][rR][dD][wW][aA][rR][eE]\\s*:\\s*(.*)")
                            .matcher(line).let {
                                if (it.matches()) {
                                    return it.group(1)
                                }
                                Pattern.compile("[mM][oO][dD][eE][lL]\\s[nN][aA][mM][eE]\\s*:\\s*(.*)")
                                    .matcher(line).let {
                                        if (it.matches()) {
                                            return it.group(1)
                                        }
                                        Pattern.compile("Processor\\s*:\\s*(.*)").matcher(line)
                                            .let {
                                                if (it.matches()) {
                                                    return it.group(1)
                                                }
                                            }
                                    }
                            }
                        line = br.readLine()
                    }
                }
            } catch (e: Exception) {
                LLog.e("DeviceUtils", "readCPUModelFromReader fail ${e.message}")
                return null
            }
        } ?: return null
        return null
    }

    @JvmStatic
    val cPUModel: String?
        get() {
            // Reads /proc/cpuinfo directly; null if the file is absent, unreadable or has no
            // matching line.
            val file = File("/proc/cpuinfo")
            return if (file.exists()) {
                try {
                    readCPUModelFromReader(FileReader(file))
                } catch (e: Exception) {
                    LLog.e("DeviceUtils", "cPUModel fail ${e.message}")
                    null
                }
            } else {
                null
            }
        }

    @JvmStatic
    val cPUHardWareName: String?
        get() {
            return try {
                // Same parsing as the hardware reader, but the text comes from a spawned cat
                // process, which is destroyed after reading.
                val process = Runtime.getRuntime().exec("cat /proc/cpuinfo")
                try {
                    readCPUHardWareFromReader(InputStreamReader(process.inputStream))
                } finally {
                    process.destroy()
                }
            } catch (e: Exception) {
                LLog.e("DeviceUtils", "cPUHardWareName fail ${e.message}")
                null
            }
        }

    @SuppressLint("VisibleForTests")
    @JvmStatic
    fun getCPUModelStrictly(): String? {
        return try {
            // Feeds the output of a cat process into the model parser; isEmulator prefers this
            // result and falls back to the direct file read in cPUModel.
            val process = Runtime.getRuntime().exec("cat /proc/cpuinfo")
            try {
                readCPUModelFromReader(InputStreamReader(process.inputStream))
            } finally {
                process.destroy()
            }
        } catch (e: Exception) {
            LLog.e("DeviceUtils", "cPUModelStrictly fail ${e.message}")
            null
        }
    }

    @JvmStatic
    val totalMemorySize: Long
        get() {
            // The result is in kilobytes as written in /proc/meminfo, not in bytes, and it is 0
            // when the file is missing.
            val kb = (File("/proc/meminfo")).takeIf { it.exists() } ?: return 0
            try {
                BufferedReader(FileReader(kb)).use { br ->
                    var line = br.readLine()
                    while (line != null) {
                        // Example: "MemTotal:        3891234 kB" captures "3891234". A non-numeric
                        // capture throws in toLong and is caught, returning 0.
                        Pattern.compile("[mM][eE][mM][tT][oO][tT][aA][lL]\\s*:\\s*(.*?)\\s*[kK][bB]")
                            .matcher(line).let {
                                if (it.matches()) {
                                    return it.group(1)?.toLong() ?: 0
                                }
                            }
                        line = br.readLine()
                    }
                }
            } catch (e: Exception) {
                LLog.e("DeviceUtils", "totalMemorySize fail ${e.message}")
                return 0
            }
            return 0
        }

    @SuppressLint("VisibleForTests")
    @JvmStatic
    fun isEmulator(): Boolean {
        // A null or empty result from the process read falls back to reading the file directly.
        val cpuModel = getCPUModelStrictly().takeIf { !it.isNullOrEmpty() } ?: cPUModel
        // The ABI is read before the early return, so the getprop lookup happens even when the
        // result is decided by the CPU model.
        val abi = retrieveDeviceAbi()
        // An empty CPU model returns false at once, so the model and ABI checks below run only
        // when a CPU model was found.
        if (cpuModel.isNullOrEmpty()) {
            return false
        } else {
            for (hardWarePattern in DESKTOP_CPU_PATTERNS) {
                val pattern = Pattern.compile(hardWarePattern)
                if (pattern.matcher(cpuModel).matches()) {
                    return true
                }
            }
        }

        // model equals virtual machine directly
        for (model in EMULATOR_MODELS) {
            if (model.equals(Build.MODEL, ignoreCase = true)) {
                return true
            }
        }
        // Any ABI containing "x86", such as "x86_64", counts as an emulator.
        return if (abi.isNullOrEmpty()) {
            false
        } else {
            abi.contains("x86")
        }
    }


    /**
     * 返回一个可以区分是否模拟器的设备唯一码
     *
     * @param context 上下文
     * @return 一个KEY
     */
    @JvmStatic
    fun getEmulatorCompatUniqueId(context: Context?): String? {
        if (context == null) {
            return null
        }
        // Real devices use the Android id. The lookups below apply only when isEmulator is true.
        if (!isEmulator()) {
            LLog.i("DeviceUtils", "is not emulator")
            return getAndroidId(context)
        }

        LLog.i("DeviceUtils", "is emulator")
        val sp: SharedPreferences? = context.getSharedPreferences(
            Constants.SPConstants.SP_NAME_EMULATOR_RECORD, Context.MODE_PRIVATE
        )
        val isE = sp?.getBoolean("is_emulator", false) == true
        var emulatorUUID: String? = null
        if (isE) {
            // The preference uuid is trusted only when the is_emulator flag was also written,
            // since both are always saved together.
            emulatorUUID = sp?.getString("uuid", null)
            LLog.i("DeviceUtils", "load from sp emulatorUUID $emulatorUUID")
        }

        if (emulatorUUID.isNullOrEmpty()) {
            // When the preferences hold nothing, an id kept in the properties file is reused and
            // copied back into preferences. This keeps an emulator's id when its preferences are
            // empty but the file remains.
            val loadProp = FileUtils.loadPropertiesFromFile(FileUtils.SDCardEmulatorUUIDRecordPath)
            loadProp?.getProperty(EMULATOR_UUID_KEY)?.let {
                emulatorUUID = it.takeIf { it.isNotEmpty() }
                emulatorUUID?.let {
                    LLog.i("DeviceUtils", "load emulatorUUID $emulatorUUID")
                    // synchronize sp
                    sp?.edit()?.putBoolean(
                        "is_emulator", true
                    )?.putString("uuid", it)?.apply()
                }
            }
        }

        if (emulatorUUID.isNullOrEmpty()) {
            // Generation happens only when both stores were empty. The new id is written to
            // preferences and to the properties file so later calls reuse it.
            emulatorUUID = genetateEmulatorUUID()
            // save to sp
            sp?.edit()?.putBoolean("is_emulator", true)?.putString(
                "uuid", emulatorUUID
            )?.apply()
            // save to file phone`s SDCARD
            val prop = Properties()
            prop[EMULATOR_UUID_KEY] = emulatorUUID
            FileUtils.exportPropertiesToFile(prop, FileUtils.SDCardEmulatorUUIDRecordPath, false)

            LLog.i("DeviceUtils", "generate EmulatorUUID  $emulatorUUID")
        }

        return emulatorUUID
    }

    private fun genetateEmulatorUUID(): String {
        // 10 random bytes give 20 hex characters, so an id looks like "EMU-" followed by 20
        // uppercase hex digits, 24 characters in total.
        val seeds = ByteArray(10)
        RANDOM_SEED.nextBytes(seeds)
        val sb = StringBuilder("EMU-")

        for (element in seeds) {
            sb.append(byteToHexString(element))
        }

        return sb.toString()
    }

    private fun genetateOddDeviceUUID(): String {
        val seeds = ByteArray(10)
        RANDOM_SEED.nextBytes(seeds)
        // Same scheme as the emulator id, with a "LLH-" prefix.
        val sb = StringBuilder("LLH-")

        for (element in seeds) {
            sb.append(byteToHexString(element))
        }
        return sb.toString()
    }

    private fun byteToHexString(b: Byte): String {
        val buf = CharArray(2)
        // shr and "and" share precedence and group left to right, so this is (b shr 4) and 15. For
        // b = -1 that is 15, giving "F".
        buf[0] = UPPER_CASE_DIGITS[b.toInt() shr 4 and 15]
        buf[1] = UPPER_CASE_DIGITS[b.toInt() and 15]
        return String(buf)
    }

    /**
     * Device ABI, falling back to the first entry of the ABI list.
     */
    @JvmStatic
    fun retrieveDeviceAbi(): String = when {
        // A blank ro.product.cpu.abi falls back to the first ABI list entry, and "" when neither
        // is available.
        deviceAbi.isNotBlank() -> {
            deviceAbi
        }
        else -> {
            deviceAbiList?.firstOrNull().orEmpty()
        }
    }

    private var abiCache: String? = null
    private var abiListCache: List<String>? = null

    @JvmStatic
    val deviceAbi: String
        get() {
            if (abiCache == null) {
                // The value is trimmed and lowercased. A failed read caches "", so the property is
                // not read again in this process.
                abiCache = SystemProperties.read("ro.product.cpu.abi")?.trim()?.lowercase(
                    Locale.getDefault()
                ).orEmpty()
            }
            return abiCache.orEmpty()
        }

    private val deviceAbiList: List<String>?
        get() {
            if (abiListCache == null) {
                // Example: "arm64-v8a, armeabi-v7a" gives ["arm64-v8a", "armeabi-v7a"]. A missing
                // property caches an empty list.
                abiListCache = SystemProperties.read("ro.product.cpu.abilist")?.let {
                    it.split(",").map { it.trim().lowercase(Locale.getDefault()) }
                } ?: mutableListOf()
            }
            return abiListCache
        }

    @SuppressLint("PrivateApi")
    object SystemProperties {
        @SuppressLint("VisibleForTests")
        @JvmStatic
        fun read(propName: String): String? {
            // The map is local to this call, so each call runs at least one getprop process;
            // callers keep their own caches.
            val cachedProps = hashMapOf<String, String>()

            // Uses /system/bin/sh when it exists and is executable; otherwise "sh" is resolved
            // through the process PATH.
            val sh = "/system/bin/sh".takeIf { File(it).run { exists() && canExecute() } } ?: "sh"
            // Parses getprop lines such as "[ro.product.cpu.abi]: [arm64-v8a]" into key
            // "ro.product.cpu.abi" and value "arm64-v8a"; the value may be empty.
            val PROP_NAME_VALUE = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]")
            try {
                Runtime.getRuntime().exec(arrayOf(sh, "-c", "getprop"))?.let { process ->
                    try {
                        //  read whole output
                        BufferedReader(InputStreamReader(process.inputStream)).use { br ->
                            var line = br.readLine()
                            while (line != null) {
                                val m: Matcher = PROP_NAME_VALUE.matcher(line.trim())
                                if (m.find()) {
                                    // safeLet receives both capture groups, so an entry is added
                                    // only when they are both present.
                                    safeLet(m.group(1), m.group(2)) { k, v ->
                                        cachedProps[k.trim()] = v.trim()
                                    }
                                }
                                line = br.readLine()
                            }
                        }
                    } finally {
                        // The process is destroyed only after the whole output has been read.
                        process.destroy()
                    }
                }
            } catch (exception: Exception) {
                LLog.i("DeviceUtils", "read fail", exception)
            }
            // When the full listing holds the property, it is returned without a second process.
            if (cachedProps.containsKey(propName)) {
                return cachedProps[propName]
            }
            // Fallback when the listing failed or lacked the property: asks getprop for this one
            // name and trims the answer.
            readPropInstantly(propName)?.let {
                it.trim().also { result ->
                    cachedProps[propName] = result
                    return result
                }
            }
            return null
        }

        private fun readPropInstantly(propName: String): String? {
            var process: Process? = null
            try {
                // Error output is merged into the same stream, and only the first line is
                // returned; output with no lines gives null.
                process = ProcessBuilder().command(GETPROP_EXECUTABLE_PATH, propName)
                    .redirectErrorStream(true)
                    .start()
                return BufferedReader(InputStreamReader(process.inputStream)).use { it.readLine() }
            } catch (exception: Exception) {
                LLog.i("DeviceUtils", "readPropInstantly fail", exception)
                return null
            } finally {
                process?.destroy()
            }
        }
    }

    private const val GETPROP_EXECUTABLE_PATH = "/system/bin/getprop"

    @JvmStatic
    fun getCbtPackageName(): String {
        return try {
            // Taken from the SDK runtime configuration; any exception, for example an
            // uninitialised runtime, gives "".
            SDKRuntime.getInstance().configParmsInfo.packName
        } catch (exception: Exception) {
            LLog.i(TAG, "getCbtPackageName fail", exception)
            ""
        }
    }

    @JvmStatic
    fun getCbtPackageName(context: Context?): String {
        // The context is ignored; this overload behaves exactly like the no-argument version.
        return getCbtPackageName()
    }

    @JvmStatic
    fun logicalPackageName(): String {
        return getCbtPackageName()
    }

    @JvmStatic
    fun getTotalRAM(context: Context): String {
        val actManager = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(
            memInfo
        )
        // Formatted for display, such as "3.71 GB". Below API 16 the size passed is 0.
        return Formatter.formatFileSize(
            context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) memInfo.totalMem else 0
        )
    }

    @JvmStatic
    fun getAvailableRAM(context: Context): String {
        val actManager = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        val memInfo = ActivityManager.MemoryInfo()
        actManager.getMemoryInfo(
            memInfo
        )
        // Free memory at the moment of the call, formatted the same way as the total.
        return Formatter.formatFileSize(context, memInfo.availMem)
    }

    @JvmStatic
    fun isHarmonyOS(): Boolean {
        return try {
            // The class and method are looked up by reflection. Any Throwable, including a missing
            // class, yields false, and only an exact "harmony" result returns true.
            val c = Class.forName("com.huawei.system.BuildEx")
            val osBrand: Method = c.getMethod("getOsBrand")
            "harmony" == osBrand.invoke(c)
        } catch (e: Throwable) {
            false
        }
    }

    @JvmStatic
    fun getQuickLoginPlayerID(): String? {
        var playerId: String? = ""
        try {
            // Tries, in order, the emulator-aware id (Android id or generated EMU id), then the
            // advertising or DRM id, then AppUtils.getQuickLoginUUID.
            playerId = getEmulatorCompatUniqueId(SDKRuntime.getInstance().applicationContext)
            if (TextUtils.isEmpty(playerId)) {
                playerId = getMustDeviceId(SDKRuntime.getInstance().applicationContext)
            }
            if (TextUtils.isEmpty(playerId)) {
                playerId = AppUtils.getQuickLoginUUID()
            }
        } catch (exception: Exception) {
            LLog.d("DeviceUtils", "getQuickLoginPlayerID: $exception")
            // Any exception in the chain discards earlier results and returns "".
            playerId = ""
        }
        return playerId
    }
}
